/*
 * Handles picking a search result. It hides the soft keyboard when a controller is available, asks
 * the main activity's view model to move the sheet to its Center anchor, and then passes the place
 * to the find-parking view model.
 */
package au.com.dalrobex

import androidx.compose.ui.platform.SoftwareKeyboardController

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.DragAnchors
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingPlaceUIModel

internal class PlaceSelectedHandler(
    private val keyboardController: SoftwareKeyboardController?,
    private val fragment: FindParkingFragment,
    private val viewModel: FindParkingScreenViewModel
) : (FindParkingPlaceUIModel) -> Unit {
    override fun invoke(it: FindParkingPlaceUIModel) {
        keyboardController?.hide()
        fragment.mainActivityViewModel.targetDragAnchorsState.value = DragAnchors.Center
        viewModel.onPlaceClicked(it)
    }
}
