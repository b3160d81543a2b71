package au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpSize

internal val WheelPickerLambda1: @Composable (DpSize) -> Unit = { size: DpSize ->
    WheelPickerDefaults.Background(size)
}

/**
 * Count comes from list.size, so every index itemContent receives (0 to 4) stays inside list.
 */
internal val WheelPickerLambda2: @Composable () -> Unit = {
    val list: List<String> = listOf("1", "2", "3", "4", "5")
    WheelPicker(
      count = remember(list) { list.size },
      itemContent = { index: Int ->
              WheelPickerDefaults.Item(list[index])
            }
    )
}
