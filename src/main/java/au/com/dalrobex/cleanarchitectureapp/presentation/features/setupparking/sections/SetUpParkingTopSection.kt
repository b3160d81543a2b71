/*
 * Renders the header of the set-up-parking screen as a full-width column with the zone's client
 * logo, an optional linked-provider badge, the zone's short name, and a row of optional action
 * buttons. Whether the badge and buttons appear depends on values read from
 * SetUpParkingScreenParams (providerDetails and isScanPromotionAvailable). Each time the column's
 * measured size changes, its pixel height is converted to Dp and passed to onHeightChanged, so the
 * caller can place other content around this section.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.outlined.DocumentScanner
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.DisplayUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexClientLogo
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexSmallOutlinedButton
import au.com.dalrobex.cleanarchitectureapp.presentation.components.icons.DalroBexIcon
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.models.Zone

/**
 * Top section of Set up parking screen, most of the information is passed in via the [SetUpParkingScreenParams]
 *
 * @param setUpParkingScreenParams Parameters required for presentation of Set up parking screen
 * @param zone The zone whose logo and name are shown
 * @param onHeightChanged Callback to be executed with the height of the section
 */
@Composable
fun SetUpParkingTopSection(
    zone: Zone,
    setUpParkingScreenParams: SetUpParkingScreenParams,
    onHeightChanged: (Dp) -> Unit
) {
    // The context is captured during composition because the onSizeChanged lambda runs outside it,
    // where LocalContext cannot be read. Its resources are needed for the pixel-to-Dp conversion.
    val context = LocalContext.current
    // This value is read once so the badge and the link button both see the same provider details.
    // When it is null, neither provider element is shown.
    val providerDetails = setUpParkingScreenParams.providerDetails.value
    // onSizeChanged comes after padding in the modifier chain, so the reported height is the
    // content height inside the padding, without the 16dp bottom padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = MaterialTheme.colorScheme.background)
            .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
            .onSizeChanged { intSize ->
                onHeightChanged(
                    DisplayUtils.toDp(
                        px = intSize.height,
                        resources = context.resources
                    )
                )
            },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A missing logo URL is passed on as an empty string instead of null.
        DalroBexClientLogo(clientLogoURL = zone.clientLogoURL ?: "")
        providerDetails?.let {
            // Comparing with true treats a null link status the same as not linked, so the badge
            // only appears when the flag is explicitly true.
            if (providerDetails.userLinkedWithProvider == true) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    DalroBexIcon(
                        imageVector = Icons.Default.Link,
                        contentDescription = "User Linked With Provider",
                        color = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        text = providerDetails.providerName,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }

        // A long zone name wraps to at most three centred lines and is then cut off with an
        // ellipsis. A null name renders as empty text.
        Text(
            text = zone.shortName ?: "",
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The scan button is left out entirely when the flag is false, so the link button, if
            // present, moves to the start of the row.
            if (setUpParkingScreenParams.isScanPromotionAvailable.value) {
                DalroBexSmallOutlinedButton(
                    label = stringResource(R.string.scan_promotion),
                    icon = Icons.Outlined.DocumentScanner,
                    onClick = setUpParkingScreenParams.onScanPromotionClicked
                )
            }
            providerDetails?.let {
                // If the user is not linked we show the button for linking
                if (providerDetails.userLinkedWithProvider != true && !providerDetails.link.isNullOrEmpty()) {
                    // This branch is the inverse of the badge check: the user must not be linked
                    // (false or null) and a link must exist. Because of that check, the link can
                    // be non-null asserted inside the click handler.
                    DalroBexSmallOutlinedButton(
                        label = stringResource(R.string.link_to_account),
                        icon = Icons.Outlined.Link,
                        onClick = {
                            setUpParkingScreenParams.onLinkToAccountClicked(providerDetails.link!!)
                        }
                    )
                }

            }
        }
    }
}

/**
 * Preview with scan promotion on and no provider details.
 */
@DalroBexPreviews
@Composable
private fun SetUpParkingTopSectionPreview() {
    // The preview is wrapped in the app theme so that the MaterialTheme colours and typography
    // used by the section resolve to the app's values.
    DalroBexTheme {
        SetUpParkingTopSection(
            zone = Zone.MOCK[0],
            setUpParkingScreenParams = SetUpParkingScreenParams.MOCK,
            onHeightChanged = {}
        )
    }
}
