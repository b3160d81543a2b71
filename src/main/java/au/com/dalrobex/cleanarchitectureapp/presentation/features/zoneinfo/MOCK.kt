/*
 * Holds a fixed list of tariff rates, built once when the object is first accessed.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo

import au.com.dalrobex.cleanarchitectureapp.domain.utils.TariffRate
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TicketDisplayUtils

object MOCK {
    /**
     * TicketDisplayUtils builds the rates from a semicolon-separated rate string and constant
     * arguments.
     */
    val rates: List<TariffRate> = TicketDisplayUtils.getCostPerTimeUnitDisplay(
        "15:0;30:400;40:200;60:102;120:500;",
        100,
        60,
        false,
        true
    )
}
