/*
 * Takes a measured pixel size, converts its height to Dp using the context's resources, and writes
 * the result into shared mutable state.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

import au.com.dalrobex.cleanarchitectureapp.core.DisplayUtils

private class TextHeightSizeListener(
    private val textHeight: MutableState<Dp>,
    private val context: Context,
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize){
        // Only the height is kept; the width is ignored.
        textHeight.value = DisplayUtils.toDp(size.height, context.resources)
    }
}
