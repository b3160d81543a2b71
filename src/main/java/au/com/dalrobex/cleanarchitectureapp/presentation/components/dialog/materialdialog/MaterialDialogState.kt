package au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog.materialdialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * Whether a MaterialDialog is on screen. It starts hidden. showing is snapshot state, so a dialog
 * reading it recomposes on show() and hide(); it can be held outside composition, for example by
 * a view model.
 */
class MaterialDialogState {
    var showing by mutableStateOf(false)
        private set

    fun show() {
        showing = true
    }

    fun hide() {
        showing = false
    }
}

/**
 * A hidden MaterialDialogState kept for as long as the caller stays in composition.
 */
@Composable
fun rememberMaterialDialogState(): MaterialDialogState = remember { MaterialDialogState() }
