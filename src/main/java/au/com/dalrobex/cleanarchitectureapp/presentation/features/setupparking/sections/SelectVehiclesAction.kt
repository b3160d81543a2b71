package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.runtime.MutableState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingBottomSheetOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tap action for the vehicles option in the top section. Selects the
 * vehicles bottom sheet content, then expands the bottom sheet.
 */
internal class SelectVehiclesAction(
    private val coroutineScope: CoroutineScope,
    private val expandBottomSheet: suspend () -> Unit,
    private val selectedBottomSheetType: MutableState<SetUpParkingBottomSheetOptions>,
) : () -> Unit {
    /**
     * This returns without waiting. The expansion suspends inside a coroutine launched in
     * coroutineScope.
     */
    override fun invoke() {
        coroutineScope.launch {
            // Selecting first means the expanding sheet already shows the vehicles content instead
            // of the previous selection.
            selectedBottomSheetType.value = SetUpParkingBottomSheetOptions.VEHICLES
            expandBottomSheet()
        }
    }
}
