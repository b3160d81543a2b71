/*
 * Keeps the active-tickets result in memory behind a mutex and refetches it from the service when
 * forced, after five minutes, when the stored result is not a success, or when ParkingSession
 * reports an expired session. A refresh collects the fetched flow in a launched child coroutine
 * and stores each emission with a timestamp, and the cached value is read only after withContext
 * has waited for that child. Each successful fetch first stores the masked email and starts or
 * stops driving tracking, depending on whether any ticket has a driving reminder. It then re-sends
 * the driving-reminder call for tickets that prefs mark as failed and not yet succeeded, and
 * refreshes ticket expiry notifications, before the response is mapped to ActiveDetails.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.repo

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.core.content.edit
import au.com.dalrobex.BuildConfig
import au.com.dalrobex.DrivingActivityRecognition
import au.com.dalrobex.PTApplication
import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AppService
import au.com.dalrobex.cleanarchitectureapp.data.network.api.util.toFlowAsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.onFailure
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.onSuccess
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.transform
import au.com.dalrobex.cleanarchitectureapp.domain.model.ActiveDetails
import au.com.dalrobex.cleanarchitectureapp.domain.model.ParkingSession
import au.com.dalrobex.cleanarchitectureapp.domain.repo.ActiveDetailsRepository
import au.com.dalrobex.helper.FileLoggingUtils
import au.com.dalrobex.helper.Utils
import au.com.dalrobex.models.ParkedVehicle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray

class ActiveDetailsRepositoryImpl @Inject constructor(
    private val api: AppService,
    @ApplicationContext private val context: Context,
    private val prefs: SharedPreferences
) : ActiveDetailsRepository {

    /**
     * Guards both activeDetails and activeDetailsLastRequest, so the value and its timestamp are
     * always written and checked together.
     */
    private val activeDetailsMutex = Mutex()
    private var activeDetails: AsyncState<ActiveDetails>? = null
    private var activeDetailsLastRequest: Date? = null

    override suspend fun getActiveDetails(forceRefresh: Boolean): AsyncState<ActiveDetails> {
        if (forceRefresh || shouldRefresh()) {
            // withContext returns only after the launched child finishes, so the flow is collected
            // to completion before the cache is read below.
            withContext(Dispatchers.Default) {
                launch {
                    getValidTicketsAndMotorists().collectLatest { data ->
                        activeDetailsMutex.withLock {
                            // Each emission replaces the cache, so the last state the flow emits
                            // is what callers get.
                            activeDetails = data
                            activeDetailsLastRequest = Date()
                        }
                    }
                }
            }
        }
        // A null cache makes shouldRefresh true, so the branch above has stored the flow's
        // emissions before this read.
        return activeDetailsMutex.withLock {
            activeDetails!!
        }
    }

    /**
     * Nulling both fields makes the next getActiveDetails call take the refresh path.
     */
    override suspend fun clearCachedActiveDetails() {
        withContext(Dispatchers.Default) {
            activeDetailsMutex.withLock {
                activeDetails = null
                activeDetailsLastRequest = null
            }
        }
    }

    private suspend fun shouldRefresh(): Boolean {
        return activeDetailsMutex.withLock {
            val isNull = activeDetailsLastRequest == null || activeDetails == null
            if (isNull) return@withLock true
            // The comparison uses >=, so a request exactly 300000 ms old (five minutes) is stale,
            // while one 299999 ms old is not.
            val isStale = System.currentTimeMillis().minus(activeDetailsLastRequest!!.time) >=
                    TimeUnit.MINUTES.toMillis(MEMORY_CACHE_TIMEOUT_MINUTES)
            if (isStale) return@withLock true
            // Anything other than a successful result is always refreshed
            val isExpired =
                if (activeDetails is AsyncState.Success<ActiveDetails>) ParkingSession.hasExpiredSession(
                    (activeDetails as AsyncState.Success<ActiveDetails>).value.ticketList
                ) else true
            return@withLock isExpired
        }
    }

    /**
     * Will retrieve a list of all active tickets.
     */
    private fun getValidTicketsAndMotorists(): Flow<AsyncState<ActiveDetails>> {

        // The onSuccess side effects work on the raw response, before map turns it into
        // ActiveDetails.
        return toFlowAsyncState {
            api.getValidTicketsAndMotorists()
        }.onSuccess {
            it.maskedEmail?.let { email ->
                prefs.edit {
                    putString("masked_email_key", email)
                }
            }
            // One ticket with drivingReminder set is enough to start tracking, and none stops it.
            var isRegisterTicketId = false
            it.ticketList.forEach { parkedVehicle ->
                if (parkedVehicle.drivingReminder) {
                    isRegisterTicketId = true
                    // This is a suspend call inside forEach, so each ticket's check finishes
                    // before the next ticket is processed.
                    validateFailedDrivingReminderAPI(parkedVehicle.ticketId.toInt())
                }
            }
            if (isRegisterTicketId) {
                DrivingActivityRecognition.startTrackingVehicle(context)
            } else {
                FileLoggingUtils.writeDebugLog(
                    context,
                    "Stopping driving reminder - No ticket with DR"
                )
                DrivingActivityRecognition.stopTrackingVehicleTransition(context)
            }

            // update ticket expiry notifications
            Utils.updateTicketExpiryNotifications(context, it.ticketList.toJSONArray())
        }.map {
            it.transform { ActiveDetails.toActiveDetails(it) }
        }
    }

    /**
     * Gson serializes the list and org.json parses the result. Any exception yields an empty
     * array, so notifications are then updated as if there were no tickets.
     */
    private fun List<ParkedVehicle>.toJSONArray(): JSONArray {
        return try {
            JSONArray(Gson().toJson(this, object : TypeToken<List<ParkedVehicle>>() {}.type))
        } catch (e: Exception) {
            JSONArray()
        }
    }

    private suspend fun validateFailedDrivingReminderAPI(drivingReminderTrackingTicketId: Int) {
        withContext(Dispatchers.IO) {
            try {
                // The key is the ticket id followed by the literal "153", so ticket 42 gives
                // "42153".
                val yourTicketId = "${drivingReminderTrackingTicketId}153"
                val failureTicketId = prefs.getString("firebaseTicketIdFailure", "")
                val successTicketId = prefs.getString("firebaseTicketIdSuccess", "")

                // The call is sent only when the stored failure key equals this key and the
                // success key does not. For example, failure "42153" with success "" sends it, but
                // once success is "42153", later fetches skip it.
                if (failureTicketId != yourTicketId || successTicketId == yourTicketId) return@withContext

                // The timestamp uses the device's default time zone and locale.
                val currentDateTime = Calendar.getInstance().time
                val dateFormat =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val reminderDateTime = dateFormat.format(currentDateTime)

                // collect() drives the flow; without it no request is made, and it suspends until
                // the flow completes.
                addDrivingReminderNotification(drivingReminderTrackingTicketId, reminderDateTime)
                    .onSuccess {
                        try {
                            FileLoggingUtils.writeDebugLog(context, "api success")

                            val data = Bundle()
                            data.putString("value", "android")

                            (context.applicationContext as PTApplication).getFirebaseAnalytics()
                                .logEvent("driving_reminder_api_success", data)

                            prefs.edit {
                                // Storing the key as the success key makes the check above skip
                                // this ticket on later fetches.
                                putString("firebaseTicketIdSuccess", yourTicketId)
                            }
                        } catch (e: Throwable) {
                            // Errors are only swallowed in release builds
                            if (!BuildConfig.BUILD_TYPE.equals("release", ignoreCase = true)) throw e
                        }
                    }
                    .onFailure {
                        FileLoggingUtils.writeDebugLog(context, "api failure")
                    }.collect()
            } catch (e: Throwable) {
                // Errors are only swallowed in release builds
                if (!BuildConfig.BUILD_TYPE.equals("release", ignoreCase = true)) throw e
            }
        }
    }

    suspend fun addDrivingReminderNotification(
        ticketId: Int,
        reminderDateTime: String
    ): Flow<AsyncState<*>> {

        return toFlowAsyncState {
            api.addDrivingReminderNotification(
                ticketId,
                try {
                    // Encoding turns the space into "+" and each colon into "%3A". If UTF-8 is
                    // reported as unsupported, the raw string is sent.
                    URLEncoder.encode(reminderDateTime, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    reminderDateTime
                }
            )
        }
    }

    companion object {
        /**
         * shouldRefresh compares the age of the last request against this value.
         */
        const val MEMORY_CACHE_TIMEOUT_MINUTES = 5L
    }

}
