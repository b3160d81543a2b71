/*
 * Renders one parking zone as a tappable list row showing the zone's number and availability
 * section, street name and summary text, with a chevron at the end and an inset divider below.
 * Tapping anywhere on the row hands the same parcel back through the callback, and a themed
 * preview renders the row with mock data.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelSecondary
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelTertiary
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel

@Composable
fun ParkingZoneItem(
    parkingZonesParcel: ParkingZoneParcel,
    onParkingZoneClicked: (ParkingZoneParcel) -> Unit,
) {
    // The click handler sits on the outer column, so taps on the divider strip also fire the
    // callback with the parcel this row was built from.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable { onParkingZoneClicked(parkingZonesParcel) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text column all width left after the 16dp spacer and the
            // chevron, so long text wraps instead of pushing the icon off screen.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                FindParkingZoneNumberAvailabilitySection(
                    parkingZoneParcel = parkingZonesParcel,
                )
                Spacer(Modifier.height(8.dp))
                // A null street name falls back to an empty string rather than skipping this Text.
                Text(text = parkingZonesParcel.streetName ?: "")
                Text(
                    text = parkingZonesParcel.getZoneInfoSummaryText(),
                    color = MaterialTheme.colorScheme.labelSecondary,
                )
            }
            Spacer(Modifier.width(16.dp))
            // The chevron has no content description, so accessibility services skip it as
            // decoration.
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.labelTertiary,
            )
        }
        // The 16dp start inset matches the row's horizontal padding, so the divider lines up with
        // the text above it.
        Divider(Modifier.padding(start = 16.dp))
    }
}

@DalroBexPreviews
@Composable
private fun ParkingZoneItemPreview() {
    // The theme wrapper supplies the colour scheme that labelSecondary and labelTertiary are read
    // from; the preview needs MOCK to hold at least one entry.
    DalroBexTheme {
        ParkingZoneItem(
            parkingZonesParcel = ParkingZoneParcel.MOCK[0],
            onParkingZoneClicked = { },
        )
    }
}
