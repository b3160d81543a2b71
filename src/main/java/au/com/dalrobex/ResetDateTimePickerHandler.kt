/*
 * Works as a no-argument callback that tells the screen view model to reset the date-time picker
 * bottom sheet.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

class ResetDateTimePickerHandler(
    private val findParkingScreenViewModel: FindParkingScreenViewModel,
) : () -> Unit {
    override fun invoke() {
        findParkingScreenViewModel.onResetDateTimePickerBottomsheet()
    }
}
