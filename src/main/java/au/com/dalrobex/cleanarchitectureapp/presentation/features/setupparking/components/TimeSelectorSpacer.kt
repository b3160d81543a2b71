/*
 * Emits a horizontal spacer as a lazy list item whose width is half the screen width minus the
 * item spacing.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class TimeSelectorSpacer(
    private val screenWidthDp: Float,
    private val timeSelectorItemSpacing: Float,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // For example, a 400 dp screen with 8 dp spacing gives a width of 400 / 2 - 8 = 192 dp.
        Spacer(
            modifier =
                Modifier.width((screenWidthDp / 2 - timeSelectorItemSpacing).dp),
        )
    }
}
