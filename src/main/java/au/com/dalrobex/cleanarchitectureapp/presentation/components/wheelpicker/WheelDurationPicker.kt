package au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize

/**
 * Draws the default wheel background at whatever size is passed in.
 */
internal val WheelDurationPickerLambda1: @Composable (DpSize) -> Unit = { size: DpSize ->
    WheelPickerDefaults.Background(size)
}

/**
 * Same body as the lambda above.
 */
internal val WheelDurationPickerLambda2: @Composable (DpSize) -> Unit = { size: DpSize ->
    WheelPickerDefaults.Background(size)
}
