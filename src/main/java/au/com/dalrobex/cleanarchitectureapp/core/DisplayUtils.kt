/*
 * Converts between raw pixels and Compose Dp using a screen density factor. One direction reads it
 * from Resources, and the other takes it as a plain float.
 */
package au.com.dalrobex.cleanarchitectureapp.core

import android.content.res.Resources

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object DisplayUtils {

    fun Int.toDp(resources: Resources): Dp {
        val density = resources.displayMetrics.density
        // Divides pixels by density: 300 px at density 2.0 gives 150 dp.
        return (this / density).dp
    }
    @JvmName("toDpOf") fun toDp(px: Int, resources: Resources): Dp = px.toDp(resources)

    fun Dp.toPixels(density: Float): Float {
        // Multiplies by density: 16 dp at 3.0 gives 48 px.
        return this.value * density
    }
}
