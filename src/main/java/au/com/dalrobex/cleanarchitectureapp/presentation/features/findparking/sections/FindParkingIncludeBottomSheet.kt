/*
 * Shows a modal bottom sheet where the user picks which kinds of parking areas to include: public
 * parking, accessibility zones, loading zones and clearways. Each switch reads and writes a state
 * holder inside FindParkingScreenParams, so a toggle changes the caller's state at once, not only
 * when Apply is pressed. Apply forwards to the params' onApplyIncludeFilterClicked callback, and
 * closing the sheet is reported through onDismissRequest. There is no visibility flag here, so the
 * sheet shows whenever it is composed, and the caller must drop it from composition to hide it.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexSwitchWithLabel
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexPrimaryButton
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

/**
 * Holds no state of its own; every value it shows and changes lives in findParkingScreenParams, so
 * reopening the sheet shows whatever the params hold at that time.
 */
@Composable
fun FindParkingIncludeBottomSheet(
    findParkingScreenParams: FindParkingScreenParams,
    onDismissRequest: () -> Unit
) {

    // ModalBottomSheet calls onDismissRequest when the user drags the sheet down or taps outside
    // it; if the caller ignores that, the sheet stays on screen.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {

        Column(
            modifier = Modifier.fillMaxWidth()
        ) {

            // Full width plus centred text keeps the title centred over the whole sheet rather
            // than only over its own text width.
            Text(
                text = stringResource(R.string.incldue),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(16.dp))

            HorizontalDivider()

            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {

                // Toggling writes the new Boolean straight into the shared state, which recomposes
                // this switch with the new value; nothing is undone if the user dismisses the
                // sheet without pressing Apply.
                DalroBexSwitchWithLabel(
                    switchState = findParkingScreenParams.selectedIncludePublicParkingFilter,
                    mainLabel = stringResource(R.string.public_parking),
                    painter = painterResource(R.drawable.ic_public_parking),
                    onCheckedChanged = { findParkingScreenParams.selectedIncludePublicParkingFilter.value = it }
                )

                Spacer(modifier = Modifier.height(8.dp))


                // The four switches share one pattern: the shown state and the write in
                // onCheckedChanged must name the same field, or the switch and the filter drift
                // apart.
                DalroBexSwitchWithLabel(
                    switchState = findParkingScreenParams.selectedIncludeAccessibilityZonesFilter,
                    mainLabel = stringResource(R.string.accessibility_zones),
                    painter = painterResource(R.drawable.ic_accessibility_zones),
                    onCheckedChanged = { findParkingScreenParams.selectedIncludeAccessibilityZonesFilter.value = it }
                )

                Spacer(modifier = Modifier.height(8.dp))


                DalroBexSwitchWithLabel(
                    switchState = findParkingScreenParams.selectedIncludeLoadingZonesFilter,
                    mainLabel = stringResource(R.string.loading_zones),
                    painter = painterResource(R.drawable.ic_loading_zones),
                    onCheckedChanged = { findParkingScreenParams.selectedIncludeLoadingZonesFilter.value = it }
                )

                Spacer(modifier = Modifier.height(8.dp))

                DalroBexSwitchWithLabel(
                    switchState = findParkingScreenParams.selectedIncludeClearwayFilter,
                    mainLabel = stringResource(R.string.clearway),
                    painter = painterResource(R.drawable.ic_clearway),
                    onCheckedChanged = { findParkingScreenParams.selectedIncludeClearwayFilter.value = it }
                )

                Spacer(modifier = Modifier.height(8.dp))

                // The callback is passed straight through, so this button does not close the sheet
                // itself; whether it closes depends on what the callback does.
                DalroBexPrimaryButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(R.string.apply),
                    onClick = findParkingScreenParams.onApplyIncludeFilterClicked
                )

                // Leaves 48dp of empty space below the button, so the button does not sit against
                // the sheet's bottom edge.
                Spacer(modifier = Modifier.height(48.dp))

            }

        }

    }

}

@DalroBexPreviews
@Composable
private fun FindParkingIncludeBottomSheetPreview() {

    DalroBexTheme {

    }

}
