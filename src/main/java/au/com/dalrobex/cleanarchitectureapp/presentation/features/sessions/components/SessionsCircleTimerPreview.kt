package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf

/**
 * Fixed progress and countdown text are remembered, so recomposition keeps the same state objects.
 */
val SessionsCircleTimerPreview: @Composable () -> Unit = {
    SessionsCircleTimerView(
        progress = remember { mutableStateOf(100f) },
        timeRemainingText = remember {
            mutableStateOf("2:00:00")
        },
        endTimeText = "Ends today, 11:11 am",
    )
}
