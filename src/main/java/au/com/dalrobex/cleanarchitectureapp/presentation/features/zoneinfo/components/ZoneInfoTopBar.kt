/*
 * Builds the top app bar for the zone info screen. It has a Close button on the left, the zone
 * number pill in the centre, and, when allowed, a Park button on the right. ZoneInfoTopBar fills
 * the three content slots of DalroBexAppBar, and both side buttons come from the private
 * TopBarButton. Tapping Park starts SetUpParkingActivity with the zone number as an extra, then
 * calls onClose, so the info screen is dismissed as parking setup opens.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.components

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexAppBar
import au.com.dalrobex.cleanarchitectureapp.presentation.components.pills.ZoneNumberPill
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingActivity
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundPrimaryElevated
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelAccent

/**
 * canSetUpParking defaults to false, so callers that leave it out get no Park button.
 */
@Composable
fun ZoneInfoTopBar(
    zoneNumber: String,
    onClose: () -> Unit,
    canSetUpParking: Boolean = false
) {
    // The context is captured during composition because the Park click lambda runs later, outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current

    DalroBexAppBar(
        modifier = Modifier,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.backgroundPrimaryElevated
        ),
        leadingContent = {
            TopBarButton(
                text = "Close",
                onClick = onClose
            )
        },
        centerContent = {
            if (zoneNumber.isNotEmpty()) {
                // An empty zoneNumber leaves the centre slot blank. A value such as "33" shows the
                // pill.
                ZoneNumberPill(zoneNumber = zoneNumber)
            }
        },
        trailingContent = {
            if (canSetUpParking) {
                // The activity is started before onClose runs. The extra uses a plain string key,
                // so the receiving side must read the same text.
                TopBarButton(
                    text = "Park",
                    onClick = {
                        context.startActivity(
                            Intent(context, SetUpParkingActivity::class.java)
                                .putExtra("PARKING_ZONE_NAME_KEY", zoneNumber)
                        )
                        onClose()
                    }
                )
            }
        }
    )
}

/**
 * Fixed-width clickable text button used in the top bar.
 */
@Composable
private fun TopBarButton(
    text: String,
    onClick: () -> Unit
) {
    // Close and Park both get this 60 dp width. The whole box, not just the text, is the touch
    // target.
    Box(
        modifier = Modifier
            .width(60.dp)
            .height(DalroBexDimensions.defaultListItemHeight)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // FontWeight(400) is the normal weight.
        Text(
            text = text,
            style = TextStyle(
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight(400),
                fontSize = 17.sp,
                lineHeight = 22.sp,
                color = MaterialTheme.colorScheme.labelAccent
            )
        )
    }
}

@Preview(showBackground = true, name = "Zone Info TopBar")
@Composable
private fun ZoneInfoTopBarPreview() {
    DalroBexTheme {
        // With canSetUpParking false, the preview shows only Close and the "33" pill.
        ZoneInfoTopBar(
            zoneNumber = "33",
            onClose = {},
            canSetUpParking = false
        )
    }
}
