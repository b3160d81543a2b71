/*
 * Previews the reminders bottom sheet with one parking and one driving reminder. Both start
 * switched off, and the apply callback does nothing.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.Reminder
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ReminderType

@Preview
@Composable
fun RemindersBottomSheetSample() {
    // The list is rebuilt on each recomposition, but each isOn state is kept by remember, so
    // switch values survive. The two remember calls must keep the same order on every composition.
    SetUpParkingRemindersBottomSheet(
        reminders = mutableListOf(
            Reminder(
                id = ReminderType.ParkingReminder,
                title = "Title",
                subtitle = "Sub title",
                isOn = remember { mutableStateOf(false) }
            ),
            Reminder(
                id = ReminderType.DrivingReminder,
                title = "Title",
                subtitle = "Sub title",
                isOn = remember { mutableStateOf(false) }
            )
        ),
        onApplyClicked = {}
    )
}
