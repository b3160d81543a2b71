/*
 * Wraps each AppService call either in toFlowAsyncState, returning a Flow of AsyncState, or in
 * toAsyncState, a suspend call with one result. Most methods pass the call straight through. Zone
 * lookup adds the distance from the device's last known location. Ticket cost normalises and
 * URL-encodes the start time and adds the stored phone number. Settings copies selected values
 * into SharedPreferences, and invoices are turned into raw bytes.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.repo

import android.content.Context
import android.content.SharedPreferences

import au.com.dalrobex.cleanarchitectureapp.core.Formatter
import au.com.dalrobex.cleanarchitectureapp.core.LocationUtils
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
import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AppService
import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorage
import au.com.dalrobex.cleanarchitectureapp.data.network.api.util.toAsyncState
import au.com.dalrobex.cleanarchitectureapp.data.network.api.util.toFlowAsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.onSuccess
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.transform
import au.com.dalrobex.cleanarchitectureapp.domain.repo.AppRepository
import au.com.dalrobex.models.Ticket
import au.com.dalrobex.models.TicketCost
import au.com.dalrobex.models.Zone

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AppRepositoryImpl @Inject constructor(
    val api: AppService,
    private val storage: AuthStorage,
    private val prefs: SharedPreferences,
    @ApplicationContext val context: Context
) : AppRepository {
    /**
     * Created once from the injected context and reused by every getZoneDetails call to look up
     * the last known location.
     */
    private val locationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    // Zones / Map
    override fun getZoneDetails(zoneName: String?, meterId: String?): Flow<AsyncState<Zone>> {
        (zoneName.isNullOrEmpty() && meterId.isNullOrEmpty()).let { if (it) throw Exception("Either zoneName or meterId must be provided.") }
        // The guard above throws at call time, before any Flow exists, so a missing pair of keys
        // reaches the caller as an exception rather than as an error state.
        return toFlowAsyncState {
            // zoneName wins whenever it is non-empty; for example zoneName "" with meterId "M1"
            // calls getZoneByMeterId("M1"). The !! relies on the guard, which leaves meterId
            // non-empty whenever zoneName is empty.
            if(zoneName.isNullOrEmpty())
                api.getZoneByMeterId(meterId!!)
            else
                api.getZoneByName(zoneName)
        }.map {
            // Only Success is rewritten; every other state is emitted unchanged.
            when(it) {
                is AsyncState.Success -> {
                    val zoneDetails = it.value
                    // A zone for which getMedianPoint yields null is emitted without a distance.
                    val zoneMedianPoint = Zone.getMedianPoint(zoneDetails)
                    if(zoneMedianPoint == null)
                        AsyncState.Success(zoneDetails)
                    else {
                        // Attach the distance from the user's last known location, when available
                        LocationUtils.getLastLocation(context, locationClient).let { userLatLng ->
                            if(userLatLng == null)
                                // No known user location leaves the zone as the API returned it.
                                AsyncState.Success(zoneDetails)
                            else {
                                // copy keeps every other field and only sets distance, measured
                                // from the zone's median point to the user.
                                val distance = LocationUtils.distanceBetween(zoneMedianPoint, userLatLng)
                                AsyncState.Success(zoneDetails.copy(distance = distance))
                            }
                        }
                    }
                }
                else -> it
            }
        }
    }
    // End Zones / Map

    // Tickets
    override fun getValidTicketsAndMotorists(): Flow<AsyncState<GetValidTicketsAndMotoristsResponse>> {
        return toFlowAsyncState {
            api.getValidTicketsAndMotorists()
        }
    }

    override fun getTicketCost(
        zoneName: String,
        licencePlate: String,
        stateOfRegistration: String,
        startDateTime: Date?,
        durationInMinutes: Long
    ): Flow<AsyncState<TicketCost>> {
        // The start time is fixed when getTicketCost is called, not when the Flow is collected. A
        // null start means now. Seconds and milliseconds are zeroed, so 10:15:42.318 becomes
        // 10:15:00.000.
        val startC = Calendar.getInstance()
        startC.time = startDateTime ?: Date()
        startC.set(Calendar.SECOND, 0)
        startC.set(Calendar.MILLISECOND, 0)
        return toFlowAsyncState {
            // Runs on collection. If storage holds no phone number, an empty string is passed on
            // instead of null.
            val phoneNumber = storage.getPhoneNumber() ?: ""
            val startDateTimeString: String =try {
                // Formats the start as a UTC string with milliseconds and URL-encodes it as UTF-8.
                // If that encoding is reported unsupported, the unencoded string is sent instead.
                URLEncoder.encode(Formatter.toUTCDateWithMillisString(startC.time), "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                Formatter.toUTCDateWithMillisString(startC.time)
            }
            api.getTicketCost(phoneNumber, zoneName, licencePlate, stateOfRegistration, startDateTimeString, durationInMinutes)
        }
    }

    override fun createTicket(body: CreateTicketRequest): Flow<AsyncState<Ticket>> {
        return toFlowAsyncState {
            api.createTicket(body)
        }
    }

    override fun stopParkingTicket(ticketId: Long, vehicleId: Int, drivingReminderNotified: Boolean): Flow<AsyncState<StopParkingTicketResponse>> {
        return toFlowAsyncState {
            api.stopParkingTicket(ticketId, vehicleId, drivingReminderNotified)
        }
    }

    override fun getMapParkingLocations(body: GetMapParkingLocationsRequest): Flow<AsyncState<GetMapParkingLocationsResponse>> {
        return toFlowAsyncState {
            api.getMapParkingLocations(body)
        }
    }

    /**
     * The API result is emitted as usual; on success, settings are also written to preferences as
     * a side effect.
     */
    override fun getSettings(): Flow<AsyncState<GetSettingsResponse>> {
        return toFlowAsyncState {
            // Only the eleven names listed below are stored, each under its own name as a string;
            // any other setting in the list is ignored.
            api.getSettings()
        }.onSuccess { response ->
            // Persist the known settings to preferences
            response.settingList.forEach { setting ->
                when(setting.name) {
                    "TermsAndConditionsURL",
                    "SupportEmail",
                    "SupportPhone",
                    "MinSupportAppVersion",
                    "AllowNominationOfAutoPaymentForVehicles",
                    "AndroidWebviewCustomAgent",
                    "FeeGuideURL",
                    "PermitHelpURL",
                    "AboutURL",
                    "PrivacyPolicyURL",
                    "FAQURL" -> prefs.edit().apply {
                        // The inner apply is Kotlin's scope function on the editor. The outer
                        // apply() is the editor's, which writes asynchronously, so each matching
                        // setting gets its own edit.
                        putString(setting.name, setting.value)
                    }.apply()
                }
            }
        }
    }

    /**
     * Suspend variant: returns one AsyncState for the requested page instead of a Flow, with
     * paging values forwarded unchanged.
     */
    override suspend fun getParkingTransactions(pageNumber: Int, pageSize: Int): AsyncState<GetParkingTransactionsResponse> {
        return toAsyncState { api.getParkingTransactions(pageNumber, pageSize) }
    }

    override fun getTransactionInvoice(transactionId: String): Flow<AsyncState<ByteArray>> {
        // The body is read into a ByteArray through bytes() only when the state is Success; other
        // states keep their content.
        return toFlowAsyncState {
            api.getTransactionInvoice(transactionId)
        }.map { asyncState -> asyncState.transform { it.bytes() } }
    }

    /**
     * lat and lng may be null and are forwarded as given.
     */
    override suspend fun searchNearbyZones(zoneName: String, lat: Double?, lng: Double?): AsyncState<GetMapParkingLocationsResponse> {
        return toAsyncState {
            api.searchNearbyZones(zoneName, lat, lng)
        }
    }

    /**
     * One-shot call; the request body is forwarded untouched.
     */
    override suspend fun validatePromotion(body: ValidatePromotionRequest): AsyncState<ValidatePromotionResponse> {
        return toAsyncState { api.validatePromotion(body) }
    }

    /**
     * One-shot call; the request body is forwarded untouched.
     */
    override suspend fun addPromotion(body: AddPromotionRequest): AsyncState<AddPromotionResponse> {
        return toAsyncState { api.addPromotion(body) }
    }

    override suspend fun setPrimaryVehicle(
        forMotoristId: Int,
        params: SetPrimaryVehicleParams
    ): AsyncState<SetPrimaryVehicleResponse> {
        // The motorist id and params go to the API as given; failures come back inside the
        // returned AsyncState.
        return toAsyncState { api.setPrimaryVehicle(forMotoristId, params) }
    }
}
