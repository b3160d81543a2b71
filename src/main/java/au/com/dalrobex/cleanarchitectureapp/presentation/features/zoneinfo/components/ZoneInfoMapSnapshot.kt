/*
 * Draws a rounded card with a small "Location" label above a map snapshot of the given
 * coordinates. The outer Column gives the card its shape and background. The inner Column pads
 * only the label. The map sits below the label, and location and markerId are passed straight
 * through to MapSnapshot.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.domain.googlemaps.MapSnapshot
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundPrimaryBase
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions

import com.google.android.gms.maps.model.LatLng

@Composable
fun ZoneInfoMapSnapshot(
    location: LatLng,
    markerId: Int,
) {
    // The clip comes before background, so the fill is painted inside the rounded shape, and the
    // map child is also clipped to those corners.
    Column(
        modifier =
            Modifier
                .clip(DalroBexDimensions.listRoundedCornerShape)
                .background(MaterialTheme.colorScheme.backgroundPrimaryBase),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // This padding wraps only the label, so the map below runs to the card's edges with no
        // start inset.
        Column(
            modifier =
                Modifier.padding(
                    start = 16.dp,
                    top = 7.5.dp,
                    bottom = 7.5.dp,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Location",
                style = MaterialTheme.typography.labelMedium,
            )
        }

        // The map fills the card's width at a fixed 186 dp height, so the card's total height is
        // this plus the label row.
        MapSnapshot(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(186.dp),
            location = location,
            markerId = markerId,
        )
    }
}
