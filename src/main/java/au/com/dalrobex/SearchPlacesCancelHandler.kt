/*
 * On cancelling a place search, requests the Center sheet anchor through the main activity's view
 * model, then tells the find-parking view model that the search was cancelled.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.DragAnchors

internal class SearchPlacesCancelHandler(
    private val fragment: FindParkingFragment,
    private val viewModel: FindParkingScreenViewModel
) : () -> Unit {
    override fun invoke() {
        fragment.mainActivityViewModel.targetDragAnchorsState.value = DragAnchors.Center
        viewModel.onSearchPlacesCancelled()
    }
}
