/*
 * Works as a one-argument callback that passes the date and time applied in the picker bottom
 * sheet straight to the screen view model.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel
import java.time.LocalDateTime

class DateTimePickerApplyHandler(
    private val findParkingScreenViewModel: FindParkingScreenViewModel,
) : (LocalDateTime) -> Unit {
    override fun invoke(dateTime: LocalDateTime) {
        findParkingScreenViewModel.onDateTimePickerBottomsheetApplyClicked(dateTime)
    }
}
