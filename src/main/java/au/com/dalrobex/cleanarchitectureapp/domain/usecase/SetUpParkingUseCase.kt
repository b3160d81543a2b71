/*
 * Turns repository calls for starting a parking session into flows and results the caller can
 * render. Zone and active-details lookups are paired into one stream on the IO dispatcher, and
 * ticket cost requests get a clamped duration. Ticket creation maps each repository state to a
 * CreateTicketState, and on success it schedules reminders and clears cached active details.
 * Promotion validation and primary-vehicle updates pass straight through to the app repository.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.usecase

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.CreateTicketRequest
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.SetPrimaryVehicleParams
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.ValidatePromotionRequest
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.SetPrimaryVehicleResponse
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.ValidatePromotionResponse
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.ActiveDetails
import au.com.dalrobex.cleanarchitectureapp.domain.repo.ActiveDetailsRepository
import au.com.dalrobex.cleanarchitectureapp.domain.repo.AppRepository
import au.com.dalrobex.helper.Utils
import au.com.dalrobex.models.Zone

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.Date

import javax.inject.Inject

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Context is the application context, used for strings, reminder scheduling and the broadcast;
 * prefs supplies the support phone number put into error text.
 */
class SetUpParkingUseCase @Inject constructor(
    private val appRepository: AppRepository,
    private val activeDetailsRepository: ActiveDetailsRepository,
    @ApplicationContext private val context: Context,
    private val prefs: SharedPreferences,
) {

    suspend fun clearCachedActiveDetails() {
        activeDetailsRepository.clearCachedActiveDetails()
    }

    /**
     * Each pair holds the latest zone state with the single active-details result; combine waits
     * until both sources have emitted, so nothing is sent before the active-details call returns.
     */
    fun getZoneAndActiveDetails(
        zoneName: String?,
        meterId: String?,
        forceUpdateActiveDetails: Boolean = false,
    ): Flow<Pair<AsyncState<Zone>, AsyncState<ActiveDetails>>> {
        return combine(
            appRepository
                .getZoneDetails(
                    zoneName = zoneName,
                    meterId = meterId,
                ),
            flow {
                // Runs on the IO dispatcher because of flowOn below, and emits exactly once, so
                // later pairs reuse this value while zone states keep arriving.
                emit(activeDetailsRepository.getActiveDetails(forceUpdateActiveDetails))
            }
        ) { zoneDetails, activeDetails ->
            Pair(zoneDetails, activeDetails)
        }
            .flowOn(Dispatchers.IO)
    }

    /**
     * The duration is raised to at least one minute before the repository call, so 0 or -5 becomes
     * 1 while 30 stays 30; a null start is passed on as is.
     */
    fun getTicketCost(
        zoneName: String,
        licencePlate: String,
        stateOfRegistration: String,
        startDateTime: Date?,
        durationInMinutes: Long,
    ) = appRepository
        .getTicketCost(
            zoneName = zoneName,
            licencePlate = licencePlate,
            stateOfRegistration = stateOfRegistration,
            startDateTime = startDateTime,
            durationInMinutes = max(1L, durationInMinutes),
        )

    fun createTicket(body: CreateTicketRequest): Flow<CreateTicketState> {
        return appRepository
            .createTicket(body)
            .map {
                // Built on every emission, including Loading; the fallback text embeds the
                // SupportPhone preference, or the default phone string when that key is absent.
                val msg = context.getString(
                    R.string.error_start_parking_msg,
                    prefs
                        .getString(
                            "SupportPhone",
                            context.getString(R.string.SupportPhoneDefault)
                        )
                )
                // There is no else branch, so this when expression compiles only while its
                // branches cover every AsyncState subtype.
                when (it) {
                    is AsyncState.Success -> {
                        val parkingTicket = it.value
                        // Reminders are scheduled from the ticket's scheduleReminders before the
                        // success state is emitted.
                        Utils.scheduleTicketNotifications(
                            context,
                            parkingTicket.scheduleReminders
                        )
                        context.sendBroadcast(Intent("au.com.dalrobex.AUTO_REFRESH_CAR_AUTO"))
                        // Cached active details are cleared only here, after a successful ticket;
                        // error, exception and offline states leave them untouched.
                        activeDetailsRepository.clearCachedActiveDetails()
                        CreateTicketState.Success(parkingTicket)
                    }
                    is AsyncState.Loading -> CreateTicketState.Loading
                    is AsyncState.Error -> {
                        val serviceDetails = it.serviceDetails
                        // The server screen message is preferred for the general case; the fixed
                        // support text is used only when no service details came back.
                        val errorMsg = serviceDetails?.screenMessage ?: msg
                        when {
                            // Needs details present, a non-empty message containing the
                            // missing-argument phrase, and code 140010; code 140010 with any other
                            // message falls to the general branch and shows that message.
                            serviceDetails != null
                                    && !TextUtils.isEmpty(serviceDetails.screenMessage)
                                    && serviceDetails.screenMessage.contains("Parking Failed Missing argument")
                                    && serviceDetails.serviceCode == 140010 ->
                                CreateTicketState.Error(
                                    CreateTicketError.UpdateCardDetails(
                                        msg = String.format(
                                            context.getString(R.string.setup_paymentdetails),
                                            context.getString(R.string.app_name),
                                            context.getString(R.string.setup_paymentdetails_purpose_parking)
                                        )
                                    )
                                )
                            // An empty message uses the existing-session string; otherwise each ".
                            // " becomes a line break, so "Ticket active. Try later" shows on two
                            // lines. Exceptions get the support text, and Offline its own error.
                            serviceDetails != null && serviceDetails.serviceCode == 140100 ->
                                CreateTicketState.Error(
                                    CreateTicketError.TicketRecentlyStarted(
                                        msg = if (TextUtils.isEmpty(serviceDetails.screenMessage))
                                            context.getString(R.string.alert_ticket_existing_session_message)
                                        else
                                            serviceDetails
                                                .screenMessage
                                                .replace(". ", ".\n")
                                    )
                                )
                            else -> CreateTicketState.Error(CreateTicketError.General(msg = errorMsg))
                        }
                    }
                    is AsyncState.Exception -> CreateTicketState.Error(
                        CreateTicketError.General(msg = msg)
                    )
                    is AsyncState.Offline -> CreateTicketState.Error(CreateTicketError.Offline)
                }
            }
    }

    /**
     * Wraps the arguments in a ValidatePromotionRequest and returns the repository's state
     * unchanged; unlike ticket cost, the duration is not clamped.
     */
    suspend fun validatePromotion(
        zoneId: Int,
        promotionTokens: List<String>,
        duration: Int,
    ): AsyncState<ValidatePromotionResponse> {
        return appRepository.validatePromotion(
            body = ValidatePromotionRequest(
                promotionTokenList = promotionTokens,
                zoneId = zoneId,
                duration = duration,
            ),
        )
    }

    /**
     * Plain delegation; the caller handles any failure by inspecting the returned AsyncState.
     */
    suspend fun setPrimaryVehicle(
        forMotoristId: Int,
        params: SetPrimaryVehicleParams,
    ): AsyncState<SetPrimaryVehicleResponse> {
        return appRepository.setPrimaryVehicle(
            forMotoristId = forMotoristId,
            params = params,
        )
    }
}
