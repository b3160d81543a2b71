/*
 * Renders the top of a parking zone's detail view: the client logo, the zone's short name, a line
 * with the summary and optional availability, and a Street View and Directions button pair.
 * ZoneInfoDetail holds no state of its own. It reads fields from the ZoneInfo it is given and
 * hands button clicks back to the caller through the two lambdas. Availability is drawn by a small
 * private composable that joins the icon and text from the find parking feature. A preview wraps
 * the composable in the app theme.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import au.com.dalrobex.cleanarchitectureapp.R
import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability
import au.com.dalrobex.cleanarchitectureapp.domain.model.ZoneInfo
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexClientLogo
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexButton
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexButtonDefaults
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.AvailabilityIcon
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.AvailabilityText
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelPrimary
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelSecondary

import com.google.android.gms.maps.model.LatLng

/**
 * The caller owns all behaviour, since clicks only invoke the lambdas. Availability defaults to
 * null, and then no availability icon or text is drawn. The buttons appear only when the zone has
 * a median point, so for a zone without one neither callback can fire.
 */
@Composable
fun ZoneInfoDetail(
    zoneInfo: ZoneInfo,
    onStreetViewClick: () -> Unit,
    onDirectionsClick: () -> Unit,
    availability: Availability? = null
) {


    // The outer column spaces the logo, the text block and the button row 12 dp apart and centres
    // each horizontally.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null logo URL is replaced by an empty string, so the logo composable always receives a
        // String.
        DalroBexClientLogo(clientLogoURL = zoneInfo.clientLogoURL ?: "")
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null shortName shows as empty text, but the Text still occupies a slot in this
            // column.
            Text(
                text = zoneInfo.shortName ?: "",
                style = TextStyle(
                    fontSize = 28.sp,
                    lineHeight = 34.sp,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight(700),
                    color = MaterialTheme.colorScheme.labelPrimary,
                    textAlign = TextAlign.Center,
                    letterSpacing = 0.36.sp,
                )
            )

            // Summary and availability sit side by side with 8 dp between them. When both are
            // absent the row is drawn empty.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                modifier = Modifier
            ) {
                // summary is read without a null check, so it is a non-null string here. An empty
                // summary is skipped rather than drawn as blank text.
                if (zoneInfo.summary.isNotEmpty()) {
                    Text(
                        text = zoneInfo.summary,
                        style = TextStyle(
                            fontSize = 15.sp,
                            lineHeight = 20.sp,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(400),
                            color = MaterialTheme.colorScheme.labelSecondary,
                        )
                    )
                }

                // This is drawn only when the caller passed a non-null availability.
                availability?.let {
                    // This calls the private composable below, which shares its name with the
                    // Availability model type.
                    Availability(availability = it)
                }
            }

        }
        // Only the presence of medianPoint matters, because its value is not used inside the
        // block. For example, a zone whose medianPoint is null shows the logo and text but no
        // buttons.
        zoneInfo.medianPoint?.let { medianPoint ->
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp, alignment = Alignment.CenterHorizontally),
                modifier = Modifier
                    .height(50.dp)
                    .fillMaxWidth()
            ) {

                // Both buttons use weight 1F, so they split the row width equally after the 8 dp
                // gap and fill its 50 dp height. This one uses the secondary colours, while
                // Directions uses the primary set.
                DalroBexButton(
                    icon = {
                        Icon(
                            painter = painterResource(id = R.drawable.streetview),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(2.dp)
                                .size(20.dp)
                        )
                    },
                    text = { Text(text = "Street View") },
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1F),
                    onClick = onStreetViewClick,
                    colors = DalroBexButtonDefaults.SecondaryButtonColors
                )

                // This has the same shape as the Street View button, and only the icon, label,
                // callback and colour set differ.
                DalroBexButton(
                    icon = {
                        Icon(
                            painter = painterResource(id = R.drawable.directions),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(2.dp)
                                .size(20.dp)
                        )
                    },
                    text = { Text(text = "Directions") },
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1F),
                    onClick = onDirectionsClick,
                    colors = DalroBexButtonDefaults.PrimaryButtonColors
                )
            }

        }

    }
}

/**
 * Places the availability icon before its text in one row, with no spacing between them.
 */
@Composable
private fun Availability(availability: Availability) {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
    ) {
        AvailabilityIcon(availability = availability)
        AvailabilityText(availability = availability)
    }
}

/**
 * Renders the composable in both light and dark themes for the IDE preview.
 */
@PreviewLightDark
@Composable
private fun ZoneInfoDetailPreview() {
    DalroBexTheme {
        // This composable reads only shortName, summary, medianPoint and clientLogoURL; the other
        // fields are empty. A non-null median point is needed here, or the preview would not show
        // the buttons.
        val zoneInfo = ZoneInfo(
            name = "", shortName = "Long Street, Cape Town", tariff = null,
            summary = "Friday 12:00 pm - 1:00 pm", clientLogoURL = "www.google.com",
            medianPoint = LatLng(0.0, 0.0), stayInfo = null, rateList = emptyList(),
            goodToKnow = emptyList(), canSetUpParking = false, customTariffDisplayHtml = null
        )
        // HIGH is passed so the preview also shows the availability icon and text beside the
        // summary.
        val availability = Availability.HIGH
        ZoneInfoDetail(
            zoneInfo = zoneInfo,
            availability = availability,
            onStreetViewClick = {},
            onDirectionsClick = {}
        )
    }
}
