/*
 * Holds one parking zone's display and location data as a Parcelable, so it can be passed between
 * Android components. It also derives the map and UI values for that zone. Each derived value is
 * computed from the constructor fields on every call by delegating to helpers on Availability,
 * ParkingType, Tariff, ZoneInfo and MarkerUtils. The companion supplies a fixed sample list and
 * two list extensions that filter zones by center point.
 */
package au.com.dalrobex.models.parkingmap

import android.os.Parcel
import android.os.Parcelable

import au.com.dalrobex.cleanarchitectureapp.domain.googlemaps.MarkerUtils
import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability
import au.com.dalrobex.cleanarchitectureapp.domain.model.ParkingType
import au.com.dalrobex.cleanarchitectureapp.domain.model.ZoneInfo
import au.com.dalrobex.models.Tariff

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes only the primary constructor properties to the parcel, so the getters in the
 * body are recomputed after unparcelling. The two var coordinate fields can change after
 * construction, and they take part in equals, hashCode and copy.
 */
@Parcelize
data class ParkingZoneParcel(
    val zoneName: String?,
    val streetName: String?,
    val tariffDisplayString: String,
    val maxStayDisplayString: String,
    val distanceInMeters: Double?,
    val isFreeParking: Boolean,
    val availability: Availability,
    val tariffName: String,
    val parkingType: ParkingType,
    val tariff: Tariff?,
    val totalBays: Int,
    val isAppParkingAllowed: Boolean,
    var centerPointCoordinates: LatLng? = null,
    var polygonCoordinates: List<LatLng>? = null,
    val clientLogoURL: String? = null
): Parcelable {

    /**
     * Returns true when any one condition fails: the zone is free, app parking is not allowed, the
     * type is NOT_AVAILABLE, or zoneName is null or empty. For the first sample zone (not free,
     * allowed, OFF_STREET, "10001234") the inner conjunction is true, so the result is false and
     * parking is enabled.
     */
    fun isParkingDisabled(): Boolean =
        !(!isFreeParking && isAppParkingAllowed && parkingType != ParkingType.NOT_AVAILABLE && !zoneName.isNullOrEmpty())

    /**
     * Prefers the explicit center point, falls back to the polygon's median only when that is
     * null, and returns null when both are null. The fifth sample zone has only a polygon, so its
     * position comes from the fallback.
     */
    fun getLatLng(): LatLng? = centerPointCoordinates?: polygonCoordinates?.run {
        MarkerUtils.getMedianPoint(this)
    }

    /**
     * Derived from both availability and parkingType on every read, and used only as the fallback
     * in iconResource.
     */
    private val parkingIconType
        get() = Availability.getParkingIconType(availability, parkingType)

    /**
     * Depends on availability alone, unlike the icon type, which also considers parkingType.
     */
    val availabilityColor
        get() = Availability.getAvailabilityColor(availability)

    /**
     * with(Tariff) brings Tariff's companion members into scope so getIconResource can be called
     * on the nullable tariff. When that call yields null, the availability-based icon is used
     * instead.
     */
    fun iconResource(packageName: String): Int =
        with(Tariff) { tariff.getIconResource(packageName) }?: parkingIconType

    val parkingTypeStringResource: Int
        get() = ParkingType.getParkingTypeStringResource(parkingType)

    /**
     * Passes the display strings, distance and free flag through unchanged, so ZoneInfo decides
     * the formatting.
     */
    fun getZoneInfoSummaryText(): String = ZoneInfo.getZoneInfoSummaryText(
        this.maxStayDisplayString,
        this.tariffDisplayString,
        this.distanceInMeters,
        this.isFreeParking
    )

    companion object {
        // Six fixed sample zones. The first two share one center point, and the fifth has only
        // polygonCoordinates, whose first and last points are equal.
        val MOCK = listOf(
                ParkingZoneParcel(
                    zoneName = "10001234",
                    streetName = "Clarendon Street",
                    tariffDisplayString = "Free Parking",
                    maxStayDisplayString = "1/2P",
                    distanceInMeters = 2.0,
                    isFreeParking = false,
                    availability = Availability.LOW,
                    tariffName = "Standard",
                    parkingType = ParkingType.OFF_STREET,
                    tariff = null,
                    totalBays = 1,
                    isAppParkingAllowed = true,
                    centerPointCoordinates = LatLng(
                        -37.8202563659458,
                        144.946030736146
                    )
                ),
                ParkingZoneParcel(
                    zoneName = "33882940",
                    streetName = "Clarendon Street",
                    tariffDisplayString = "Free Parking",
                    maxStayDisplayString = "1/2P",
                    distanceInMeters = 2.0,
                    isFreeParking = false,
                    availability = Availability.LOW,
                    tariffName = "Standard",
                    parkingType = ParkingType.OFF_STREET,
                    tariff = null,
                    totalBays = 1,
                    isAppParkingAllowed = true,
                    centerPointCoordinates = LatLng(
                        -37.8202563659458,
                        144.946030736146
                    )
                ),
                ParkingZoneParcel(
                    zoneName = "33882941",
                    streetName = "York Street",
                    tariffDisplayString = "$2.50/hr",
                    maxStayDisplayString = "2P",
                    distanceInMeters = 5.0,
                    isFreeParking = false,
                    availability = Availability.LOW,
                    tariffName = "Standard",
                    parkingType = ParkingType.OFF_STREET,
                    tariff = null,
                    totalBays = 1,
                    isAppParkingAllowed = true,
                    centerPointCoordinates = LatLng(
                        -37.8189831660281,
                        144.950064857489
                    )
                ),
                ParkingZoneParcel(
                    zoneName = "33882946",
                    streetName = "Harris Street (Pyrmont Bridge Road to Miller Street)",
                    tariffDisplayString = "Free Parking",
                    maxStayDisplayString = "1P",
                    distanceInMeters = 8.0,
                    isFreeParking = false,
                    availability = Availability.LOW,
                    tariffName = "Standard",
                    parkingType = ParkingType.OFF_STREET,
                    tariff = null,
                    totalBays = 1,
                    isAppParkingAllowed = true,
                    centerPointCoordinates = LatLng(
                        -37.8196541361418,
                        144.950610569901
                    )
                ),
                ParkingZoneParcel(
                    zoneName = "33882942",
                    streetName = "Smith Street (Reservoir St to Campbell St)",
                    tariffDisplayString = "$2.50/hr",
                    maxStayDisplayString = "3P",
                    distanceInMeters = 12.0,
                    isFreeParking = false,
                    availability = Availability.LOW,
                    tariffName = "Standard",
                    parkingType = ParkingType.OFF_STREET,
                    tariff = null,
                    totalBays = 1,
                    isAppParkingAllowed = true,
                    polygonCoordinates = listOf(
                        LatLng(
                            -37.8209964829508,
                            144.946204425084
                        ),
                        LatLng(
                            -37.82073128855701,
                            144.94612449008852
                        ),
                        LatLng(
                            -37.82072489543752,
                            144.9461770961515
                        ),
                        LatLng(
                            -37.82097635772314,
                            144.94624319094876
                        ),
                        LatLng(
                            -37.8209964829508,
                            144.946204425084
                        )
                    )
                ),
                ParkingZoneParcel(
                    zoneName = "33882947",
                    streetName = "Barkley Avenue Car Park - Unrestrcted . 6B Barkly Avenue (Through to) 2-6 Llaneast Street, Armadale",
                    tariffDisplayString = "Free",
                    maxStayDisplayString = "1/4P",
                    distanceInMeters = 20.0,
                    isFreeParking = false,
                    availability = Availability.LOW,
                    tariffName = "Standard",
                    parkingType = ParkingType.OFF_STREET,
                    tariff = null,
                    totalBays = 1,
                    isAppParkingAllowed = true,
                    centerPointCoordinates = LatLng(
                        -37.8211393069155,
                        144.946950917751
                    )
                )
            )

        // Keeps the first zone for each distinct center point; zones without a center point are dropped.
        fun List<ParkingZoneParcel>.getDistinctZonesByCoordinates(): List<ParkingZoneParcel> {
            // Collects the non-null center points and removes duplicates by exact LatLng equality.
            // It then finds the first zone for each point, in list order. On MOCK, five zones have
            // center points and the first two are equal, giving zones 10001234, 33882941, 33882946
            // and 33882947. Each find rescans the whole list.
            return mapNotNull { it.centerPointCoordinates }.distinct()
                .mapNotNull { distinctCenterPointCoordinate ->
                    find { it.centerPointCoordinates == distinctCenterPointCoordinate }
                }
        }

        // Keeps zones whose center point lies inside bounds and preserves their order. It reads
        // centerPointCoordinates directly rather than getLatLng, so polygon-only zones are
        // excluded even when inside bounds. Callers need the companion in scope to use these
        // extensions.
        fun List<ParkingZoneParcel>.getVisibleZonesOnMap(bounds: LatLngBounds): List<ParkingZoneParcel> = mapNotNull { parkingZone ->
            val zonePointCoordinate = parkingZone.centerPointCoordinates
            if(zonePointCoordinate != null && bounds.contains(zonePointCoordinate)){
                parkingZone
            } else null
        }
    }
}
