/*
 * Renders one horizontal row for a parking zone: a zone-number pill when the parcel has a zone
 * name, then an availability icon and label unless availability is UNAVAILABLE. The section reads
 * the parcel and hands the Availability value to two RowScope helpers. These map it to an icon, a
 * string and a colour through its companion extensions.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability
import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability.Companion.getAvailabilityColor
import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability.Companion.getAvailabilityIconIdForListItem
import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability.Companion.getAvailabilityStringIdForListItem
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.pills.ZoneNumberPill
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel

@Composable
fun FindParkingZoneNumberAvailabilitySection(
    modifier: Modifier = Modifier,
    parkingZoneParcel: ParkingZoneParcel,
) {

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null zone name leaves out the pill, so the row may start with the availability parts.
        parkingZoneParcel.zoneName?.let {
            ZoneNumberPill(
                zoneNumber = it
            )
        }

        // UNAVAILABLE hides both icon and label. Every other value shows the label, and shows the
        // icon only if one is mapped.
        parkingZoneParcel.availability.let { availability ->
            if (availability != Availability.UNAVAILABLE) {
                AvailabilityIcon(availability = availability)
                AvailabilityText(
                    modifier = Modifier,
                    availability = availability,
                )
            }
        }
    }
}

@Composable
fun RowScope.AvailabilityIcon(modifier: Modifier = Modifier, availability: Availability) {
    // A null icon id draws nothing. Color.Unspecified keeps the drawable's own colours instead of
    // tinting it.
    availability.getAvailabilityIconIdForListItem()?.let { icon ->
        Icon(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = modifier,
            tint = Color.Unspecified
        )
    }
}

@Composable
fun RowScope.AvailabilityText(modifier: Modifier = Modifier, availability: Availability) {
    // Text and colour both come from the same Availability value. A long label is cut to one line
    // with an ellipsis.
    Text(
        text = stringResource(
            id = availability.getAvailabilityStringIdForListItem()
        ),
        modifier = modifier,
        color = colorResource(
            id = availability.getAvailabilityColor()
        ),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

@DalroBexPreviews
@Composable
private fun FindParkingZoneNumberAvailabilitySectionPreview() {
    DalroBexTheme {
        // Copies the first mock parcel with a zone name and MEDIUM availability, so the preview
        // shows the pill alongside the availability parts.
        FindParkingZoneNumberAvailabilitySection(
            parkingZoneParcel = ParkingZoneParcel.MOCK[0].copy(
                zoneName = "215512",
                availability = Availability.MEDIUM,
            )
        )
    }
}
