/*
 * Adapts a MutableState<Dp> into a (Dp) -> Unit callback; each call overwrites the stored height,
 * so composables reading it recompose.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

internal class BottomSectionHeightUpdate(private val bottomSectionHeight: MutableState<Dp>) : (Dp) -> Unit {
    override fun invoke(height: Dp) {
        bottomSectionHeight.value = height
    }
}
