/*
 * Works as a no-argument callback that clears the selected zone. It also requests the Center drag
 * anchor, which SnapToTargetDragAnchors later applies to the sheet.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.DragAnchors

class ClearZoneSelectionHandler(
    private val fragment: FindParkingFragment,
    private val findParkingScreenViewModel: FindParkingScreenViewModel,
) : () -> Unit {
    override fun invoke() {
        fragment.mainActivityViewModel.targetDragAnchorsState.value = DragAnchors.Center
        findParkingScreenViewModel.selectedZone.value = null
    }
}
