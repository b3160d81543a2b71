/*
 * Draws the find-parking screen's column of two circular floating action buttons, one to start a
 * places search and one to find the user's location. The location button's icon shows whether
 * location is enabled and permission granted. The caller supplies every click handler and the
 * flag, so the composable keeps no state of its own. After each size change it reports the
 * column's height back in dp.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NearMe
import androidx.compose.material.icons.filled.NearMeDisabled
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.DisplayUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonPrimaryBackground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonSecondaryForeground

@Composable
internal fun FindParkingFloatingActionButtons(
    modifier: Modifier,
    onSearchPlacesButtonClicked: () -> Unit,
    onFindLocation: () -> Unit,
    onFabHeightChange: (Dp) -> Unit,
    locationEnabledAndPermissionsGranted: Boolean,
) {
    // Read once during composition so the size callback can use its resources to convert pixels to
    // dp.
    val context = LocalContext.current
    Column(
        modifier = modifier
            .padding(16.dp)
            // Reports the measured height of the buttons column in dp
            .onSizeChanged {
                // The padding comes before this modifier, so the reported height excludes the 16dp
                // padding; two 56dp buttons with 8dp spacing give 120dp.
                onFabHeightChange(DisplayUtils.toDp(it.height, context.resources))
            },
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        FloatingActionButton(
            onClick = onSearchPlacesButtonClicked,
            shape = CircleShape,
            containerColor = MaterialTheme.colorScheme.buttonPrimaryBackground
        ) {
            ComposableSingletonsFindParkingFloatingActionButtons.searchIcon()
        }
        FloatingActionButton(
            onClick = onFindLocation,
            shape = CircleShape,
            containerColor = MaterialTheme.colorScheme.surface
        ) {
            Icon(
                imageVector = if (locationEnabledAndPermissionsGranted) {
                    Icons.Filled.NearMe
                } else {
                    Icons.Filled.NearMeDisabled
                },
                contentDescription = stringResource(R.string.find_location),
                tint = MaterialTheme.colorScheme.buttonSecondaryForeground
            )
        }
    }
}

@DalroBexPreviews
@Composable
private fun FindParkingFloatingActionButtonsPreview() {
    DalroBexTheme {
    }
}
