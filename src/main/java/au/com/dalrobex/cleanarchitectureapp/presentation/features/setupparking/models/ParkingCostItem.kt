/*
 * Turns a domain TicketCost into a display model with formatted currency text, a minute count and
 * fee rows.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models

import au.com.dalrobex.cleanarchitectureapp.domain.utils.CurrencyUtils
import au.com.dalrobex.models.TicketCost

data class ParkingCostItem(
    val cost: String,
    val promotionalCost: String?,
    val durationMinutes: Int,
    val parkingFees: List<ParkingFee>
) {
    companion object {
        /**
         * Because it is declared in the companion, callers need the companion in scope. Cost falls
         * back to empty text when formatting returns null, and promotionalCost stays null when the
         * ticket has no discount.
         */
        fun TicketCost.toParkingCost(): ParkingCostItem {
            return ParkingCostItem(
                cost = CurrencyUtils.formatCurrency(this.getCostInCents().toInt()) ?: "",
                promotionalCost = this.getDiscount()?.let { CurrencyUtils.formatCurrency(it.toInt()) },
                durationMinutes = this.getTicketDuration().toInt(),
                parkingFees = parkingFees
            )
        }
    }
}
