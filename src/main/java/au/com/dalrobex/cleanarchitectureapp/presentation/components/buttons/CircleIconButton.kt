/*
 * Draws an icon inside a 40dp circular outline, wrapped in a Material3 `IconButton` that handles
 * the click and the disabled state. A single colour, picked from the `enabled` flag, is used for
 * both the outline and the icon tint, so the whole button changes look together when it is
 * disabled.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonDisabledBackground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonPrimaryBackground

@Composable
fun CircleIconButton(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    // The theme's button background colours are used here only for the outline and the tint, never
    // as a fill.
    val backgroundColor = if (enabled) {
        MaterialTheme.colorScheme.buttonPrimaryBackground
    } else {
        MaterialTheme.colorScheme.buttonDisabledBackground
    }
    IconButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled
    ) {
        // The 1dp border follows the 40dp size set on the same box, and the centered 24dp icon
        // leaves 8dp of space on each side inside the ring.
        Box(
            modifier = Modifier
                .border(1.dp, backgroundColor, CircleShape)
                .size(40.dp),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = backgroundColor
            )
        }
    }
}

@DalroBexPreviews
@Composable
private fun CircleIconButtonPreview() {
    // Shows the enabled state only, since `enabled` keeps its default of true.
    DalroBexTheme {
        CircleIconButton(
            icon = Icons.Default.Close,
            onClick = {}
        )
    }
}
