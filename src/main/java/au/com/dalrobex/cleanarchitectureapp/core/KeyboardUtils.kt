/*
 * Exposes software keyboard visibility as Compose state and uses that state to drop focus when the
 * keyboard closes. keyboardAsState rereads the root window insets on every global layout pass.
 * clearFocusOnKeyboardDismiss reads that state only while its element is focused. It clears focus
 * once the keyboard has opened and then closed.
 */
package au.com.dalrobex.cleanarchitectureapp.core

import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object KeyboardUtils {

    @Composable
    fun keyboardAsState(): State<Boolean> {
        val keyboardState = remember { mutableStateOf(false) }
        val view = LocalView.current
        val viewTreeObserver = view.viewTreeObserver
        // Keyed on the observer, so the listener is re-registered if the observer changes;
        // onDispose removes it when the composable leaves.
        DisposableEffect(viewTreeObserver) {
            val listener = ViewTreeObserver.OnGlobalLayoutListener {
                val windowInsetsValue = ViewCompat.getRootWindowInsets(view)
                // When no root insets are available, the keyboard is treated as visible.
                keyboardState.value = windowInsetsValue?.isVisible(WindowInsetsCompat.Type.ime())
                    ?: true
            }
            viewTreeObserver.addOnGlobalLayoutListener(listener)
            onDispose {
                viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
        }

        return keyboardState
    }

    /**
     * Clears focus from the element once the keyboard, having appeared while the
     * element was focused, is dismissed.
     */
    fun Modifier.clearFocusOnKeyboardDismiss(): Modifier = composed {
        var isFocused by remember { mutableStateOf(false) }
        var keyboardAppearedSinceLastFocused by remember { mutableStateOf(false) }
        if (isFocused) {
            val keyboardOpen = keyboardAsState()
            val focusManager = LocalFocusManager.current
            LaunchedEffect(keyboardOpen.value) {
                if (keyboardOpen.value) {
                    keyboardAppearedSinceLastFocused = true
                } else if (keyboardAppearedSinceLastFocused) {
                    focusManager.clearFocus()
                }
            }
        }
        onFocusEvent {
            if (isFocused != it.isFocused) {
                isFocused = it.isFocused
                if (isFocused) {
                    // A new focus resets the flag, so an open from an earlier focus cannot trigger
                    // clearing.
                    keyboardAppearedSinceLastFocused = false
                }
            }
        }
    }
}
