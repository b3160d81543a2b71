/*
 * Gson fills this stop-ticket reply from the JSON keys named in each SerializedName, so property
 * names can differ from those keys.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response

import com.google.gson.annotations.SerializedName

data class StopParkingTicketResponse(
    @SerializedName("ZoneName")
    val zoneName: String,

    @SerializedName("ZoneDescription")
    val streetName: String?,

    @SerializedName("ParkingCost")
    val parkingCost: Double,

    @SerializedName("DiscountInCents")
    val discountInSmallestUnit: Int?,
)
