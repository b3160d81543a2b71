/*
 * Bundles parked tickets, vehicles, balance, primary vehicle and motorist ids, and reminder
 * options; only the top-up failure message and masked email may be null.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response

import au.com.dalrobex.models.ParkedVehicle
import au.com.dalrobex.models.Vehicle

data class GetValidTicketsAndMotoristsResponse(
    val ticketList: List<ParkedVehicle>,
    val vehicleList: List<Vehicle>,
    val balance: Double,
    val primaryVehicleId: Int,
    val motoristId: Int,
    val smsReminderOption: Int,
    val drivingReminderOption: Int,
    val topUpFailureMessage: String?,
    val maskedEmail: String?,
)
