/*
 * Request body for creating a ticket; Gson writes annotated properties under their @SerializedName
 * keys rather than their Kotlin names.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request

import com.google.gson.annotations.SerializedName

data class CreateTicketRequest(
    val zoneName: String,
    @SerializedName("Duration")
    val durationMinutes: Int,
    val vehicleId: Int,
    @SerializedName("Reminder")
    val parkingReminder: Boolean,
    val smsReminder: Boolean,
    val drivingReminder: Boolean,
    val ignoreRecentTickets: Boolean,
    val ticketStartTime: String?,
    @SerializedName("PromotionTokenList")
    val promotionsApplied: List<String>?,
    val virtualMeterId: String?,
    val initialisationType: String?
)
