/*
 * Models one parking session and builds it from a ParkedVehicle record. The conversion fills a
 * missing zone, street or plate with an empty string and a missing vehicle id with 0. It also
 * fixes the state to "VIC", the per-hour cost to 0.0 and the max stay to 120, and parses the start
 * and end timestamps. Any exception during conversion yields null. The list helpers sort sessions
 * into active or expired by comparing endTime with the current time.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.model

import au.com.dalrobex.cleanarchitectureapp.core.DateUtils
import au.com.dalrobex.cleanarchitectureapp.core.Formatter
import au.com.dalrobex.models.ParkedVehicle

import com.google.android.gms.maps.model.LatLng

import java.util.Date
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TicketDisplayUtils

/**
 * Represents a parking session
 */
data class ParkingSession(
    val sessionId: Long,
    val zoneName: String,
    val streetName: String,
    val rego: Rego,
    val perHourCost: Double,
    val totalCost: Double,
    val startTime: Date,
    val endTime: Date,
    val duration: Int,
    val maxStay: Int,
    val coordinates: LatLng?,
    val isAllowStopParking: Boolean,
    val promotionsEligible: Boolean,
    val hasPromotions: Boolean,
){
    // A session lasting a full day (1440 minutes) or longer
    val isMultidayParking = duration >= TicketDisplayUtils.MINUTES_IN_DAY

    companion object{
        fun ParkedVehicle.toParkingSession() : ParkingSession? {
            return try{
                // Any failure inside this constructor call is caught below, including a null parse
                // result reaching !!, which throws. The caller then gets null instead of a partial
                // session.
                ParkingSession(
                    ticketId,
                    zone ?: "",
                    zoneDes ?: "",
                    Rego( numPlate ?: "", "VIC", vehicleId ?: 0),
                    0.0,
                    parkingCost,
                    DateUtils.toDate(Formatter.parse(startTime, "yyyy-MM-dd'T'HH:mm:ss")!!),
                    DateUtils.toDate(Formatter.parse(endTime, "yyyy-MM-dd'T'HH:mm:ss")!!),
                    duration,
                    120,
                    if (latitude != null && longitude != null) LatLng( latitude!!.toDouble(), longitude!!.toDouble()) else null,
                        isAllowStopParking,
                        promotionsEligible,
                    hasPromotions
                )
            }catch (e: Exception){
                null
            }

        }

        /**
         * True when some session ends after now. With excludeMultiDayActiveTickets true, the
         * default, the end must also fall on today, so a session ending tomorrow does not count.
         */
        fun List<ParkingSession>.hasActiveSession(excludeMultiDayActiveTickets : Boolean  = true) : Boolean{
            return if (isEmpty()) false else  any { parkingSession ->
                parkingSession.endTime.after(Date()) && (!excludeMultiDayActiveTickets
                        || android.text.format.DateUtils.isToday((parkingSession.endTime.time)))
            }
        }

        /**
         * An end time equal to now already counts as expired, because !after(now) includes
         * equality.
         */
        fun List<ParkingSession>.hasExpiredSession() : Boolean{
            return if (isEmpty()) false else  any { parkingSession ->
                !parkingSession.endTime.after(Date())
            }
        }

        /**
         * Plain-argument form of the extension above, given its own JVM name.
         */
        @JvmName("hasExpiredSessionOf") fun hasExpiredSession(sessions: List<ParkingSession>): Boolean = sessions.hasExpiredSession()
    }
}
