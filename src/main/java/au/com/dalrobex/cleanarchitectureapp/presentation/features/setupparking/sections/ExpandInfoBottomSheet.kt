/*
 * Switches the parking set-up bottom sheet selection to its INFO option, then runs the caller's
 * suspending expand action.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.runtime.MutableState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingBottomSheetOptions

suspend fun expandInfoBottomSheet(
    selectedBottomSheetType: MutableState<SetUpParkingBottomSheetOptions>,
    expandBottomSheet: suspend () -> Unit
) {
    // Assigned before the expand call, so the selection is already INFO when expandBottomSheet
    // runs.
    selectedBottomSheetType.value = SetUpParkingBottomSheetOptions.INFO
    expandBottomSheet.invoke()
}
