/*
 * Lays out a zone's success state as a fixed sequence: a detail card, a stay row, rates,
 * good-to-know notes and, when coordinates exist, a map snapshot. Each part is emitted straight
 * into the caller's layout without a wrapping container, so the caller's parent sets how they are
 * arranged. The Street View and directions taps use the zone's medianPoint with the Context
 * captured during composition.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils
import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability
import au.com.dalrobex.cleanarchitectureapp.domain.model.ZoneInfo
import au.com.dalrobex.models.Tariff.Companion.getIconResource

@Composable
fun ZoneInfoSuccessContent(
    zoneInfo: ZoneInfo,
    availability: Availability? = null,
) {
    // CompositionLocals can only be read during composition. The click lambdas run later, so the
    // Context is captured here.
    val context = LocalContext.current

    // 1. Detail card with Street View and navigation actions
    ZoneInfoDetail(
        zoneInfo = zoneInfo,
        onStreetViewClick = {
            zoneInfo.medianPoint?.let { with(ActivityUtils) { context.openGoogleMapsStreetView(it) } }
        },
        onDirectionsClick = {
            zoneInfo.medianPoint?.let { with(ActivityUtils) { context.openGoogleMapsNavigation(it) } }
        },
        availability = availability,
    )

    // 2. Stay info
    ZoneInfoStay(info = zoneInfo.stayInfo)

    // 3. Rates
    ZoneInfoRates(
        rates = zoneInfo.rateList,
        customTariffDisplayHtml = zoneInfo.customTariffDisplayHtml,
    )

    // 4. Good to Know
    ZoneInfoGoodToKnow(goodToKnows = zoneInfo.goodToKnow)

    // 5. Map snapshot (when we have coordinates)
    zoneInfo.medianPoint?.let { medianPoint ->
        ZoneInfoMapSnapshot(
            location = medianPoint,
            markerId = zoneInfo.tariff.getIconResource()
                ?: R.drawable.ic_parking_onstreet,
        )
        // The 8.dp spacer is added only together with the map, so a zone without coordinates ends
        // with no trailing gap.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
