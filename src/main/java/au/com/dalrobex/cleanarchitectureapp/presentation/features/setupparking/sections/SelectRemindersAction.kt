package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.runtime.MutableState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingBottomSheetOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tap action for the reminders option in the top section. Selects the
 * reminders bottom sheet content, then expands the bottom sheet.
 */
internal class SelectRemindersAction(
    private val coroutineScope: CoroutineScope,
    private val expandBottomSheet: suspend () -> Unit,
    private val selectedBottomSheetType: MutableState<SetUpParkingBottomSheetOptions>,
) : () -> Unit {
    /**
     * This returns at once and runs the suspending expansion inside coroutineScope. Each tap
     * launches a separate coroutine.
     */
    override fun invoke() {
        coroutineScope.launch {
            // The selection is set before expanding, so the sheet opens on the reminders content
            // rather than the previous one.
            selectedBottomSheetType.value = SetUpParkingBottomSheetOptions.REMINDERS
            expandBottomSheet()
        }
    }
}
