/*
 * Defines a multipreview annotation. Putting @DalroBexPreviews on a composable renders it once for
 * every @Preview listed here. The previews are grouped by device size, font scale and day or night
 * theme, so one annotation covers the common layouts.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation

import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.Wallpapers

/**
 * Shared so both font-scale previews fall into the same preview group.
 */
private const val FONT_SCALE_GROUP = "font scales"

@Retention(AnnotationRetention.RUNTIME)
@Preview(name = "phone", group = "devices", device = Devices.PHONE, showBackground = true)
@Preview(name = "foldable", group = "devices", device = Devices.FOLDABLE, showBackground = true)
@Preview(name = "tablet", group = "devices", device = Devices.TABLET, showBackground = true)
@Preview(name = "desktop", group = "devices", device = Devices.DESKTOP, showBackground = true)
@Preview(name = "font scale 0.5", group = FONT_SCALE_GROUP, fontScale = 0.5f, showBackground = true)
@Preview(
    name = "font scale 1.5",
    group = FONT_SCALE_GROUP,
    fontScale = 1.5f,
    showBackground = true
)
/**
 * Day and night use different sample wallpapers, which seed dynamic colour in the preview.
 */
@Preview(
    name = "day",
    group = "theme",
    wallpaper = Wallpapers.GREEN_DOMINATED_EXAMPLE,
    showBackground = true
)
/**
 * Only this preview sets a night uiMode, so components that read the system dark setting render
 * their dark variant here.
 */
@Preview(
    name = "night",
    group = "theme",
    wallpaper = Wallpapers.RED_DOMINATED_EXAMPLE,
    showBackground = true,
    uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES
)
annotation class DalroBexPreviews
