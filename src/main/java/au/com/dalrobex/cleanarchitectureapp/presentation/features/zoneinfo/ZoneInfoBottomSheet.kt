/*
 * Shows zone details in a modal bottom sheet whose visibility follows a boolean state owned by the
 * caller. A sheet state that starts hidden and skips the partially expanded stop is remembered per
 * screen density. When the flag turns true, a launched effect animates the sheet to expanded. A
 * swipe, a scrim tap or the content's own close callback starts the hide animation and calls
 * onDismiss right away. The flag is cleared only once hiding finishes.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity

import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability
import au.com.dalrobex.cleanarchitectureapp.domain.model.ZoneInfo
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getBackgroundInverse
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getBackgroundPrimaryElevated

import kotlinx.coroutines.launch

@Composable
fun ZoneInfoBottomSheet(
    showBottomSheet: MutableState<Boolean>,
    zoneName: String,
    zoneInfo: ZoneInfo? = null,
    availability: Availability? = null,
    onDismiss: (() -> Unit)? = null,
) {
    val density = LocalDensity.current
    val scaffoldState =
        rememberBottomSheetScaffoldState(
            bottomSheetState =
                remember(density) {
                    // Skipping the partial stop makes expand() go straight to full height; keeping
                    // the hidden state lets the sheet start hidden and be hidden again.
                    SheetState(
                        skipPartiallyExpanded = true,
                        density = density,
                        initialValue = SheetValue.Hidden,
                        skipHiddenState = false,
                    )
                },
        )

    val coroutineScope = rememberCoroutineScope()

    // expand() and hide() suspend while they animate, so each runs in a coroutine tied to this
    // composition.
    val onExpand: () -> Unit =
        {
            coroutineScope.launch {
                scaffoldState.bottomSheetState.expand()
            }
        }

    val onHide: () -> Unit =
        {
            coroutineScope.launch {
                // Clearing the flag after hiding removes the ModalBottomSheet through the check below.
                scaffoldState.bottomSheetState.hide()
                showBottomSheet.value = false
            }
        }

    // Keyed on the flag, so it reruns on every change; a false value does nothing here, because
    // hiding goes through onHide.
    LaunchedEffect(showBottomSheet.value) {
        if (showBottomSheet.value) {
            onExpand()
        }
    }

    if (showBottomSheet.value) {
        ModalBottomSheet(
            onDismissRequest = {
                onHide()
                onDismiss?.invoke()
            },
            sheetState = scaffoldState.bottomSheetState,
            containerColor = MaterialTheme.colorScheme.getBackgroundPrimaryElevated(),
            contentColor = MaterialTheme.colorScheme.getBackgroundInverse(),
            scrimColor = Color.Transparent,
            dragHandle = {},
        ) {
            // The close action inside the content follows the same hide-then-notify path as the
            // sheet's own dismiss request.
            ZoneInfo(
                {
                    onHide()
                    onDismiss?.invoke()
                },
                zoneName,
                zoneInfo,
                availability,
            )
        }
    }
}
