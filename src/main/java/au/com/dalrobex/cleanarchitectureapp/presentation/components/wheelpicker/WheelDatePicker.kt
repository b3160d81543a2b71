package au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize

/**
 * Paints the default wheel background at exactly the size it is handed.
 */
internal val WheelDatePickerLambda1: @Composable (DpSize) -> Unit = { size: DpSize ->
    WheelPickerDefaults.Background(size)
}
