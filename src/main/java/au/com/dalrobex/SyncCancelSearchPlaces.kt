/*
 * Consumes the cancel-place-search flag on the activity view model. When the flag is true, the
 * screen view model cancels the search, the Center anchor is requested, and the flag is reset.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.DragAnchors

class SyncCancelSearchPlaces(
    private val fragment: FindParkingFragment,
    private val findParkingScreenViewModel: FindParkingScreenViewModel,
) {
    fun run() {
        if (fragment.mainActivityViewModel.cancelSearchPlaces.value) {
            findParkingScreenViewModel.onSearchPlacesCancelled()
            fragment.mainActivityViewModel.targetDragAnchorsState.value = DragAnchors.Center
            // Resetting the flag makes one raised flag trigger the cancel only once, even if run
            // is called repeatedly.
            fragment.mainActivityViewModel.cancelSearchPlaces.value = false
        }
    }
}
