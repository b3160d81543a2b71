package au.com.dalrobex.cleanarchitectureapp.presentation.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import au.com.dalrobex.R

/**
 * Each property ignores its ColorScheme receiver and reads an Android color resource. Changing the
 * scheme given to MaterialTheme therefore changes none of them. Light and dark values come from
 * resource qualifiers instead. The receiver only makes them reachable as
 * MaterialTheme.colorScheme.name.
 */
val ColorScheme.backgroundElevated: Color
    @Composable get() = colorResource(id = R.color.background_elevated)

val ColorScheme.backgroundPrimaryBase: Color
    @Composable get() = colorResource(id = R.color.background_primary_base)

val ColorScheme.backgroundPrimaryElevated: Color
    @Composable get() = colorResource(id = R.color.background_primary_elevated)

val ColorScheme.backgroundSecondaryBase: Color
    @Composable get() = colorResource(id = R.color.background_secondary_base)

val ColorScheme.backgroundSecondaryElevated: Color
    @Composable get() = colorResource(id = R.color.background_secondary_elevated)

val ColorScheme.backgroundInverse: Color
    @Composable get() = colorResource(id = R.color.background_inverse)

val ColorScheme.separatorDefault: Color
    @Composable get() = colorResource(id = R.color.separator_default)

val ColorScheme.separatorAccent: Color
    @Composable get() = colorResource(id = R.color.separator_accent)

val ColorScheme.labelPrimary: Color
    @Composable get() = colorResource(id = R.color.label_primary)

val ColorScheme.labelSecondary: Color
    @Composable get() = colorResource(id = R.color.label_secondary)

val ColorScheme.labelSecondaryLight: Color
    @Composable get() = colorResource(id = R.color.label_secondary_light)

val ColorScheme.labelTertiary: Color
    @Composable get() = colorResource(id = R.color.label_tertiary)

val ColorScheme.labelInverse: Color
    @Composable get() = colorResource(id = R.color.label_inverse)

val ColorScheme.labelAccent: Color
    @Composable get() = colorResource(id = R.color.label_accent)

val ColorScheme.buttonPrimaryBackground: Color
    @Composable get() = colorResource(id = R.color.button_primary_background)

val ColorScheme.buttonPrimaryForeground: Color
    @Composable get() = colorResource(id = R.color.button_primary_foreground)

val ColorScheme.buttonSecondaryBackground: Color
    @Composable get() = colorResource(id = R.color.button_secondary_background)

val ColorScheme.buttonSecondaryForeground: Color
    @Composable get() = colorResource(id = R.color.button_secondary_foreground)

val ColorScheme.buttonTertiaryBackground: Color
    @Composable get() = colorResource(id = R.color.button_tertiary_background)

val ColorScheme.buttonTertiaryForeground: Color
    @Composable get() = colorResource(id = R.color.button_tertiary_foreground)

val ColorScheme.buttonDisabledBackground: Color
    @Composable get() = colorResource(id = R.color.button_disabled_background)

val ColorScheme.buttonDisabledForeground: Color
    @Composable get() = colorResource(id = R.color.button_disabled_foreground)

val ColorScheme.buttonDestructiveForeground: Color
    @Composable get() = colorResource(id = R.color.button_destructive_foreground)

/**
 * Each availability level, including unknown, reads its own resource. None is derived from
 * another, so recolouring one level leaves the rest unchanged.
 */
val ColorScheme.availabilityUnknown: Color
    @Composable get() = colorResource(id = R.color.availability_unknown)

val ColorScheme.availabilityLow: Color
    @Composable get() = colorResource(id = R.color.availability_low)

val ColorScheme.availabilityMedium: Color
    @Composable get() = colorResource(id = R.color.availability_medium)

val ColorScheme.availabilityHigh: Color
    @Composable get() = colorResource(id = R.color.availability_high)

val ColorScheme.progressPrimary: Color
    @Composable get() = colorResource(id = R.color.progress_primary)

val ColorScheme.progressSecondary: Color
    @Composable get() = colorResource(id = R.color.progress_secondary)

val ColorScheme.progressDisabled: Color
    @Composable get() = colorResource(id = R.color.progress_disabled)
