/*
 * Shows caller content in a themed Surface inside a Compose Dialog, driven by a
 * MaterialDialogState. Each recomposition reads state.showing to decide whether the Dialog exists
 * at all. Dismiss requests are routed to onCloseRequest, which by default calls hide() on that
 * same state so the next recomposition drops the Dialog.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog.materialdialog

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundPrimaryBase

/**
 * Shows [content] inside a [Surface] in a [Dialog] while [state] is showing.
 */
@Composable
fun MaterialDialog(
    modifier: Modifier = Modifier,
    state: MaterialDialogState = rememberMaterialDialogState(),
    properties: DialogProperties = DialogProperties(),
    backgroundColor: Color = MaterialTheme.colorScheme.backgroundPrimaryBase,
    shape: Shape = MaterialTheme.shapes.medium,
    tonalElevation: Dp = 0.dp,
    onCloseRequest: (onClosed: MaterialDialogState) -> Unit = { it.hide() },
    content: @Composable () -> Unit
) {
    // While showing is false nothing is emitted, so the Dialog leaves composition and its window
    // closes.
    if (state.showing) {
        // A custom onCloseRequest that never calls hide() keeps the dialog open after a dismiss
        // request.
        Dialog(
            onDismissRequest = { onCloseRequest(state) },
            properties = properties,
            content = {
                Surface(
                    modifier = modifier,
                    shape = shape,
                    color = backgroundColor,
                    tonalElevation = tonalElevation,
                    content = { content() },
                )
            },
        )
    }
}
