package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingFee

/**
 * Preview-only sample; the fee strings are display text and are not computed, but the rows are
 * chosen so that 3.79 + 0.32 + 0.41 = 4.52 matches the Total row.
 */
@Preview
@Composable
fun ParkingFeesBottomSheetSample() {
    SetUpParkingParkingFeesBottomSheet(
        isVisible = true,
        parkingFees = listOf(
            ParkingFee(title = "Parking Fee", value = "$3.79"),
            ParkingFee(title = "+ Transaction fee", value = "$0.32"),
            ParkingFee(title = "+ GST", value = "$0.41"),
            ParkingFee(title = "Total", value = "$4.52")
        )
    )
}
