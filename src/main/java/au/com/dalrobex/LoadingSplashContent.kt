/*
 * Passes Color.Transparent and the enclosing MaterialTheme's primary colour to Splash.
 */
package au.com.dalrobex

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import au.com.dalrobex.cleanarchitectureapp.presentation.features.splash.Splash

internal val loadingSplashContent = @Composable {
    Splash(Color.Transparent, MaterialTheme.colorScheme.primary)
}
