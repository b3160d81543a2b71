package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TariffRate
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.components.ZoneInfoRates
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelSecondary

/**
 * Rates sheet. The rates are drawn as on the zone info screen: a non-empty
 * [customTariffDisplayString] is shown as HTML in place of [tariff], and a null or empty tariff
 * shows "Rates not available". [maxStayAndMaxDuration] follows below the rates unless it is empty.
 */
@Composable
fun SetUpParkingRatesBottomSheet(
    tariff: List<TariffRate>?,
    maxStayAndMaxDuration: String,
    customTariffDisplayString: String? = null,
) {
    // The 48.dp bottom padding matches the other set-up parking sheets.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = DalroBexDimensions.defaultPadding,
                end = DalroBexDimensions.defaultPadding,
                bottom = 48.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        ZoneInfoRates(
            rates = tariff.orEmpty(),
            customTariffDisplayHtml = customTariffDisplayString,
        )
        if (maxStayAndMaxDuration.isNotEmpty()) {
            Text(
                text = maxStayAndMaxDuration,
                modifier = Modifier.padding(start = DalroBexDimensions.defaultPadding),
                color = MaterialTheme.colorScheme.labelSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
