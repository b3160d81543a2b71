package au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker

import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.separatorDefault

/**
 * Selection band in the style of an iOS picker: a rounded band filling the modifier's bounds, with
 * a small triangle at each end pointing in at the selected row. It has no size of its own, so the
 * caller sizes it.
 */
@Composable
fun ArrowIndicatorForIOSPicker(modifier: Modifier = Modifier) {
    val bandColor = MaterialTheme.colorScheme.separatorDefault.copy(alpha = 0.4f)
    val arrowColor = MaterialTheme.colorScheme.primary
    Canvas(modifier = modifier) {
        drawRoundRect(color = bandColor, cornerRadius = CornerRadius(8.dp.toPx()))

        val arrowWidth = 6.dp.toPx()
        val arrowHalfHeight = 6.dp.toPx()
        val centerY = size.height / 2f
        // Left edge, pointing right.
        drawPath(
            path = Path().apply {
                moveTo(0f, centerY - arrowHalfHeight)
                lineTo(arrowWidth, centerY)
                lineTo(0f, centerY + arrowHalfHeight)
                close()
            },
            color = arrowColor,
        )
        // Right edge, pointing left.
        drawPath(
            path = Path().apply {
                moveTo(size.width, centerY - arrowHalfHeight)
                lineTo(size.width - arrowWidth, centerY)
                lineTo(size.width, centerY + arrowHalfHeight)
                close()
            },
            color = arrowColor,
        )
    }
}
