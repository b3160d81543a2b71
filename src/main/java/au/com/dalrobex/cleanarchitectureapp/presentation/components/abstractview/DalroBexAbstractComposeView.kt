package au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview

import androidx.compose.runtime.Composable

/**
 * Content for DalroBexAbstractComposeViewer; calling dismiss removes the overlay.
 */
abstract class DalroBexAbstractComposeView {
    @Composable
    abstract fun ComposeView(dismiss: () -> Unit)
}
