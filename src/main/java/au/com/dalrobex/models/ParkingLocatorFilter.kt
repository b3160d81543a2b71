/*
 * Mutable parking search criteria whose defaults are null limits and every zone type switched on.
 */
package au.com.dalrobex.models

import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability

data class ParkingLocatorFilter(
    var minDuration : Int? = null,
    var maxCostPerHour : Int? = null,
    var publicParking : Boolean = true,
    var disabledParking : Boolean = true,
    var loadingZone : Boolean = true,
    var clearwayZone : Boolean = true,
    var availability: Availability? = null,
    var startTime: String? = null
    ) {
    /**
     * True only while every field still holds its constructor default; turning off loadingZone
     * alone makes it false.
     */
    fun isDefaultFilter(): Boolean =
        publicParking && disabledParking && loadingZone && clearwayZone &&
                minDuration == null && maxCostPerHour == null && availability == null &&
                startTime == null
}
