/*
 * Composes the set-up parking screen with the view model's snackbar host and two dialogs, which
 * are shown or hidden by the dialog states in params. The time dialog holds a date-time wheel that
 * starts at the ticket start time and is limited to the picker range. The duration dialog holds a
 * wheel bounded by the view model's minimum and maximum minutes. Each dialog hides itself when
 * closed and then tells the view model.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.core.DateUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog.materialdialog.MaterialDialog
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components.SetUpParkingWheelDurationPicker
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components.SetUpParkingWheelPicker
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams

internal class SetUpParkingContent(
    private val activity: SetUpParkingActivity,
    private val params: SetUpParkingScreenParams
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val snackbarHostState = activity.setUpParkingViewModel.snackbarHostState
        SetUpParkingScreen(params, snackbarHostState)
        // Wheel changes go to onTimeChange as the user scrolls, and the ticket cost is requested
        // only when the dialog closes.
        MaterialDialog(
            state = params.timePickerDialogState,
            shape = RoundedCornerShape(size = 13.dp),
            onCloseRequest = {
                it.hide()
                activity.setUpParkingViewModel.getTicketCost()
            },
            modifier = Modifier
                .wrapContentSize(),
        ) {
            // startDateTime is null when the view model has no ticket start time. Otherwise it is
            // converted to a LocalDateTime through the DateUtils extension.
            SetUpParkingWheelPicker(
                startDateTime = activity.setUpParkingViewModel.ticketStartDateTime?.let { with(DateUtils) { it.toLocalDateTime() } },
                dateTimeRange = activity.setUpParkingViewModel.dateTimePickerRange,
                onDateTimeChange = activity.setUpParkingViewModel::onTimeChange
            )
        }
        // Unlike the time dialog, closing this one calls onDurationPickerDismiss rather than
        // asking for the ticket cost directly.
        MaterialDialog(
            state = params.durationPickerDialogState,
            shape = RoundedCornerShape(size = 13.dp),
            onCloseRequest = {
                it.hide()
                activity.setUpParkingViewModel.onDurationPickerDismiss()
            },
            tonalElevation = 8.dp,
            modifier = Modifier
                .wrapContentWidth(),
        ) {
            // The multi-day flag and the permitted durations are read from State values, so this
            // content recomposes when either changes.
            SetUpParkingWheelDurationPicker(
                startDurationInMinutes = activity.setUpParkingViewModel.durationInMinutes,
                minDurationInMinutes = activity.setUpParkingViewModel.minDurationInMinutes,
                maxDurationInMinutes = activity.setUpParkingViewModel.maxDurationInMinutes,
                isMultidayParking = activity.setUpParkingViewModel.isMultiDayParking.value,
                normalisedPermittedDurations = activity.setUpParkingViewModel.normalisedPermittedDurations.value,
                onSelectionChanged = {
                    activity.setUpParkingViewModel.onDurationPickerChange(it)
                }
            )
        }
    }
}
