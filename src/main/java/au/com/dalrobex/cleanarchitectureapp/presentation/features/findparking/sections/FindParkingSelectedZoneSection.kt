/*
 * Shows the details card for one selected parking zone, with a header, a wrapping row of zone
 * facts and a row of actions. The card keeps one piece of state, the `showBottomSheet` flag. That
 * same flag is passed to `ZoneInfoBottomSheet` and is set by the info button, so the sheet opens
 * from inside this section. Closing the card and parking are handed back to the caller through
 * `onClose` and `onParkHereClicked`. Navigation is started here from the parcel's coordinates.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.TurnRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils
import au.com.dalrobex.cleanarchitectureapp.domain.model.ZoneInfo
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.CircleIconButton
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexPrimaryButton
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.FindParkingZoneNumberAvailabilitySection
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.ZoneInfoBottomSheet
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelSecondary
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel

/**
 * The caller supplies the zone and the two callbacks. The only state created here is the
 * bottom-sheet flag, and `ZoneInfoBottomSheet` is composed next to the card on every
 * recomposition.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FindParkingSelectedZoneSection(
    parkingZoneParcel: ParkingZoneParcel,
    onParkHereClicked: (parkingZoneParcel: ParkingZoneParcel) -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // This is the same `MutableState` object handed to `ZoneInfoBottomSheet`. It is kept across
    // recompositions, and the info button below writes `true` into it.
    val showBottomSheet = remember { mutableStateOf(false) }
    // A null zone name becomes an empty string, so `hasZoneName` is false for both null and "".
    val zoneName: String = parkingZoneParcel.zoneName.orEmpty()
    val hasZoneName = zoneName.isNotEmpty()
    // Zone info is built in two cases: app parking is allowed and the tariff is non-null and
    // standard, or app parking is not allowed at all. Otherwise it is null. For example, an
    // allowed zone with a null tariff gives null, because `null == true` is false.
    val zoneParkingInfo = when {
        parkingZoneParcel.isAppParkingAllowed && parkingZoneParcel.tariff?.isStandardTariff() == true -> ZoneInfo.toZoneInfo(
            parkingZoneParcel
        )

        !parkingZoneParcel.isAppParkingAllowed -> ZoneInfo.toZoneInfo(parkingZoneParcel)

        else -> null
    }

    ZoneInfoBottomSheet(
        showBottomSheet = showBottomSheet,
        zoneName = zoneName,
        zoneInfo = zoneParkingInfo,
        availability = parkingZoneParcel.availability,
    )

    Column {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxWidth(0.9f)
            ) {
                // The availability section is placed in exactly one spot. It goes here in the
                // header when a zone name exists, or at the end of the flow row below when it does
                // not.
                if (hasZoneName) {
                    FindParkingZoneNumberAvailabilitySection(
                        modifier = Modifier,
                        parkingZoneParcel = parkingZoneParcel,
                    )
                }

                // A null street name shows as empty text, wrapped to at most three lines.
                Text(
                    text = parkingZoneParcel.streetName.orEmpty(),
                    fontWeight = FontWeight.Bold,
                    maxLines = 3,
                    style = MaterialTheme.typography.headlineMedium
                )
            }

            // The close button is aligned to the top end of the `Box` and sits over the right
            // edge. The text column above takes only 90% of the width, which leaves room for it.
            IconButton(
                onClick = onClose,
                modifier = Modifier.align(Alignment.TopEnd)
            ) {
                ComposableSingletonsFindParkingSelectedZoneSection.closeIcon()
            }

        }

        Spacer(Modifier.height(8.dp))

        // `maxItemsInEachRow` has no limit, so only the available width decides when items wrap
        // onto a new line.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.Top,
            maxItemsInEachRow = Int.MAX_VALUE,
        ) {
            Text(
                text = parkingZoneParcel.getZoneInfoSummaryText(),
                color = MaterialTheme.colorScheme.labelSecondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Icon(
                    painter = painterResource(parkingZoneParcel.iconResource(context.packageName)),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.Unspecified, // Ensures it keeps its original colors
                )

                Spacer(Modifier.width(4.dp))

                Text(
                    text = stringResource(parkingZoneParcel.parkingTypeStringResource),
                    color = MaterialTheme.colorScheme.primary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }

            // This is the fallback spot for the availability section when there is no zone name.
            // It is kept to its own width so it can wrap beside the other items.
            if (!hasZoneName) {
                FindParkingZoneNumberAvailabilitySection(
                    modifier = Modifier.wrapContentWidth(),
                    parkingZoneParcel = parkingZoneParcel,
                )
            }
        }

        Spacer(Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircleIconButton(
                icon = Icons.Outlined.Info,
                onClick = { showBottomSheet.value = true },
            )
            Spacer(Modifier.width(4.dp))
            CircleIconButton(
                icon = Icons.Outlined.TurnRight,
                onClick = {
                    parkingZoneParcel.getLatLng()?.let { destination ->
                        with(ActivityUtils) { context.openGoogleMapsNavigation(destination) }
                    }
                },
            )
            Spacer(Modifier.width(4.dp))
            // `weight(1f)` lets this button fill the width left over after the two circle buttons
            // and spacers. It is disabled when the parcel reports that parking is disabled, and it
            // passes the same parcel back to the caller.
            DalroBexPrimaryButton(
                modifier = Modifier.weight(1f),
                text = stringResource(R.string.park_here),
                enabled = !parkingZoneParcel.isParkingDisabled(),
                onClick = { onParkHereClicked(parkingZoneParcel) },
            )
        }
    }
}

/**
 * This preview shares the public function's name but takes no parameters, so it is a separate
 * overload. It wraps the preview content from `ComposableSingletonsFindParkingSelectedZoneSection`
 * in `DalroBexTheme`.
 */
@DalroBexPreviews
@Composable
private fun FindParkingSelectedZoneSection() {
    DalroBexTheme {
        ComposableSingletonsFindParkingSelectedZoneSection.selectedZoneSectionPreview()
    }
}
