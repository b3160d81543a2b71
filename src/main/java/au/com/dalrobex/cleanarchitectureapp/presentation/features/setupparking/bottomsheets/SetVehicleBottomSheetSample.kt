/*
 * Previews the vehicle selection bottom sheet with three registrations, the first one preselected,
 * and empty callbacks for changing, adding and applying.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

import au.com.dalrobex.cleanarchitectureapp.domain.model.Rego

@Preview
@Composable
fun SetVehicleBottomSheetSample() {
    // The selection and the list are both held in remembered state, so they persist across preview
    // recompositions. Because the change callback is empty, the selection stays on 123456.
    SetUpParkingSetVehicleBottomSheet(
        selectedVehicleState = remember { mutableStateOf(Rego("123456", "VIC", 0)) },
        onSelectedVehicleStateChange = {},
        vehicles = remember {
            mutableStateOf(
                listOf(
                    Rego("123456", "VIC", 0),
                    Rego("ABCDEF", "VIC", 0),
                    Rego("098765", "NSW", 0)
                )
            )
        },
        onAddVehicleClicked = {},
        onApplyClicked = {}
    )
}
