package au.com.dalrobex

import androidx.compose.runtime.Composable

import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

/**
 * Supplies the DalroBexTheme that the splash colours are read from.
 */
internal val loadingThemedContent = @Composable {
    DalroBexTheme(content = loadingSplashContent)
}
