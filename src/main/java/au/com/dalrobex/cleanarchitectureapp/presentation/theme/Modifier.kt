/*
 * Clips content to the given shape only when rounded is true; otherwise it returns the modifier
 * unchanged.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.theme

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape

fun Modifier.roundedShape(rounded: Boolean, shape : Shape) = if (rounded) clip(shape) else this
