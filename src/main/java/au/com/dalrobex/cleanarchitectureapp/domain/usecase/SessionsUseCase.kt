/*
 * Serves the parking sessions feature. Transaction, invoice and promotion requests go straight to
 * AppRepository. Active sessions from ActiveDetailsUseCase are turned into UI models on the IO
 * dispatcher. Results from the repository's stop-parking call are mapped into StopParkingState
 * values. One SharedPreferences instance supplies both the driving-reminder flag sent with a stop
 * request and the support phone number used in stop-parking error text.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.usecase

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils

import au.com.dalrobex.ParkedListAdapter
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.DateUtils
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.AddPromotionRequest
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.AddPromotionResponse
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.GetParkingTransactionsResponse
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.ParkingSession
import au.com.dalrobex.cleanarchitectureapp.domain.repo.AppRepository
import au.com.dalrobex.cleanarchitectureapp.domain.utils.ParkingTimeUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.utils.ParkingSessionTimer
import au.com.dalrobex.helper.FileLoggingUtils

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class SessionsUseCase @Inject constructor(
    private val appRepository: AppRepository,
    private val activeDetailsUseCase: ActiveDetailsUseCase,
    private val prefs: SharedPreferences,
    @param:ApplicationContext private val context: Context
) {

    /**
     * Returns the repository's state unchanged. When callers omit pageSize, each page asks for 20
     * transactions.
     */
    suspend fun getParkingTransactions(pageNumber: Int, pageSize: Int = 20): AsyncState<GetParkingTransactionsResponse> {
        return appRepository.getParkingTransactions(pageNumber, pageSize)
    }

    /**
     * The repository's flow is returned as is, so invoice bytes arrive wrapped in AsyncState with
     * no further handling here.
     */
    fun getTransactionInvoice(transactionId: String): Flow<AsyncState<ByteArray>> {
        return appRepository.getTransactionInvoice(transactionId)
    }

    /**
     * The given scope is passed to every ParkingSessionTimer built for these sessions.
     * forceRefresh is passed through to ActiveDetailsUseCase unchanged.
     */
    fun getActiveSessions(scope: CoroutineScope, forceRefresh: Boolean = false): Flow<AsyncState<List<SessionInfoUIModel>>> {
        return flow {
            // The fetched state and the conversion lambda both go to AsyncState.transform.
            // Conversion runs inside the flow builder, so it happens on the IO dispatcher set
            // below.
            val response = AsyncState.transform(activeDetailsUseCase.getActiveParkingSessions(forceRefresh)) { activeSessions ->
                activeSessions.toUIModel(scope)
            }

            // Each collection does one fetch and emits exactly one state. Collecting again fetches
            // again.
            emit(response)
        }.flowOn(Dispatchers.IO)
    }

    fun stopParking(ticketId: Long, vehicleId: Int): Flow<StopParkingState> {

        // This runs when stopParking is called, not when the flow is collected. The flag therefore
        // reflects preferences at call time.
        val isDrivingReminderSent = ParkedListAdapter.checkIfDrivingReminderNotified(ticketId, prefs)

        return appRepository.stopParkingTicket(ticketId, vehicleId, isDrivingReminderSent)
            .map { response ->
                when (response) {
                    is AsyncState.Success -> {
                        // A broadcast is sent on every Success emission from the repository flow,
                        // not only on the first one.
                        context.sendBroadcast(Intent("au.com.dalrobex.AUTO_REFRESH_CAR_AUTO"))
                        FileLoggingUtils.writeDebugLog(
                            context,
                            "Getting Valid tickets - Stopped ticket Successfully"
                        )
                        StopParkingState.Success(response.value)
                    }

                    is AsyncState.Loading -> StopParkingState.Loading
                    is AsyncState.Offline -> StopParkingState.Error(StopParkingError.Offline)
                    is AsyncState.Error -> {
                        // TextUtils.isEmpty is true for both null and "". A missing serviceDetails
                        // or screenMessage therefore falls back to the string resource. In that
                        // resource, the stored SupportPhone is used, or SupportPhoneDefault when
                        // the key is absent.
                        val errorMessageDetail = if (TextUtils.isEmpty(response.serviceDetails?.screenMessage)) {
                            context.getString(
                                R.string.stop_parking_error_message,
                                prefs.getString("SupportPhone", context.getString(R.string.SupportPhoneDefault))
                            )
                        } else {
                            // Each ". " becomes ".\n", so the message splits into lines after each
                            // sentence. For example, "Payment failed. Try again." becomes "Payment
                            // failed.\nTry again."
                            response.serviceDetails?.screenMessage!!.replace(". ", ".\n")
                        }

                        StopParkingState.Error(StopParkingError.General(errorMessageDetail))
                    }

                    is AsyncState.Exception -> StopParkingState.Error(StopParkingError.Exception(response.e))

                }
            }
    }

    /**
     * The ticket id and promotion token are wrapped into an AddPromotionRequest, and the
     * repository's state is returned unchanged.
     */
    suspend fun addPromotion(ticketId: Long, promotionToken: String): AsyncState<AddPromotionResponse> {
        val request = AddPromotionRequest(
            ticketId,
            promotionToken
        )

        return appRepository.addPromotion(request)
    }

    // Sessions that fail to convert are skipped
    private fun List<ParkingSession>.toUIModel(scope: CoroutineScope): List<SessionInfoUIModel> {
        // mapNotNull drops the nulls produced by the catch block. The result can be shorter than
        // the input, or empty.
        return mapNotNull { session ->
            try {
                SessionInfoUIModel(
                    ticketId = session.sessionId,
                    vehicleId = session.rego.vehicleId,
                    zoneNumber = session.zoneName,
                    streetName = session.streetName,
                    startTimeText = session.startTime.let {
                        // isMultidayParking is passed along with the start time, so the start text
                        // depends on that flag.
                        ParkingTimeUtils.toStartTimeString(
                            it,
                            session.isMultidayParking
                        )
                    },
                    endTimeText = session.endTime.let { ParkingTimeUtils.toEndTimeString(it) },
                    currentCost = "$5.00",
                    vehicleNumberPlate = session.rego.rego,
                    costRate = "Cost: $2.50 per hour",
                    stayText = "Stay: Max 2 hours (Mon-Fri, 9am - 6pm)",
                    coordinates = session.coordinates,
                    allowStopParking = session.isAllowStopParking,
                    promotionsEligible = session.promotionsEligible,
                    hasPromotions = session.hasPromotions,
                    sessionsCircleTimer = ParkingSessionTimer(
                        startTime = DateUtils.toLocalDateTime(session.startTime),
                        endTime = DateUtils.toLocalDateTime(session.endTime),
                        coroutineScope = scope
                    )
                )
            } catch (e: Exception) {
                // Any Exception from ParkingTimeUtils, DateUtils or building the timer lands here.
                // A Throwable that is not an Exception, such as an Error, is not caught and still
                // propagates.
                null
            }
        }
    }
}
