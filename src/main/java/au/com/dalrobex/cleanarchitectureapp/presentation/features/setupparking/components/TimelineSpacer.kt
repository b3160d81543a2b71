/*
 * Adds horizontal padding to the timeline as a spacer whose width comes from the screen width and
 * the item spacing; call an instance from composable code.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class TimelineSpacer(
    private val screenWidthDp: Float,
    private val timeSelectorItemSpacing: Float
) {
    @Composable
    operator fun invoke() {
        // For example, a 400 dp screen with 8 spacing gives a width of 400 / 2 - 8 = 192 dp.
        Spacer(modifier = Modifier.width(((screenWidthDp / 2) - timeSelectorItemSpacing).dp))
    }
}
