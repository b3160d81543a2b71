package au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import au.com.dalrobex.R
import com.vanpra.composematerialdialogs.MaterialDialog
import com.vanpra.composematerialdialogs.datetime.time.TimePickerDefaults
import com.vanpra.composematerialdialogs.datetime.time.timepicker
import java.time.LocalTime

/**
 * Extension on MaterialDialog, so it can only be called inside a dialog builder. With
 * waitForPositiveButton false, onTimeChange fires on each selection change, not just on confirm.
 */
@Composable
fun MaterialDialog.DalroBexTimePicker(
    title: String = stringResource(id = R.string.select_time),
    initialTime: LocalTime,
    timePickerRange: ClosedRange<LocalTime>,
    onTimeChange: (LocalTime) -> Unit,
    waitForPositiveButton: Boolean = false,
) {
    // Every highlighted element uses the theme primary color, so the picker follows the app theme.
    timepicker(
        title = title,
        initialTime = initialTime,
        colors =  TimePickerDefaults.colors(
            borderColor = MaterialTheme.colorScheme.primary,
            selectorColor = MaterialTheme.colorScheme.primary,
            activeBackgroundColor = MaterialTheme.colorScheme.primary
        ),
        waitForPositiveButton = waitForPositiveButton,
        timeRange = timePickerRange,
        onTimeChange = onTimeChange
    )
}
