/*
 * Shows the zone info screen as a bottom sheet, passing the zone name, the close callback and the
 * optional info straight through; info defaults to null when the caller has none.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets

import androidx.compose.runtime.Composable

import au.com.dalrobex.cleanarchitectureapp.domain.model.ZoneInfo
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.ZoneInfo

@Composable
fun SetUpParkingZoneInfoBottomSheet(
    zoneName: String,
    onClose: () -> Unit,
    info: ZoneInfo? = null,
) {
    ZoneInfo(
        onClose = onClose,
        zoneName = zoneName,
        zoneInfo = info
    )


}
