/*
 * Picks a map grouping level from a distance and derives a search radius from the map's visible
 * area. getSearchRadiusMeters measures from the centre of the visible bounds to their north-east
 * corner, which is half the diagonal, then pads it by 1.5 with a 500 m floor. getGrouping sorts a
 * distance into bands at 500, 2000 and 10000. Gson names carry a _LEVEL suffix.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.model

import android.location.Location

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

enum class GroupingLevel {

    @SerializedName("DETAILED_LEVEL")
    DETAILED,

    @SerializedName("STREET_LEVEL")
    STREET,

    @SerializedName("SUBURB_LEVEL")
    SUBURB,

    @SerializedName("CLIENT_LEVEL")
    CLIENT;

    companion object {
        private const val CONST_ADDITIONAL_DISTANCE_PERCENTAGE = 1.5f
        private const val CONST_LOCATION_DETAILED_GROUPING = 500
        private const val CONST_LOCATION_STREET_GROUPING = 2000
        private const val CONST_LOCATION_SUBURB_GROUPING = 10000
        private const val CONST_MIN_DISTANCE = CONST_LOCATION_DETAILED_GROUPING

        /**
         * Each bound is inclusive, so 500 gives DETAILED, 501 gives STREET, and 10001 gives
         * CLIENT.
         */
        fun getGrouping(distance: Double): GroupingLevel {
            return when {
                distance <= CONST_LOCATION_DETAILED_GROUPING -> DETAILED
                distance <= CONST_LOCATION_STREET_GROUPING -> STREET
                distance <= CONST_LOCATION_SUBURB_GROUPING -> SUBURB
                else -> CLIENT
            }
        }

        fun getSearchRadiusMeters(map: GoogleMap): Int {
            val visibleRegion = map.projection.visibleRegion
            val screenDiag = getDistance(
                visibleRegion.latLngBounds.center,
                visibleRegion.latLngBounds.northeast
            )
            // For example, 1000 m gives 1500, 500 gives 750, and 400 gives the unpadded floor of
            // 500.
            return when (screenDiag >= CONST_MIN_DISTANCE) {
                true -> (screenDiag * CONST_ADDITIONAL_DISTANCE_PERCENTAGE).toInt()
                false -> CONST_MIN_DISTANCE
            }
        }

        /**
         * Location.distanceBetween writes the distance in metres into result[0], and toInt then
         * drops the fraction.
         */
        private fun getDistance(centerPoint: LatLng, endPoint: LatLng): Int {
            val result = FloatArray(1)
            Location.distanceBetween(
                centerPoint.latitude,
                centerPoint.longitude,
                endPoint.latitude,
                endPoint.longitude,
                result)
            return result[0].toInt()
        }
    }
}
