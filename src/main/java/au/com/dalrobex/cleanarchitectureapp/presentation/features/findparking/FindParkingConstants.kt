/*
 * Builds the option lists for the find-parking filter dropdowns (availability, cost and minimum
 * stay), and holds the search thresholds and default map zoom. Every list starts with an "All"
 * entry whose labelWhenSelected shows the filter's own name, followed by entries that carry the
 * value the filter applies. Strings are resolved from the given Context on each call, so every
 * call returns a new list.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking

import android.content.Context
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability
import au.com.dalrobex.cleanarchitectureapp.presentation.components.menus.DropDownMenuItemModel

object FindParkingConstants {

    const val ZONE_PLACE_SEARCH_THRESHOLD = 3
    const val ZONE_NUMBER_SEARCH_THRESHOLD = 3

    /**
     * Declared as a Float because Google Maps zoom levels are floats.
     */
    const val FIND_PARKING_DEFAULT_ZOOM = 17f

    /**
     * Unlike the cost and minimum-stay lists, this "All" entry sets no itemValue, so it takes the
     * model's default instead of -1. The remaining entries map in order to Availability.HIGH,
     * MEDIUM and LOW.
     */
    fun getAvailabilityFilterItems(context: Context) = listOf(
        DropDownMenuItemModel(
            label = context.getString(R.string.all),
            labelWhenSelected = context.getString(R.string.availability)
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.high_availability),
            itemValue = Availability.HIGH
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.medium_availability),
            itemValue = Availability.MEDIUM,
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.low_availability),
            itemValue = Availability.LOW,
        )
    )

    /**
     * Values are in cents and pair with the per-hour labels, so 100 goes with the one-dollar
     * option and -1 stands for "All". Only the priced options set a separate labelWhenSelected.
     */
    fun getCostFilterItems(context: Context) = listOf(
        DropDownMenuItemModel(
            label = context.getString(R.string.all),
            labelWhenSelected = context.getString(R.string.cost),
            itemValue = -1
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.free),
            itemValue = 0
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.one_dollar_or_less_per_hour),
            itemValue = 100,
            labelWhenSelected = context.getString(R.string.one_dollar_or_less)
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.two_dollar_or_less_per_hour),
            itemValue = 200,
            labelWhenSelected = context.getString(R.string.two_dollar_or_less)
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.three_dollar_or_less_per_hour),
            itemValue = 300,
            labelWhenSelected = context.getString(R.string.three_dollar_or_less)
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.five_dollar_or_less_per_hour),
            itemValue = 500,
            labelWhenSelected = context.getString(R.string.five_dollar_or_less)
        )
    )

    /**
     * Values are minutes, and -1 marks "All" as in the cost list. "All day" is 1440, which is 24 ×
     * 60. None of these entries sets labelWhenSelected, so the plain label is kept once an entry
     * is chosen.
     */
    fun getMinStayFilterItems(context: Context) = listOf(
        DropDownMenuItemModel(
            label = context.getString(R.string.all),
            labelWhenSelected = context.getString(R.string.min_stay),
            itemValue = -1
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.fifteen_minutes),
            itemValue = 15
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.thirty_minutes),
            itemValue = 30
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.one_hour),
            itemValue = 60
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.two_hours),
            itemValue = 120
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.three_hours),
            itemValue = 180
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.four_hours),
            itemValue = 240
        ),
        DropDownMenuItemModel(
            label = context.getString(R.string.all_day),
            itemValue = 1440
        )
    )
}
