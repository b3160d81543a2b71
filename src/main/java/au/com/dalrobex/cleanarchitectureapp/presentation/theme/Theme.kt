package au.com.dalrobex.cleanarchitectureapp.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource

import au.com.dalrobex.R

/**
 * App theme. The Material roles that components read by default (primary, background, surface,
 * their on-colours, dividers and the inverse pair) are taken from the same colour resources as the
 * extension properties in Color.kt, so a plain Text or Divider matches the app colours. Light and
 * dark values come from resource qualifiers; the light or dark base scheme only fills the roles
 * that are not mapped here. Typography and shapes are the Material defaults.
 */
@Composable
fun DalroBexTheme(content: @Composable () -> Unit) {
    val baseScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme()
    val colorScheme = baseScheme.copy(
        primary = colorResource(id = R.color.primary),
        onPrimary = baseScheme.buttonPrimaryForeground,
        background = baseScheme.backgroundPrimaryBase,
        onBackground = baseScheme.labelPrimary,
        surface = baseScheme.backgroundPrimaryBase,
        onSurface = baseScheme.labelPrimary,
        onSurfaceVariant = baseScheme.labelSecondary,
        outlineVariant = baseScheme.separatorDefault,
        inverseSurface = baseScheme.backgroundInverse,
        inverseOnSurface = baseScheme.labelInverse,
    )

    MaterialTheme(
        colorScheme = colorScheme,
        content = content,
    )
}
