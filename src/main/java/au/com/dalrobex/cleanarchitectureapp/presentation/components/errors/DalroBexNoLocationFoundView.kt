/*
 * Shows the error screen for when the user's location cannot be tracked, by handing a location-off
 * icon, localized heading, message and a "go to settings" button label to
 * DalroBexGenericErrorView; the caller decides what the button does.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.errors

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOff
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun DalroBexNoLocationFoundView(
    modifier: Modifier = Modifier,
    onButtonClicked: () -> Unit
) {
    // The unnamed null is accepted after named arguments only because each earlier named argument
    // sits in its declared position, so it fills DalroBexGenericErrorView's fifth parameter.
    DalroBexGenericErrorView(
        modifier = modifier,
        topIcon = Icons.Outlined.LocationOff,
        heading = stringResource(id = R.string.cannot_track_your_location),
        message = stringResource(id = R.string.no_location_error_message),
        null,
        buttonLabel = stringResource(id = R.string.go_to_settings),
        onButtonClicked = onButtonClicked
    )
}

@DalroBexPreviews
@Composable
private fun DalroBexNoLocationFoundViewPreview() {
    DalroBexTheme {
        // The trailing lambda becomes onButtonClicked and the modifier keeps its default.
        DalroBexNoLocationFoundView {}
    }
}
