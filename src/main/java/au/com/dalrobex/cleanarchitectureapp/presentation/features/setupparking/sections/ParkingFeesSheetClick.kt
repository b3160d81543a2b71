/*
 * Builds a click callback that switches the bottom sheet to PARKING_FEES and then expands it, both
 * steps running in one coroutine launched in the given scope.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.runtime.MutableState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingBottomSheetOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ParkingFeesSheetClick(
    private val coroutineScope: CoroutineScope,
    private val expandBottomSheet: suspend () -> Unit,
    private val selectedBottomSheetType: MutableState<SetUpParkingBottomSheetOptions>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            // Set before expanding, so the sheet opens with the parking fees option selected
            // rather than whatever option was selected before.
            selectedBottomSheetType.value = SetUpParkingBottomSheetOptions.PARKING_FEES
            expandBottomSheet()
        }
    }
}
