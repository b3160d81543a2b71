/*
 * Describes a parking zone and adds companion helpers that derive display data from it: a sample
 * zone list, the median point of its polygons, its tariff rates, and a list of localized info
 * lines. Every helper reads only the zone's fields and its tariff. None of them changes the zone.
 * goodToKnow resolves its strings through the application context, so that context must already be
 * available when it is called.
 */
package au.com.dalrobex.models

import au.com.dalrobex.PTApplication
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.googlemaps.MarkerUtils
import au.com.dalrobex.cleanarchitectureapp.domain.model.ParkingType
import au.com.dalrobex.cleanarchitectureapp.domain.utils.CurrencyUtils
import au.com.dalrobex.cleanarchitectureapp.domain.utils.KotlinUtils.toLatLngList
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TariffRate
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TicketDisplayUtils
import au.com.dalrobex.models.Tariff.Companion.getTariffRates
import com.google.android.gms.maps.model.LatLng

/**
 * Only distance is a var, so it can be updated after the zone is built; every other field is
 * fixed. Polygons default to an empty list, while links and tariff may be null.
 */
data class Zone(
    val zoneId: Int,
    val name: String,
    val shortName: String?,
    val parkingAuthority: ParkingAuthority?,
    val parkingAuthorityId: Int = 0,
    val tariff: Tariff? = null,
    val links: List<Link>? = ArrayList(),
    val polygons: List<PolygonShape> = ArrayList(),
    var distance: Double?,
    val colourRGBA: List<Double>?,
    val allowDurationSelect: Boolean = false,
    val allowPrepaidParking: Boolean = false,
    val isLastTicketOverStayed: Boolean = false,
    val isOfflineZone: Boolean = false,
    val allowStopParking: Boolean = false,
    val preBookHoursInAdvance: Int = 0,
    val offstreetParkingDetails: OffstreetParkingDetails? = null,
    val preInitiateMessage: String? = null,
    val postInitiateMessage: String? = null,
    val clientLogoURL: String? = null,
    val promotionsEligible: Boolean = false,
    val providerDetails: ExternalProviderDetails? = null,
    val promotionDetails: PromotionDetails? = null,
    val durationSliderDefault: Double = 1.0,
    val tariffRateDisplay: String? = null,
    val tariffDurationDisplay: String? = null,
    val pinCoordinates: List<Double>? = null,
    val surchargeToDisplay: String? = null,
    val totalBays: Int,
    val parkingBayType: ParkingType,
    val tariffDisplayString: String?,
    val maxStayDisplayString: String?,
    val customTariffDisplayString: String?
) {
    companion object {
        /**
         * Holds one zone with a null tariff, so rateList returns an empty list for it and
         * goodToKnow adds no tariff lines.
         */
        val MOCK = listOf(
            Zone(
                zoneId = 13918,
                name = "33882940",
                shortName = "YORK STREET MOCK",
                parkingAuthority = null,
                parkingAuthorityId = 1035,
                tariff = null,
                links = listOf(),
                polygons = listOf(),
                distance = 2.5,
                colourRGBA = null,
                totalBays = 3,
                parkingBayType = ParkingType.OFF_STREET,
                tariffDisplayString = "$7.00/Hr",
                maxStayDisplayString = "1 1/2P",
                customTariffDisplayString = null
            )
        )

        /**
         * Recomputed on every access. It is null when toLatLngList gives null for the polygons.
         */
        val Zone.medianPoint: LatLng?
            get() = polygons.toLatLngList()?.let { MarkerUtils.getMedianPoint(it) }
        /**
         * The property getter and both functions would all compile to getMedianPoint taking a
         * Zone, so the distinct JvmName values are what let them coexist on the JVM.
         */
        @JvmName("medianPointOf") fun Zone.getMedianPoint(): LatLng? = medianPoint
        @JvmName("medianPointFor") fun getMedianPoint(zone: Zone): LatLng? = zone.medianPoint

        /**
         * A null tariff gives an empty list. useShortStrings is passed unchanged to
         * getTariffRates.
         */
        fun Zone.rateList(useShortStrings: Boolean = true): List<TariffRate> =
            tariff?.getTariffRates(useShortStrings) ?: emptyList()

        /**
         * Lines appear in the order the checks run, and the list may be empty. For example, a zone
         * with totalBays 3, no tariff, allowStopParking false, no prepaid and
         * preBookHoursInAdvance 0 yields two lines: total bays, then unstoppable.
         */
        fun Zone.goodToKnow(): MutableList<String> {
            val list = mutableListOf<String>()
            val context = PTApplication.getContext()

            if (this.totalBays > 0) {
                list.add(context.getString(R.string.zone_info_total_bays, this.totalBays))
            }

            this.tariff?.let { tariff ->
                if (tariff.minStay > 0) {
                    val minStayDisplay = TicketDisplayUtils.getDurationDisplayString(
                        tariff.minStay,
                        tariff.isMultipleDayParking(),
                        false
                    )
                    list.add(context.getString(R.string.zone_info_min_stay, minStayDisplay))
                }
                // Only a positive cap is listed.
                if (tariff.costCap > 0) {
                    list.add(
                        context.getString(
                            R.string.zone_info_max_cost,
                            CurrencyUtils.formatCurrency(tariff.costCap)
                        )
                    )
                }
            }

            // The unstoppable line is added when stop parking is not allowed, which is the
            // default.
            if (!this.allowStopParking) {
                list.add(context.getString(R.string.zone_info_unstoppable))
            }

            if (this.allowPrepaidParking) {
                list.add(context.getString(R.string.zone_info_prepaid))
            }

            // Zero hours, the default, adds no pre-book line.
            if (this.preBookHoursInAdvance > 0) {
                list.add(context.getString(R.string.zone_info_prebook, this.preBookHoursInAdvance))
            }

            return list
        }
    }
}
