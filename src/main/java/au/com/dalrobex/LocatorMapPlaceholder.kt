package au.com.dalrobex

import androidx.compose.runtime.Composable

// Renders nothing.
internal val locatorMapPlaceholder = @Composable {

}
