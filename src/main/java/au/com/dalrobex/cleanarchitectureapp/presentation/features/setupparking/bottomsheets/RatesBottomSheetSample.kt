/*
 * Previews the rates bottom sheet with one tariff row and a max-stay note.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import au.com.dalrobex.cleanarchitectureapp.domain.utils.TariffRate

@Preview
@Composable
fun RatesBottomSheetSample() {
    // Arguments are positional: the tariff list comes first, then the max-stay text.
    SetUpParkingRatesBottomSheet(
        listOf(
            TariffRate(
                timeRange = "1 - 2 hrs",
                cost = "$1.9"
            )
        ),
        "Max stay 8 hours"
    )
}
