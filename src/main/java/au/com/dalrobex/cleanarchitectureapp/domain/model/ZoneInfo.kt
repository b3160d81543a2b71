/*
 * Builds the display model for a parking zone screen from either a Zone or a ParkingZoneParcel.
 * Both converters pass their source's strings to getZoneInfoSummaryText and their tariff to
 * getZoneStayInfo, then copy or derive the remaining fields. The parcel path also builds its
 * good-to-know lines from string resources through the application context. On that path, free
 * parking drops the stay info, the rates, the max-stay text in the summary, and the tariff notes.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.model

import au.com.dalrobex.PTApplication
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.model.ParkingType.Companion.getParkingTypeStringResource
import au.com.dalrobex.cleanarchitectureapp.domain.utils.CurrencyUtils
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TariffRate
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TicketDisplayUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.components.ZoneStayInfo
import au.com.dalrobex.models.Tariff
import au.com.dalrobex.models.Tariff.Companion.getDurationText
import au.com.dalrobex.models.Tariff.Companion.getMaxStayText
import au.com.dalrobex.models.Tariff.Companion.getTariffRates
import au.com.dalrobex.models.Zone
import au.com.dalrobex.models.Zone.Companion.getMedianPoint
import au.com.dalrobex.models.Zone.Companion.goodToKnow
import au.com.dalrobex.models.Zone.Companion.rateList
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel
import com.google.android.gms.maps.model.LatLng

/**
 * Holds already-formatted values for a zone info view; rateList and goodToKnow are non-null lists,
 * while the nullable fields are left null when the source lacks them.
 */
data class ZoneInfo(
    val name: String,
    val shortName: String?,
    val tariff: Tariff?,
    val summary: String,
    val clientLogoURL: String?,
    val medianPoint: LatLng?,
    val stayInfo: ZoneStayInfo?,
    val rateList: List<TariffRate>,
    val goodToKnow: List<String>,
    val canSetUpParking: Boolean,
    val customTariffDisplayHtml: String?
) {
    companion object {
        /**
         * Passes isFreeParking as false, so any non-empty max-stay string always reaches the
         * summary; parking can be set up only when the name is non-empty and a tariff exists.
         */
        fun Zone.toZoneInfo(): ZoneInfo {
            return ZoneInfo(
                name = this.name,
                shortName = this.shortName,
                tariff = this.tariff,
                summary = getZoneInfoSummaryText(
                    maxStayDisplayString = this.maxStayDisplayString,
                    tariffDisplayString = this.tariffDisplayString,
                    distance = this.distance,
                    isFreeParking = false
                ),
                clientLogoURL = this.clientLogoURL,
                medianPoint = this.getMedianPoint(),
                stayInfo = getZoneStayInfo(this.tariff),
                rateList = this.rateList(),
                goodToKnow = this.goodToKnow(),
                canSetUpParking = this.name.isNotEmpty() && this.tariff != null,
                customTariffDisplayHtml = this.customTariffDisplayString,
            )
        }

        fun ParkingZoneParcel.toZoneInfo(): ZoneInfo {
            val isUnrestrictedParking = this.isFreeParking
            // Free parking yields null stay info even when the parcel carries a tariff.
            val stayInfo = if (isUnrestrictedParking) null else getZoneStayInfo(this.tariff)
            // A free zone with a tariff gets no rates, and so does any zone without a tariff;
            // otherwise the tariff's own rates are used.
            val rateList = this.tariff.let { tariff ->
                if (this.isFreeParking && tariff != null) {
                    emptyList()
                } else {
                    tariff?.getTariffRates() ?: emptyList()
                }
            }

            // The application context resolves every string resource below, so this path depends
            // on the application having been created.
            val context = PTApplication.getContext()

            // The parking-type label is always the first entry, so this list is never empty.
            val goodToKnowList = mutableListOf(
                this.parkingType.getParkingTypeStringResource().let { context.getString(it) }
            )

            // A bay count of zero or less adds no line.
            if (this.totalBays > 0) {
                goodToKnowList += context.getString(R.string.zone_info_total_bays, this.totalBays)
            }

            if (!this.isFreeParking) {
                // Minimum-stay and cost-cap lines are added only for non-free zones that have a
                // tariff; a minimum stay of zero is omitted, and its duration text follows the
                // tariff's multi-day flag.
                this.tariff?.let { tariff ->
                    if (tariff.minStay > 0) {
                        goodToKnowList += context.getString(
                            R.string.zone_info_min_stay, TicketDisplayUtils.getDurationDisplayString(
                                tariff.minStay,
                                tariff.isMultipleDayParking(),
                                false
                            )
                        )
                    }

                    // Only a positive cost cap is listed.
                    if (tariff.costCap > 0) {
                        goodToKnowList += context.getString(
                            R.string.zone_info_max_cost,
                            CurrencyUtils.formatCurrency(tariff.costCap)
                        )
                    }
                }
            }

            // A null zone name becomes an empty string, the street name serves as the short name,
            // and the custom tariff HTML comes from the tariff rather than from the parcel.
            return ZoneInfo(
                name = this.zoneName.orEmpty(),
                shortName = this.streetName,
                tariff = this.tariff,
                summary = getZoneInfoSummaryText(
                    maxStayDisplayString = this.maxStayDisplayString,
                    tariffDisplayString = this.tariffDisplayString,
                    distance = this.distanceInMeters,
                    isFreeParking = this.isFreeParking
                ),
                clientLogoURL = this.clientLogoURL,
                medianPoint = this.getLatLng(),
                stayInfo = stayInfo,
                rateList = rateList,
                goodToKnow = goodToKnowList,
                canSetUpParking = !this.isParkingDisabled(),
                customTariffDisplayHtml = this.tariff?.customTariffDisplay
            )
        }

        /**
         * The extension above compiles to the same JVM signature, so this renamed wrapper gives
         * Java callers a distinct entry point.
         */
        @JvmName("toZoneInfoOf") fun toZoneInfo(parkingZoneParcel: ParkingZoneParcel): ZoneInfo = parkingZoneParcel.toZoneInfo()

        /**
         * Parking zone info -> Summary
         */
        fun getZoneInfoSummaryText(
            maxStayDisplayString: String?,
            tariffDisplayString: String?,
            distance: Double?,
            isFreeParking: Boolean
        ): String {
            // Parts are joined with " • " only when something precedes them, so empty or missing
            // parts leave no stray separators.
            val sb = StringBuilder()

            if (!isFreeParking && !maxStayDisplayString.isNullOrEmpty()) {
                sb.append(maxStayDisplayString)
            }

            if (!tariffDisplayString.isNullOrEmpty()) {
                if (sb.isNotEmpty()) sb.append(" • ")
                sb.append(tariffDisplayString)
            }

            // Null or zero distance is omitted; for example, 850.6 shows 850 metres (truncated by
            // toInt), and 2500.0 passes 2.5 to the kilometres string.
            if (distance != null && distance != 0.0) {
                if (sb.isNotEmpty()) sb.append(" • ")
                sb.append(
                    if (distance < 1000) PTApplication.getContext()
                        .getString(R.string.x_metres_shorthand, distance.toInt())
                    else PTApplication.getContext()
                        .getString(R.string.x_kilometres_shorthand, distance / 1000)
                )
            }

            return sb.toString()
        }

        /**
         * Returns null when there is no tariff; otherwise pairs the max-stay text with the
         * duration text.
         */
        fun getZoneStayInfo(tariff: Tariff?) = tariff?.let {
            ZoneStayInfo(
                it.getMaxStayText(),
                it.getDurationText(false)
            )
        }
    }
}
