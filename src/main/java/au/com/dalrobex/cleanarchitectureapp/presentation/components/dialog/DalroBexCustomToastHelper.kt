/*
 * Slides a toast in while a caller-owned boolean state is true and hides it by writing false back
 * to that same state. The write happens either when the delay timer expires or through the
 * trailing lambda given to DalroBexCustomToastView, so setting the state true again restarts the
 * cycle.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import kotlinx.coroutines.delay

/**
 * Milliseconds, because it feeds delay; 5000 means five seconds.
 */
const val CUSTOM_TOAST_DEFAULT_DURATION: Long = 5000

@Composable
fun DalroBexCustomToastHelper(
    showToastState: MutableState<Boolean>,
    title: String,
    message: String,
    toastDuration: Long = CUSTOM_TOAST_DEFAULT_DURATION
) {
    AnimatedVisibility(
        visible = showToastState.value,
        enter = slideInVertically(),
        exit = slideOutVertically()
    ) {
        // Keyed on the state, so any change restarts the timer, and leaving composition after the
        // exit animation cancels it.
        LaunchedEffect(showToastState.value) {
            // Wait for toastDuration before hiding it
            delay(toastDuration)
            showToastState.value = false
        }
        // Toast Layout
        DalroBexCustomToastView(
            title = title,
            message = message
        ) { showToastState.value = false }
    }
}

// Preview
@DalroBexPreviews
@Composable
private fun DalroBexCustomToastHelperPreview() {
    DalroBexTheme {
        // Starting the state as true makes the toast visible immediately in the preview.
        DalroBexCustomToastHelper(
            showToastState = remember { mutableStateOf(true) },
            title = "Toast Title",
            message = "Your GPS is still turned off. For more specific location estimates, please turn it on"
        )
    }
}
