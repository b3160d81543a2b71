package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking

import android.content.Context
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability
import au.com.dalrobex.cleanarchitectureapp.presentation.components.menus.DropDownMenuItemModel

/**
 * Each builder reads its labels from the given context on every call. The first entry of each list
 * is the "All" option.
 */
object FindParkingConstants {

    const val ZONE_PLACE_SEARCH_THRESHOLD = 3
    const val ZONE_NUMBER_SEARCH_THRESHOLD = 3

    const val FIND_PARKING_DEFAULT_ZOOM = 17f

    /**
     * The "All" item here has no value, while the cost and min-stay lists mark "All" with -1.
     */
    fun getAvailabilityFilterItems(context: Context) = listOf(
        DropDownMenuItemModel(
            label = context.getString(R.string.all),
            displayText = context.getString(R.string.availability)
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.high_availability),
            value = Availability.HIGH
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.medium_availability),
            value = Availability.MEDIUM,
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.low_availability),
            value = Availability.LOW,
        )
    )

    /**
     * Values are in cents and pair with the per-hour labels, so 100 goes with the one-dollar
     * option and -1 stands for "All". Only the priced options set a separate displayText.
     */
    fun getCostFilterItems(context: Context) = listOf(
        DropDownMenuItemModel(
            label = context.getString(R.string.all),
            displayText = context.getString(R.string.cost),
            value = -1
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.free),
            value = 0
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.one_dollar_or_less_per_hour),
            value = 100,
            displayText = context.getString(R.string.one_dollar_or_less)
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.two_dollar_or_less_per_hour),
            value = 200,
            displayText = context.getString(R.string.two_dollar_or_less)
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.three_dollar_or_less_per_hour),
            value = 300,
            displayText = context.getString(R.string.three_dollar_or_less)
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.five_dollar_or_less_per_hour),
            value = 500,
            displayText = context.getString(R.string.five_dollar_or_less)
        )
    )

    /**
     * Values are in minutes: 60 is one hour and 1440 (24 × 60) is all day. -1 stands for "All".
     */
    fun getMinStayFilterItems(context: Context) = listOf(
        DropDownMenuItemModel(
            label = context.getString(R.string.all),
            displayText = context.getString(R.string.min_stay),
            value = -1
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.fifteen_minutes),
            value = 15
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.thirty_minutes),
            value = 30
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.one_hour),
            value = 60
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.two_hours),
            value = 120
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.three_hours),
            value = 180
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.four_hours),
            value = 240
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.all_day),
            value = 1440
        )
    )
}
