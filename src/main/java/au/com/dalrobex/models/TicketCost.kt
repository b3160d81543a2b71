/*
 * TicketCost carries a ticket's price and duration as filled in by Gson, keeping the cost in whole
 * cents and deriving dollars from it.
 */
package au.com.dalrobex.models

import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingFee

import com.google.gson.annotations.SerializedName

class TicketCost {

    private var costInCents: Long = 0
    private var discount: Long? = null

    /**
     * The JSON key DurationInMinutes is mapped onto this field.
     */
    @SerializedName("DurationInMinutes")
    private var ticketDuration: Long = 0
    val parkingFees: List<ParkingFee> = emptyList()

    fun getCostInDollars(): Float {
        // The cents are divided by 100, so 1250 gives 12.5.
        return costInCents / 100.0f
    }

    fun getDiscount(): Long? {
        return discount
    }

    fun getCostInCents(): Long {
        return costInCents
    }

    fun getTicketDuration(): Long {
        return ticketDuration
    }
}
