/*
 * Clears the tapped zone by setting it to null, which removes the zone-info sheet from
 * composition.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

internal class TappedZoneClearer(private val viewModel: FindParkingScreenViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.currentTappedZone.value = null
    }
}
