package au.com.dalrobex.cleanarchitectureapp.presentation.features.splash

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import au.com.dalrobex.loadingThemedContent

/**
 * Loading screen: the themed splash on a transparent background, so whatever lies behind the view
 * shows through around the icon and spinner. [modifier] goes on the outer box, for test tags.
 */
@Composable
fun Loading(modifier: Modifier = Modifier) {
    Box(modifier = modifier) {
        loadingThemedContent()
    }
}
