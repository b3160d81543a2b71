package au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize

internal val WheelTextPickerLambda1: @Composable (DpSize) -> Unit = { size: DpSize ->
    WheelPickerDefaults.Background(size)
}

/**
 * Ignores the size it is given and draws nothing; it is passed as size below.
 */
internal val WheelTextPickerLambda2: @Composable (DpSize) -> Unit = { _: DpSize ->
}

internal val WheelTextPickerLambda3: @Composable () -> Unit = {
    WheelTextPicker(
      size = WheelTextPickerLambda2,
      texts = listOf<String>("1", "2", "3", "4", "5")
    )
}
