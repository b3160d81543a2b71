/*
 * Shows a bottom-sheet body where the user picks one vehicle registration from a list, asks to add
 * a vehicle, or applies the choice. The caller owns the selection state, and tapping a row writes
 * to it directly. The sheet records the selection it opened with. When it leaves composition, it
 * calls onSelectedVehicleStateChange only if the vehicleId has changed. Apply and add-vehicle just
 * forward to the caller's callbacks, and a preview composes the sheet with three sample
 * registrations.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.model.Rego
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexTickableRadioButton
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexPrimaryButton
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun SetUpParkingSetVehicleBottomSheet(
    selectedVehicleState: MutableState<Rego?>,
    onSelectedVehicleStateChange: () -> Unit,
    vehicles: State<List<Rego>>,
    onAddVehicleClicked: () -> Unit,
    onApplyClicked: () -> Unit,
) {
    // remember keeps the value from the first composition, so it stays the baseline for comparison
    // at dispose time. Example: the sheet opens on id 1 and the user taps id 2, then id 1 again;
    // the ids match and no callback fires.
    val initialSelectedVehicle = remember { selectedVehicleState.value }
    // Because the key is Unit, the effect is set up once and onDispose runs only when the sheet
    // leaves composition. Selection changes do not trigger it, so the callback fires at most once
    // per opening.
    DisposableEffect(Unit) {
        onDispose {
            // Notify only when the selection differs from the one the sheet was opened with
            if (selectedVehicleState.value?.vehicleId == initialSelectedVehicle?.vehicleId) {
                return@onDispose
            }
            onSelectedVehicleStateChange()
        }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            text = stringResource(R.string.set_vehicle),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        HorizontalDivider()
        vehicles.value.forEach {
            // A row shows as ticked when its rego text equals the selected one's rego text, while
            // the dispose check compares vehicleId.
            DalroBexTickableRadioButton(
                isSelected = selectedVehicleState.value?.rego == it.rego,
                label = it.rego,
                subLabel = it.state,
                onClicked = {
                    selectedVehicleState.value = it
                }
            )
        }
        // clickable comes before padding, so the tap area includes the 16dp padding.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onAddVehicleClicked() }
                .padding(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With a null contentDescription, the icon is skipped by accessibility services,
                // and the text beside it labels the row.
                Icon(
                    imageVector = Icons.Outlined.Add,
                    contentDescription = null,
                )
                Spacer(Modifier.width(16.dp))
                Text(text = stringResource(R.string.add_vehicle))
            }
        }
        // Apply only calls the caller's callback, because the selection is already held in the
        // shared state.
        DalroBexPrimaryButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            text = stringResource(R.string.apply),
            onClick = onApplyClicked
        )
        Spacer(Modifier.height(48.dp))
    }
}

@DalroBexPreviews
@Composable
private fun SetUpParkingSetVehicleBottomSheetPreview() {
    // Fixed sample data for the preview. It is wrapped in a State below to match the parameter
    // type.
    val vehicles = rememberSaveable {
        listOf(
            Rego(
                rego = "TA1 YG6",
                state = "Canada",
                vehicleId = 1
            ),
            Rego(
                rego = "TA2 YG6",
                state = "Canada",
                vehicleId = 2
            ),
            Rego(
                rego = "OFB 420",
                state = "United States",
                vehicleId = 3
            )
        )
    }
    // The preview starts with the first sample (vehicleId 1) selected.
    val selectedVehicle = rememberSaveable { mutableStateOf<Rego?>(vehicles[0]) }

    DalroBexTheme {
        SetUpParkingSetVehicleBottomSheet(
            selectedVehicleState = selectedVehicle,
            onSelectedVehicleStateChange = {},
            vehicles = remember { derivedStateOf { vehicles } },
            onAddVehicleClicked = {},
            onApplyClicked = {},
        )
    }
}
