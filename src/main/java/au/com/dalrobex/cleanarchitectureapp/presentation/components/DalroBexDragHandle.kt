package au.com.dalrobex.cleanarchitectureapp.presentation.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Bottom sheet drag handle: a 32 x 4dp pill with 12dp above and below it. When [enabled] is false
 * the pill is transparent but keeps its space, so a sheet that cannot be dragged shows no handle
 * and its content does not move.
 */
@Composable
fun DalroBexDragHandle(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Surface(
        modifier = modifier.padding(vertical = 12.dp),
        shape = RoundedCornerShape(50),
        color = if (enabled) {
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
        } else {
            Color.Transparent
        },
        content = { Spacer(Modifier.size(width = 32.dp, height = 4.dp)) },
    )
}
