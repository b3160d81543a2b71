/*
 * Reads the time selector list state's current scroll position each time it is invoked and returns
 * the first visible item index paired with that item's scroll offset.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams

internal class TimeSelectorScrollPosition(private val setUpParkingScreenParams: SetUpParkingScreenParams) : () -> Pair<Int, Int> {
    override fun invoke(): Pair<Int, Int> =
        setUpParkingScreenParams.timeSelectorListState.firstVisibleItemIndex to
            setUpParkingScreenParams.timeSelectorListState.firstVisibleItemScrollOffset
}
