/*
 * Declares the parking API calls as suspend functions that Retrofit turns into HTTP requests
 * against paths relative to the base URL. Each method returns a Response wrapper, so callers check
 * the status code and nullable body themselves. Where a parameter has a Kotlin default, the
 * default is sent as a normal query value when the caller leaves it out.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.service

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
import au.com.dalrobex.models.Ticket
import au.com.dalrobex.models.TicketCost
import au.com.dalrobex.models.Zone
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface AppService {
    @GET("V2/ParkingTag/Settings")
    suspend fun getSettings(): Response<GetSettingsResponse>

    /**
     * By default this asks for motorist details and unstoppable tickets but not suburbs. All three
     * flags go into the query string on every call.
     */
    @GET("V2/ParkingTag/tickets")
    suspend fun getValidTicketsAndMotorists(
        @Query("withMotoristDetails") withMotoristDetails: Boolean = true,
        @Query("withSuburbs") withSuburbs: Boolean = false,
        @Query("includeUnStoppableTickets") includeUnStoppableTickets: Boolean = true,
    ): Response<GetValidTicketsAndMotoristsResponse>

    /**
     * All six values are sent as query parameters. startDateTime is passed through as a string
     * with no formatting here, and durationInMinutes is a Long count of minutes.
     */
    @GET("V2/ParkingTag/tickets/GetTicketCost")
    suspend fun getTicketCost(
        @Query("phoneNumber") phoneNumber: String,
        @Query("zoneName") zoneName: String,
        @Query("licencePlate") licencePlate: String,
        @Query("stateOfRegistration") stateOfRegistration: String,
        @Query("startDateTime") startDateTime: String,
        @Query("durationInMinutes") durationInMinutes: Long,
    ): Response<TicketCost>

    @POST("V2/ParkingTag/Tickets")
    suspend fun createTicket(@Body createTicketParams: CreateTicketRequest): Response<Ticket>

    /**
     * Uses the same path as createTicket but as a GET. stopTicket defaults to true and is sent
     * together with the ticket id, the vehicle id and the reminder flag.
     */
    @GET("V2/ParkingTag/Tickets")
    suspend fun stopParkingTicket(
        @Query("ticketId") ticketId: Long,
        @Query("vehicleId") vehicleId: Int,
        @Query("drivingReminderNotified") drivingReminderNotified: Boolean,
        @Query("stopTicket") stopTicket: Boolean = true,
    ): Response<StopParkingTicketResponse>

    @POST("V2/ParkingTag/PromotionTickets")
    suspend fun addPromotion(@Body params: AddPromotionRequest): Response<AddPromotionResponse>

    /**
     * pageNumber and pageSize go into the query unchanged, and no bounds are checked here.
     */
    @GET("V2/ParkingTag/Transactions/GetTransactions")
    suspend fun getParkingTransactions(
        @Query("pageNumber") pageNumber: Int,
        @Query("pageSize") pageSize: Int,
    ): Response<GetParkingTransactionsResponse>

    /**
     * The path already carries returnType=PDF, and Retrofit appends id to that query. Streaming
     * leaves the ResponseBody unbuffered, so the caller must read and close it, and keep that work
     * off the main thread.
     */
    @GET("V2/ParkingTag/Transactions?&returnType=PDF")
    @Streaming
    suspend fun getTransactionInvoice(
        @Query("id") transactionId: String
    ): Response<ResponseBody>

    /**
     * A POST with no body: ticketId and reminderTime travel as query parameters. The reply is
     * typed as Any, so its content is not mapped to a model.
     */
    @POST("V2/ParkingTag/DrivingReminder")
    suspend fun addDrivingReminderNotification(
        @Query("ticketId") ticketId: Int,
        @Query("reminderTime") reminderTime: String
    ): Response<Any>

    /**
     * forMotoristId fills the {motoristId} path segment, and the vehicle choice is sent as the
     * JSON body of the PUT.
     */
    @PUT("V2/ParkingTag/Motorists/{motoristId}")
    suspend fun setPrimaryVehicle(
        @Path("motoristId") forMotoristId: Int,
        @Body params: SetPrimaryVehicleParams,
    ): Response<SetPrimaryVehicleResponse>

    /**
     * This shares its endpoint with getZoneByMeterId. The two differ only in whether the zoneName
     * key or the meterId key is sent.
     */
    @GET("V2/ParkingTag/ZonesV2/GetZone")
    suspend fun getZoneByName(
        @Query("zoneName") zoneName: String
    ): Response<Zone>

    @GET("V2/ParkingTag/ZonesV2/GetZone")
    suspend fun getZoneByMeterId(
        @Query("meterId") meterId: String
    ): Response<Zone>

    /**
     * lat and lng are nullable, and Retrofit omits a query parameter whose value is null. So the
     * search can run on the zone name alone, for example when no location is known.
     */
    @GET("ParkingLocator/ParkingMapV2/SearchZone")
    suspend fun searchNearbyZones(
        @Query("zoneName") zoneName: String,
        @Query("lat") lat: Double?,
        @Query("lng") lng: Double?,
    ): Response<GetMapParkingLocationsResponse>

    @POST("ParkingLocator/ParkingMapV2")
    suspend fun getMapParkingLocations(@Body param: GetMapParkingLocationsRequest)
    : Response<GetMapParkingLocationsResponse>

    @POST("V2/ParkingTag/Promotions/ValidatePromotion")
    suspend fun validatePromotion(@Body param: ValidatePromotionRequest): Response<ValidatePromotionResponse>
}
