package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import androidx.compose.foundation.lazy.LazyListItemInfo

import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams

import kotlin.math.abs

internal class CenteredTimeSlotIndex(
    private val setUpParkingScreenParams: SetUpParkingScreenParams,
    private val screenWidthPx: Int,
) {
    // Index of the visible item closest to the screen centre, shifted by one for the leading spacer item
    suspend operator fun invoke(pair: Pair<Int, Int>): Int {
        return setUpParkingScreenParams
            .timeSelectorListState.layoutInfo.visibleItemsInfo.minByOrNull { it: LazyListItemInfo ->
                abs(it.offset + (it.size / 2) - (screenWidthPx / 2))
            }?.index?.minus(1) ?: -1
    }
}
