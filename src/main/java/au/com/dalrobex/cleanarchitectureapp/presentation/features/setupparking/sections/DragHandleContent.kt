/*
 * Renders the sheet's drag handle and passes enabled = true only while the selected bottom sheet
 * option is INFO.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexDragHandle
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingBottomSheetOptions

internal class DragHandleContent(
    private val selectedBottomSheetType: MutableState<SetUpParkingBottomSheetOptions>
) {

    @Composable
    operator fun invoke() {
        // Reading the MutableState during composition means a change of selected option recomposes
        // this handle with the updated enabled flag.
        DalroBexDragHandle(
            enabled = selectedBottomSheetType.value == SetUpParkingBottomSheetOptions.INFO
        )
    }
}
