/*
 * Supplies 100 dp in pixels for the held density; at density 2.0 it returns 200f.
 */
package au.com.dalrobex

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

internal class DragThresholdProvider(private val density: Density) : () -> Float {
    override fun invoke(): Float {
        return density.run { 100.dp.toPx() }
    }
}
