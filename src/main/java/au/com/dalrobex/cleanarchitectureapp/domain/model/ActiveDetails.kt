/*
 * Holds one snapshot of account data (parking sessions, balance, vehicles, reminder settings and
 * optional messages) and builds it from the network response. toActiveDetails converts each ticket
 * and vehicle with its own converter, drops any that convert to null, and orders vehicles with
 * Rego.sortByPrimaryThenRego using the response's primaryVehicleId. hasActiveSession hands off to
 * the ticket list's own check. The @JvmName functions expose both extensions as plain companion
 * calls.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.model

import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.GetValidTicketsAndMotoristsResponse
import au.com.dalrobex.cleanarchitectureapp.domain.model.ParkingSession.Companion.hasActiveSession
import au.com.dalrobex.cleanarchitectureapp.domain.model.ParkingSession.Companion.toParkingSession
import au.com.dalrobex.cleanarchitectureapp.domain.model.Rego.Companion.toRego
import au.com.dalrobex.cleanarchitectureapp.domain.model.ReminderOption.Companion.ordinalToEnum

data class ActiveDetails(
    val ticketList: List<ParkingSession>,
    val balance: Double,
    val vehicles: List<Rego>,
    val primaryVehicleId: Int,
    val motoristId: Int,
    val parkingReminderOption: ReminderOption,
    val drivingReminderOption: ReminderOption,
    val topUpFailureMessage: String?,
    val maskedEmail: String?
) {
    companion object {
        /**
         * Sample data with one entry, no tickets and two vehicles.
         */
        val MOCK = listOf(
            ActiveDetails(
                ticketList = emptyList(),
                balance = 20.0,
                vehicles = listOf(
                    Rego("123456", "VIC", 0),
                    Rego("098765", "NSW", 1)
                ),
                primaryVehicleId = 1,
                motoristId = 0,
                parkingReminderOption = ReminderOption.AlwaysSend,
                drivingReminderOption = ReminderOption.AlwaysSend,
                topUpFailureMessage = null,
                maskedEmail = "*****@test.com"
            )
        )

        /**
         * Passes the flag unchanged to the list-level check and adds no logic of its own.
         */
        fun ActiveDetails.hasActiveSession(
            excludeMultiDayActiveTickets: Boolean = true
        ): Boolean = this.ticketList.hasActiveSession(excludeMultiDayActiveTickets)

        /**
         * This wrapper always uses the default flag of true, so callers of it cannot include
         * multi-day tickets.
         */
        @JvmName("hasActiveSessionOf") fun hasActiveSession(activeDetails: ActiveDetails): Boolean = activeDetails.hasActiveSession()

        /**
         * Tickets and vehicles that convert to null are silently dropped, so the result lists can
         * be shorter than the response lists. An empty response list gives an empty list.
         */
        fun GetValidTicketsAndMotoristsResponse.toActiveDetails(): ActiveDetails =
            ActiveDetails(
                ticketList = this.ticketList
                    .mapNotNull { it.toParkingSession() },
                balance = this.balance,
                vehicles = Rego.sortByPrimaryThenRego(
                    vehicleList = this.vehicleList
                        .mapNotNull { it.toRego(this.primaryVehicleId) }
                ),
                primaryVehicleId = this.primaryVehicleId,
                motoristId = this.motoristId,
                parkingReminderOption = this.smsReminderOption.ordinalToEnum(),
                drivingReminderOption = this.drivingReminderOption.ordinalToEnum(),
                topUpFailureMessage = this.topUpFailureMessage,
                maskedEmail = this.maskedEmail,
            )

        @JvmName("toActiveDetailsOf") fun toActiveDetails(response: GetValidTicketsAndMotoristsResponse): ActiveDetails = response.toActiveDetails()
    }
}
