/*
 * Sets the view model's free-zone dialog flag to true; FindParkingSheetContent passes that flag to
 * the zone-info sheet as its visibility.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

internal class FreeZoneDialogOpener(private val viewModel: FindParkingScreenViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.showFreeZoneDialog.value = true
    }
}
