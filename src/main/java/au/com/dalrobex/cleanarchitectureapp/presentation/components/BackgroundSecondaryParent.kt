package au.com.dalrobex.cleanarchitectureapp.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundSecondaryBase

/**
 * Puts [content] on the secondary background with 16dp around it, so cards drawn in the surface
 * colour stand out as they do on a grouped screen.
 */
@Composable
fun BackgroundSecondaryParent(content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.backgroundSecondaryBase)
            .padding(16.dp),
    ) {
        content()
    }
}
