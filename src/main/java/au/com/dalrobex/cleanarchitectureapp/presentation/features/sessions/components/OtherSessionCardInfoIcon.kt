/*
 * Holds a composable lambda that draws the outlined Material info icon with a localized
 * accessibility label.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import au.com.dalrobex.R

/**
 * contentDescription is read from string resources, so screen readers announce the translated
 * label.
 */
val OtherSessionCardInfoIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Info,
        contentDescription = stringResource(id = R.string.information),
    )
}
