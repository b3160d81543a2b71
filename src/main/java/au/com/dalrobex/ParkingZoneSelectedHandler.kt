/*
 * Works as a one-argument callback for a picked parking zone. It first cancels any place search,
 * then requests the Start drag anchor for the sheet, and finally stores the zone as selected.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.DragAnchors
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel

class ParkingZoneSelectedHandler(
    private val findParkingScreenViewModel: FindParkingScreenViewModel,
    private val fragment: FindParkingFragment
) : (ParkingZoneParcel) -> Unit {
    override fun invoke(zone: ParkingZoneParcel) {
        findParkingScreenViewModel.onSearchPlacesCancelled()
        // This only records a request; SnapToTargetDragAnchors snaps the sheet to it and then
        // clears it.
        fragment.mainActivityViewModel.targetDragAnchorsState.value = DragAnchors.Start
        findParkingScreenViewModel.selectedZone.value = zone
    }
}
