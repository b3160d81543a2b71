/*
 * Renders the "Rates" section of a parking zone's info screen by picking one of three displays.
 * Non-empty custom HTML always takes priority, and the structured tariff list is used only when
 * there is no HTML. A fixed "Rates not available" row appears when both are absent. The two
 * previews show the tiered and flat tariff layouts.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import au.com.dalrobex.cleanarchitectureapp.domain.utils.TariffRate
import au.com.dalrobex.cleanarchitectureapp.presentation.components.list.DalroBexListWithIcon
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets.CustomHtmlRatesList
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun ZoneInfoRates(
    rates: List<TariffRate>,
    customTariffDisplayHtml: String? = null
) {
    when {
        // isNullOrEmpty sends both null and "" past this branch, and the smart cast lets the
        // non-null HTML be passed on. If HTML is present, any rates passed alongside it are
        // ignored.
        !customTariffDisplayHtml.isNullOrEmpty() -> {
            // Use HTML content directly
            CustomHtmlRatesList(
                title = "Rates",
                htmlContent = customTariffDisplayHtml
            )
        }
        // Each TariffRate maps to its own composable lambda, so the list gets one row per tariff,
        // in input order.
        rates.isNotEmpty() -> {
            // Use structured rates
            DalroBexListWithIcon(
                label = "Rates",
                { Icon(Icons.Outlined.Info, contentDescription = null) },
                rates.map { rate ->
                    @Composable {
                        // A tiered rate puts its range on the left and its cost on the right. For
                        // example, "0.0 - 1.0 hrs" sits at the start and "$8 per hour" at the far
                        // end.
                        if (rate.timeRange != null) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(end = DalroBexDimensions.defaultPadding),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(rate.timeRange)
                                Text(rate.cost, style = MaterialTheme.typography.labelLarge)
                            }
                        } else {
                            // A flat rate has no range, so only the cost is shown, without the
                            // labelLarge style.
                            Text(rate.cost)
                        }
                    }
                }
            )
        }
        else -> {
            // Fallback if no rates available
            DalroBexListWithIcon(
                label = "Rates",
                { Icon(Icons.Outlined.Info, contentDescription = null) },
                listOf { Text("Rates not available") }
            )
        }
    }
}

/**
 * Exercises the tiered branch with four time bands.
 */
@Preview
@Composable
private fun ZoneInfoRatesPreview() {
    val mockRates = listOf(
        TariffRate("0.0 - 1.0 hrs", "$8 per hour"),
        TariffRate("1.0 - 2.0 hrs", "$10 per hour"),
        TariffRate("2.0 - 3.0 hrs", "$12 per hour"),
        TariffRate("3.0 - 4.0 hrs", "$14 per hour")
    )
    DalroBexTheme {
        ZoneInfoRates(rates = mockRates)
    }
}

/**
 * Exercises the null timeRange branch with a single flat-rate entry.
 */
@Preview
@Composable
private fun ZoneInfoFixedRatesPreview() {
    val mockRates = listOf(
        TariffRate(null, "$8 per hour"),
    )
    DalroBexTheme {
        ZoneInfoRates(rates = mockRates)
    }
}
