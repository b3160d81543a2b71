package au.com.dalrobex

import androidx.compose.runtime.State
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSelectedBottomSheetType

class SetCurrentBottomSheetType(
    private val fragment: FindParkingFragment,
    private val selectedBottomSheetState: State<FindParkingSelectedBottomSheetType>,
) {
    fun run() {
        // Copies the selected sheet type into the activity view model on every run.
        fragment.mainActivityViewModel.currentBottomSheetType.value = selectedBottomSheetState.value
    }
}
