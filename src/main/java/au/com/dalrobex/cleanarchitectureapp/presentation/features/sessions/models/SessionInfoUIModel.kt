/*
 * Holds the display-ready data for one parking session card: pre-formatted texts, the plate,
 * optional map coordinates, action flags, and a ParkingSessionTimer built from a start time, an
 * end time and a coroutine scope. The promotion-scan flag is derived once from two of the flags
 * when an instance is built. The companion object builds a sample list of sessions that all share
 * one caller-supplied scope, with each timer starting now and ending one to five hours later.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models

import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.utils.ParkingSessionTimer

import com.google.android.gms.maps.model.LatLng

import java.time.LocalDateTime

import kotlinx.coroutines.CoroutineScope

/**
 * Only startTimeText has a default (null), and coordinates is the only other nullable field.
 * Because this is a data class, equals, hashCode, toString and componentN cover the constructor
 * parameters only. A copy() goes back through the constructor, so derived body properties are
 * recomputed from the copied flags.
 */
data class SessionInfoUIModel(
    val ticketId: Long,
    val vehicleId: Int,
    val zoneNumber: String,
    val streetName: String,
    val startTimeText: String? = null,
    val endTimeText: String,
    val currentCost: String,
    val vehicleNumberPlate: String,
    val costRate: String,
    val stayText: String,
    val coordinates: LatLng?,
    val allowStopParking: Boolean,
    val promotionsEligible: Boolean,
    val hasPromotions: Boolean,
    val sessionsCircleTimer: ParkingSessionTimer
) {
    /**
     * Set once at construction and not a constructor parameter, so it is left out of equality and
     * copy arguments. hasPromotions has no effect on it. For example, eligible = true with
     * allowStopParking = false gives false, as in the last two sample entries.
     */
    val showScanPromotion: Boolean = promotionsEligible && allowStopParking

    /**
     * Holds only the sample-data factory; it keeps no shared state between calls.
     */
    companion object {
        /**
         * Builds a new list of five entries, and new timers, on every call, all bound to the given
         * scope. Each timer reads LocalDateTime.now() twice, so its end is 1 to 5 hours after an
         * instant slightly later than its start. Every entry has ticketId 0L and vehicleId 1, so
         * those fields do not tell entries apart. The last three entries share zone 12345670 and
         * plate ABC125. The second and fifth have null coordinates, and the last two disallow
         * stopping.
         */
        fun getMockListWithScope(scope: CoroutineScope) = listOf(
            SessionInfoUIModel(
                ticketId = 0L,
                vehicleId = 1,
                zoneNumber = "12345678",
                streetName = "York Street",
                endTimeText = "Ends Today, 11:11am",
                currentCost = "$5.00",
                vehicleNumberPlate = "ABC123",
                costRate = "Cost: $2.50 per hour",
                stayText = "Stay: Max 2 hours (Mon-Fri, 9am - 6pm)",
                coordinates = LatLng(-37.8209964829508, 144.946204425084),
                allowStopParking = true,
                promotionsEligible = true,
                hasPromotions = false,
                sessionsCircleTimer = ParkingSessionTimer(
                    LocalDateTime.now(),
                    LocalDateTime.now().plusHours(1),
                    scope,
                )
            ),
            SessionInfoUIModel(
                ticketId = 0L,
                vehicleId = 1,
                zoneNumber = "12345679",
                streetName = "York Street",
                endTimeText = "Ends Today, 11:11am",
                currentCost = "$5.00",
                vehicleNumberPlate = "ABC124",
                costRate = "Cost: $2.50 per hour",
                stayText = "Stay: Max 2 hours (Mon-Fri, 9am - 6pm)",
                coordinates = null,
                allowStopParking = true,
                promotionsEligible = true,
                hasPromotions = false,
                sessionsCircleTimer = ParkingSessionTimer(
                    LocalDateTime.now(),
                    LocalDateTime.now().plusHours(2),
                    scope,
                )
            ),
            SessionInfoUIModel(
                ticketId = 0L,
                vehicleId = 1,
                zoneNumber = "12345670",
                streetName = "York Street",
                endTimeText = "Ends Today, 11:11am",
                currentCost = "$5.00",
                vehicleNumberPlate = "ABC125",
                costRate = "Cost: $2.50 per hour",
                stayText = "Stay: Max 2 hours (Mon-Fri, 9am - 6pm)",
                coordinates = LatLng(-37.8209964829508, 144.946204425084),
                allowStopParking = true,
                promotionsEligible = true,
                hasPromotions = false,
                sessionsCircleTimer = ParkingSessionTimer(
                    LocalDateTime.now(),
                    LocalDateTime.now().plusHours(3),
                    scope,
                )
            ),
            SessionInfoUIModel(
                ticketId = 0L,
                vehicleId = 1,
                zoneNumber = "12345670",
                streetName = "York Street",
                endTimeText = "Ends Today, 11:11am",
                currentCost = "$5.00",
                vehicleNumberPlate = "ABC125",
                costRate = "Cost: $2.50 per hour",
                stayText = "Stay: Max 2 hours (Mon-Fri, 9am - 6pm)",
                coordinates = LatLng(-37.8209964829508, 144.946204425084),
                allowStopParking = false,
                promotionsEligible = true,
                hasPromotions = false,
                sessionsCircleTimer = ParkingSessionTimer(
                    LocalDateTime.now(),
                    LocalDateTime.now().plusHours(4),
                    scope,
                )
            ),
            SessionInfoUIModel(
                ticketId = 0L,
                vehicleId = 1,
                zoneNumber = "12345670",
                streetName = "York Street",
                endTimeText = "Ends Today, 11:11am",
                currentCost = "$5.00",
                vehicleNumberPlate = "ABC125",
                costRate = "Cost: $2.50 per hour",
                stayText = "Stay: Max 2 hours (Mon-Fri, 9am - 6pm)",
                coordinates = null,
                allowStopParking = false,
                promotionsEligible = true,
                hasPromotions = false,
                sessionsCircleTimer = ParkingSessionTimer(
                    LocalDateTime.now(),
                    LocalDateTime.now().plusHours(5),
                    scope,
                )
            ),
        )
    }
}
