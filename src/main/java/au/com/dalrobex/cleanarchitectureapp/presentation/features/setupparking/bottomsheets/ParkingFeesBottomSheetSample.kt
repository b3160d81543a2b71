/*
 * Previews the parking fees bottom sheet with fixed fee rows and the reminder switched on.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingFee

@Preview
@Composable
fun ParkingFeesBottomSheetSample() {
    // Amounts are preformatted strings, so nothing is computed here; the Total row matches the sum
    // 3.79 + 0.32 + 0.41 = 4.52.
    SetUpParkingParkingFeesBottomSheet(
        reminderOn = true,
        parkingFees = listOf(
            ParkingFee(title = "Parking Fee", amount = "$3.79"),
            ParkingFee(title = "+ Transaction fee", amount = "$0.32"),
            ParkingFee(title = "+ GST", amount = "$0.41"),
            ParkingFee(title = "Total", amount = "$4.52")
        )
    )
}
