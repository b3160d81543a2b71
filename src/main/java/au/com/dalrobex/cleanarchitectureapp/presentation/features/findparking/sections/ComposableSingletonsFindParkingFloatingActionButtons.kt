/*
 * Keeps two reusable composable lambdas for the find-parking floating buttons: a search icon, and
 * a sample render of the buttons wired to the mock params. Neither holds state of its own, so each
 * run reads the current theme and string resources again.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonPrimaryForeground

object ComposableSingletonsFindParkingFloatingActionButtons {
    /**
     * The tint is the theme's buttonPrimaryForeground, so the icon follows whichever color scheme
     * is active. The content description is the localized search string, which gives the icon an
     * accessibility label.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = stringResource(id = R.string.search),
            tint = MaterialTheme.colorScheme.buttonPrimaryForeground
        )
    }

    /**
     * Location is shown as enabled and the height report does nothing, while search and
     * find-location use the mock params' handlers.
     */
    internal val floatingActionButtonsPreview: @Composable () -> Unit = {
        FindParkingFloatingActionButtons(
            modifier = Modifier,
            onSearchPlacesButtonClicked = FindParkingScreenParams.MOCK.onSearchPlacesButtonClicked,
            onFindLocation = FindParkingScreenParams.MOCK.onFindLocation,
            onFabHeightChange = {},
            locationEnabledAndPermissionsGranted = true,
        )
    }
}
