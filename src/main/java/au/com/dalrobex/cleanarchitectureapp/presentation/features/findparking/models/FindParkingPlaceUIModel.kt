/*
 * Turns Places API results into display rows for the find-parking list. The companion's toUiModel
 * drops incomplete places and labels each distance from the current location in metres or
 * kilometres, and getPartiallyBoldDisplayPlaceName marks the typed prefix of a name in bold
 * Markdown.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models

import androidx.compose.runtime.Stable
import au.com.dalrobex.PTApplication
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.LocationUtils
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place

@Stable
data class FindParkingPlaceUIModel(
    val name: String,
    val address: String,
    val distance: String,
    val coords: LatLng
) {

    val addressPlusDistanceDisplayText: String
        get() = "$address • $distance"

    /**
     * Bolds the part of the name that matches searchTerm as a case-insensitive prefix; any other
     * case returns the name unchanged. Example: name "South Melbourne Market" with term "south "
     * gives "**South** Market".
     */
    fun getPartiallyBoldDisplayPlaceName(searchTerm: String): String {
        // Checking the length first keeps the substring call in range.
        return if (searchTerm.length > name.length || searchTerm.lowercase() != name.substring(
                0,
                searchTerm.length
            ).lowercase()
        ) {
            name
        } else try {
            val matchedTermInNameWithOriginalCasing =
                name.substring(0, searchTerm.length)
            // Spaces are moved outside the markers so that ** sits right against the text, which
            // Markdown needs for the bold to render.
            val matchedTermWithoutExtraSpaces = matchedTermInNameWithOriginalCasing.trim()
            val matchedTermHasLeadingSpace =
                matchedTermInNameWithOriginalCasing[0] == ' ' // To account for start/end spaces if exist
            val matchedTermHasTrailingSpace =
                matchedTermInNameWithOriginalCasing[matchedTermInNameWithOriginalCasing.length - 1] == ' '
            val boldMarkdown = "**"
            val boldedTermInNameForDisplay = (if (matchedTermHasLeadingSpace) " " else "") +
                    boldMarkdown + matchedTermWithoutExtraSpaces + boldMarkdown +
                    (if (matchedTermHasTrailingSpace) " " else "") +
                    name.substring(searchTerm.length)
            boldedTermInNameForDisplay
        } catch (e: Exception) {
            name
        }
    }

    companion object {
        /**
         * Fixed sample rows whose distance strings are preset rather than computed from coords.
         */
        val MOCK = listOf(
            FindParkingPlaceUIModel(
                "South Melbourne",
                "Australia",
                "500m",
                LatLng(-36.8209964829508, 144.946204425084)
            ),
            FindParkingPlaceUIModel(
                "South Melbourne Market",
                "322-326 Coventry St, South Melbourne",
                "1.5km",
                LatLng(-35.8209964829508, 144.946204425084)
            ),
            FindParkingPlaceUIModel(
                "Sydney Opera House",
                "Bennelong Point, Sydney NSW 2000",
                "700km",
                LatLng(-38.8209964829508, 144.946204425084)
            ),
            FindParkingPlaceUIModel(
                "North Melbourne",
                "Australia",
                "10km",
                LatLng(-34.8209964829508, 144.946204425084)
            ),
        )

        /**
         * Places without a display name, formatted address or location are skipped, so the result
         * can be shorter than the input.
         */
        fun List<Place>.toUiModel(currentLocation: LatLng): List<FindParkingPlaceUIModel> {
            return mapNotNull {
                if (it.displayName == null || it.formattedAddress == null || it.location == null) {
                    return@mapNotNull null
                } else {
                    val distance = LocationUtils.distanceBetween(currentLocation, it.location!!)
                    // Below 1000 the distance is truncated to whole metres, so 999.7 becomes 999.
                    // Otherwise it is divided by 1000, so 1500 passes 1.5 to the kilometre string.
                    val distanceString = if (distance < 1000) PTApplication.getContext()
                        .getString(R.string.x_metres_shorthand, distance.toInt())
                    else PTApplication.getContext()
                        .getString(R.string.x_kilometres_shorthand, distance / 1000.0)
                    return@mapNotNull FindParkingPlaceUIModel(
                        name = it.displayName!!,
                        address = it.formattedAddress!!,
                        distance = distanceString,
                        coords = it.location!!
                    )
                }
            }
        }
    }
}
