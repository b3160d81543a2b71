/*
 * Declares the parking backend contract in two calling styles: suspend functions that return one
 * AsyncState result, and Flow functions that emit AsyncState values for callers to collect.
 * Callers await the suspend methods directly and react to each state the Flow methods emit.
 * Request and response types come from the network model package, so this domain interface is
 * bound to those wire shapes.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.repo

import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.AddPromotionRequest
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.CreateTicketRequest
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.GetMapParkingLocationsRequest
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.SetPrimaryVehicleParams
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.ValidatePromotionRequest
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.AddPromotionResponse
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.GetMapParkingLocationsResponse
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.GetParkingTransactionsResponse
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.GetSettingsResponse
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.GetValidTicketsAndMotoristsResponse
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.SetPrimaryVehicleResponse
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.StopParkingTicketResponse
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.ValidatePromotionResponse
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.models.Ticket
import au.com.dalrobex.models.TicketCost
import au.com.dalrobex.models.Zone
import kotlinx.coroutines.flow.Flow
import java.util.Date

interface AppRepository {
    /**
     * Paged fetch. pageSize defaults to 20, so a call passing only pageNumber 3 asks for page 3
     * with 20 items per page.
     */
    suspend fun getParkingTransactions(pageNumber: Int, pageSize: Int = 20): AsyncState<GetParkingTransactionsResponse>
    fun getSettings(): Flow<AsyncState<GetSettingsResponse>>
    /**
     * Both identifiers are nullable and the signature does not say which one must be given, so
     * each implementation decides how to handle a missing one.
     */
    fun getZoneDetails(zoneName: String?, meterId: String?): Flow<AsyncState<Zone>>
    /**
     * startDateTime may be null, but the duration is always required as whole minutes, for example
     * 90 for an hour and a half.
     */
    fun getTicketCost(zoneName: String, licencePlate: String, stateOfRegistration: String, startDateTime: Date?, durationInMinutes: Long): Flow<AsyncState<TicketCost>>
    fun stopParkingTicket(ticketId: Long, vehicleId: Int, drivingReminderNotified: Boolean): Flow<AsyncState<StopParkingTicketResponse>>
    fun createTicket(body: CreateTicketRequest): Flow<AsyncState<Ticket>>
    fun getValidTicketsAndMotorists(): Flow<AsyncState<GetValidTicketsAndMotoristsResponse>>
    /**
     * Emits the invoice as raw bytes rather than a parsed model, so the caller has to decode or
     * store them.
     */
    fun getTransactionInvoice(transactionId: String): Flow<AsyncState<ByteArray>>
    fun getMapParkingLocations(body: GetMapParkingLocationsRequest): Flow<AsyncState<GetMapParkingLocationsResponse>>
    /**
     * The coordinates default to null, so a caller may search by zone name alone.
     */
    suspend fun searchNearbyZones(zoneName: String, lat: Double? = null, lng: Double? = null): AsyncState<GetMapParkingLocationsResponse>
    suspend fun setPrimaryVehicle(forMotoristId: Int, params: SetPrimaryVehicleParams): AsyncState<SetPrimaryVehicleResponse>

    /**
     * Validating and adding a promotion are separate calls with separate request types. Nothing
     * here forces validatePromotion to run before addPromotion.
     */
    suspend fun validatePromotion(body: ValidatePromotionRequest): AsyncState<ValidatePromotionResponse>
    suspend fun addPromotion(body: AddPromotionRequest): AsyncState<AddPromotionResponse>
}
