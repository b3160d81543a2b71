/*
 * Models the three outcomes of stopping a parking session: loading, success carrying the server's
 * StopParkingTicketResponse, or a StopParkingError.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.usecase

import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.StopParkingTicketResponse

sealed interface StopParkingState {
    data object Loading : StopParkingState
    data class Success(val response: StopParkingTicketResponse) : StopParkingState
    data class Error(val err: StopParkingError) : StopParkingState
}
