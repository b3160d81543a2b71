package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

/**
 * Callback that stores the reported height of the top section in the
 * parent's state.
 */
internal class TopSectionHeightUpdater(
    private val topSectionHeight: MutableState<Dp>
) : (Dp) -> Unit {
    override fun invoke(height: Dp) {
        // Each reported height replaces the last one, so readers of this state always get the
        // latest value.
        topSectionHeight.value = height
    }
}
