/*
 * Sets the view model's current tapped zone to null when invoked as a no-argument callback.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

class ClearTappedZoneHandler(
    private val findParkingScreenViewModel: FindParkingScreenViewModel
) : () -> Unit {
    override fun invoke() {
        findParkingScreenViewModel.currentTappedZone.value = null
    }
}
