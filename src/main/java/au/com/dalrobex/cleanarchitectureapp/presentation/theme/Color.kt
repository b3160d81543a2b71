/*
 * Exposes the app's named colour resources as extension properties on the Material 3 ColorScheme,
 * so composables can write MaterialTheme.colorScheme.labelPrimary alongside the built-in slots.
 * Each getter is @Composable, holds no state of its own and looks up its colour through
 * colorResource on every read. For some colours, a receiver-style function and an argument-style
 * function both forward to the same property. These add extra call shapes without adding a second
 * lookup path.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import au.com.dalrobex.R

// The get...() functions beside some properties return the same colour for callers written as
// MaterialTheme.colorScheme.getX() or getX(MaterialTheme.colorScheme). They carry their own JVM
// names because each property getter already compiles to getX(ColorScheme).

val ColorScheme.backgroundElevated: Color
    /**
     * colorResource reads the current Context during composition, so this getter can only be
     * called from a composable. Its value follows the resource set that Context selects, such as a
     * night-qualified colour in dark mode. The ColorScheme receiver is never read, so every scheme
     * instance returns the same colour.
     */
    @Composable get() = colorResource(id = R.color.background_elevated)

val ColorScheme.backgroundPrimaryBase: Color
    @Composable get() = colorResource(id = R.color.background_primary_base)
/**
 * The Of and For JVM names matter only to JVM-level callers. Kotlin code still calls both
 * functions as getBackgroundPrimaryBase.
 */
@Composable @JvmName("backgroundPrimaryBaseOf") fun ColorScheme.getBackgroundPrimaryBase(): Color = backgroundPrimaryBase
/**
 * Both forms only read the property. Changing the resource id on the property line therefore
 * changes all three call shapes together.
 */
@Composable @JvmName("backgroundPrimaryBaseFor") fun getBackgroundPrimaryBase(colorScheme: ColorScheme): Color = colorScheme.backgroundPrimaryBase

val ColorScheme.backgroundPrimaryElevated: Color
    @Composable get() = colorResource(id = R.color.background_primary_elevated)
@Composable @JvmName("backgroundPrimaryElevatedOf") fun ColorScheme.getBackgroundPrimaryElevated(): Color = backgroundPrimaryElevated
@Composable @JvmName("backgroundPrimaryElevatedFor") fun getBackgroundPrimaryElevated(colorScheme: ColorScheme): Color = colorScheme.backgroundPrimaryElevated

val ColorScheme.backgroundSecondaryBase: Color
    @Composable get() = colorResource(id = R.color.background_secondary_base)

val ColorScheme.backgroundSecondaryElevated: Color
    @Composable get() = colorResource(id = R.color.background_secondary_elevated)

val ColorScheme.backgroundInverse: Color
    @Composable get() = colorResource(id = R.color.background_inverse)
@Composable @JvmName("backgroundInverseOf") fun ColorScheme.getBackgroundInverse(): Color = backgroundInverse
@Composable @JvmName("backgroundInverseFor") fun getBackgroundInverse(colorScheme: ColorScheme): Color = colorScheme.backgroundInverse

val ColorScheme.separatorDefault: Color
    @Composable get() = colorResource(id = R.color.separator_default)
@Composable @JvmName("separatorDefaultOf") fun ColorScheme.getSeparatorDefault(): Color = separatorDefault
@Composable @JvmName("separatorDefaultFor") fun getSeparatorDefault(colorScheme: ColorScheme): Color = colorScheme.separatorDefault

val ColorScheme.separatorAccent: Color
    @Composable get() = colorResource(id = R.color.separator_accent)

val ColorScheme.labelPrimary: Color
    @Composable get() = colorResource(id = R.color.label_primary)

val ColorScheme.labelSecondary: Color
    @Composable get() = colorResource(id = R.color.label_secondary)
@Composable @JvmName("labelSecondaryOf") fun ColorScheme.getLabelSecondary(): Color = labelSecondary
@Composable @JvmName("labelSecondaryFor") fun getLabelSecondary(colorScheme: ColorScheme): Color = colorScheme.labelSecondary

val ColorScheme.labelSecondaryLight: Color
    @Composable get() = colorResource(id = R.color.label_secondary_light)

val ColorScheme.labelTertiary: Color
    @Composable get() = colorResource(id = R.color.label_tertiary)

val ColorScheme.labelInverse: Color
    @Composable get() = colorResource(id = R.color.label_inverse)
/**
 * labelInverse has only the receiver form. An argument-style function would need its own distinct
 * JvmName to avoid the same signature clash as the pairs above.
 */
@Composable @JvmName("labelInverseOf") fun ColorScheme.getLabelInverse(): Color = labelInverse

val ColorScheme.labelAccent: Color
    @Composable get() = colorResource(id = R.color.label_accent)

/**
 * Each button style has a Background and a Foreground resource. Receiver-style get functions are
 * declared only for primary background, primary foreground and tertiary background, and none of
 * these has an argument form.
 */
val ColorScheme.buttonPrimaryBackground: Color
    @Composable get() = colorResource(id = R.color.button_primary_background)
@Composable @JvmName("buttonPrimaryBackgroundOf") fun ColorScheme.getButtonPrimaryBackground(): Color = buttonPrimaryBackground

val ColorScheme.buttonPrimaryForeground: Color
    @Composable get() = colorResource(id = R.color.button_primary_foreground)
@Composable @JvmName("buttonPrimaryForegroundOf") fun ColorScheme.getButtonPrimaryForeground(): Color = buttonPrimaryForeground

val ColorScheme.buttonSecondaryBackground: Color
    @Composable get() = colorResource(id = R.color.button_secondary_background)

val ColorScheme.buttonSecondaryForeground: Color
    @Composable get() = colorResource(id = R.color.button_secondary_foreground)

val ColorScheme.buttonTertiaryBackground: Color
    @Composable get() = colorResource(id = R.color.button_tertiary_background)
@Composable @JvmName("buttonTertiaryBackgroundOf") fun ColorScheme.getButtonTertiaryBackground(): Color = buttonTertiaryBackground

val ColorScheme.buttonTertiaryForeground: Color
    @Composable get() = colorResource(id = R.color.button_tertiary_foreground)

val ColorScheme.buttonDisabledBackground: Color
    @Composable get() = colorResource(id = R.color.button_disabled_background)

val ColorScheme.buttonDisabledForeground: Color
    @Composable get() = colorResource(id = R.color.button_disabled_foreground)

val ColorScheme.buttonDestructiveForeground: Color
    @Composable get() = colorResource(id = R.color.button_destructive_foreground)

/**
 * The four availability colours are separate resources. Choosing which one applies to a given
 * value is left to the caller.
 */
val ColorScheme.availabilityUnknown: Color
    @Composable get() = colorResource(id = R.color.availability_unknown)

val ColorScheme.availabilityLow: Color
    @Composable get() = colorResource(id = R.color.availability_low)

val ColorScheme.availabilityMedium: Color
    @Composable get() = colorResource(id = R.color.availability_medium)

val ColorScheme.availabilityHigh: Color
    @Composable get() = colorResource(id = R.color.availability_high)

/**
 * The three progress colours are independent resources, and nothing here derives the disabled
 * colour from the primary one.
 */
val ColorScheme.progressPrimary: Color
    @Composable get() = colorResource(id = R.color.progress_primary)

val ColorScheme.progressSecondary: Color
    @Composable get() = colorResource(id = R.color.progress_secondary)

val ColorScheme.progressDisabled: Color
    @Composable get() = colorResource(id = R.color.progress_disabled)
