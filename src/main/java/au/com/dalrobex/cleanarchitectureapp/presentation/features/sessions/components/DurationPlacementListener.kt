package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionOnScreen
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/**
 * Layout callback that records whether the duration text was pushed to the next row. screenWidth
 * is read as dp, so 400 gives a 200dp threshold.
 */
internal class DurationPlacementListener(
    private val density: Density,
    private val durationTextPushedToNextRow: MutableState<Boolean>,
    private val screenWidth: Float,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        val position = coordinates.positionOnScreen().x
        // Converting to dp lets the pixel position be compared with the dp threshold. At density
        // 2, 300px becomes 150dp, which counts as wrapped.
        val pixelsX = with(density) {
            position.toDp()
        }

        // Text placed in the left half of the screen means it wrapped onto a new row.
        durationTextPushedToNextRow.value = pixelsX < Dp(screenWidth / 2)
    }
}
