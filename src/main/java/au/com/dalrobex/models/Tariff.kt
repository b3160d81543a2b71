/*
 * Holds one parking tariff as raw strings and numbers and turns it into display text. Time fields
 * stay strings that are parsed on demand, and most helpers fall back to the raw string, null, an
 * empty list or empty text instead of throwing. Parcelable support writes and reads the twelve
 * fields in one fixed order, and the companion adds extension helpers for icons, rates and
 * max-stay and hours text.
 */
package au.com.dalrobex.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat
import au.com.dalrobex.PTApplication
import au.com.dalrobex.cleanarchitectureapp.core.Formatter
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TariffRate
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TicketDisplayUtils
import java.text.ParseException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.FormatStyle

data class Tariff(
    val currentDate: String,
    val minStay: Int,
    val maxStay: Int,
    val costPerHour: String,
    val costCap: Int,
    val permittedDurations: String?,
    val startTime: String,
    val endTime: String,
    val tariffType: Int,
    val cappedParking: Boolean,
    val dayOfWeek: Int,
    val customTariffDisplay: String?
) : Parcelable {
    /**
     * True when minStay is at least MINUTES_IN_DAY and an exact multiple of it, so two days' worth
     * of minutes passes while one and a half days fails the modulo test.
     */
    fun isMultipleDayParking(): Boolean =
        minStay >= TicketDisplayUtils.MINUTES_IN_DAY && (minStay == TicketDisplayUtils.MINUTES_IN_DAY || minStay % TicketDisplayUtils.MINUTES_IN_DAY == 0) && minStay % TicketDisplayUtils.MINUTES_IN_DAY == 0

    /**
     * Only tariffType 1 is standard; every other value counts as non-standard and can get an icon
     * from getIconResource.
     */
    fun isStandardTariff(): Boolean = tariffType == 1

    fun isNonStandardTariff(): Boolean = !isStandardTariff()

    fun isCappedParking(): Boolean = cappedParking

    /**
     * Puts the time of day from startTime on today's system date; gives null when Formatter.parse
     * yields null or building the date-time throws.
     */
    fun getStartTimeToday(): LocalDateTime? {
        return Formatter.parse(startTime)?.let {
            runCatching {
                LocalDateTime.of(LocalDate.now(), it.toLocalTime())
            }.getOrNull()
        }
    }


    /**
     * "30,60,120" becomes [30, 60, 120]; null or empty input gives null, and any piece that is not
     * a plain integer, such as " 60" or the empty piece after a trailing comma, makes the whole
     * result null.
     */
    fun getPermittedDurationsOrNull(): List<Int>? {
        if (permittedDurations.isNullOrEmpty()) {
            return null
        }
        return runCatching { permittedDurations!!.split(",").map { it.toInt() } }.getOrNull()
    }

    /**
     * Shows only the time, in the device's 12 or 24 hour format from context; if parsing fails or
     * yields null, startTime is returned unchanged.
     */
    fun getFormattedStartTime(context: Context): String {
        return try {
            TicketDisplayUtils.TRANSACTION_DATETIME_FORMAT.parse(startTime)?.run {
                DateFormat.getTimeFormat(context).format(this)
            } ?: startTime
        } catch (e: ParseException) {
            startTime
        }
    }

    /**
     * Same parsing and fallback as getFormattedStartTime, applied to endTime.
     */
    fun getFormattedEndTime(context: Context): String {
        return try {
            TicketDisplayUtils.TRANSACTION_DATETIME_FORMAT.parse(endTime)?.run {
                DateFormat.getTimeFormat(context).format(this)
            } ?: endTime
        } catch (e: ParseException) {
            endTime
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A Parcel carries no field names, so this order must match the reads in createFromParcel
     * exactly; the boolean travels as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(currentDate)
        parcel.writeInt(minStay)
        parcel.writeInt(maxStay)
        parcel.writeString(costPerHour)
        parcel.writeInt(costCap)
        parcel.writeString(permittedDurations)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeInt(tariffType)
        parcel.writeInt(if (cappedParking) 1 else 0)
        parcel.writeInt(dayOfWeek)
        parcel.writeString(customTariffDisplay)
    }

    class Creator : Parcelable.Creator<Tariff> {
        override fun createFromParcel(parcel: Parcel): Tariff {
            return Tariff(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Tariff?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Tariff> = Creator()

        /**
         * Null or standard tariffs give null; otherwise a drawable named from tariffType is looked
         * up, type 4 giving "ic_parking_4", and the 0 getIdentifier returns for a missing name
         * becomes null.
         */
        fun Tariff?.getIconResource(packageName: String? = null): Int? {
            if (this?.isNonStandardTariff() == true) {
                val context = PTApplication.getContext()
                val resourceId: Int = context.resources.getIdentifier(
                    "ic_parking_" + this.tariffType,
                    "drawable", packageName ?: context.packageName
                )
                if (resourceId != 0)return resourceId
                else return null
            }
            return null
        }


        /**
         * Any exception from building the rates yields an empty list.
         */
        fun Tariff.getTariffRates(useShortStrings: Boolean = true): List<TariffRate> {
            try {
                return TicketDisplayUtils.getCostPerTimeUnitDisplay(
                    costPerHour,
                    costCap,
                    minStay,
                    isMultipleDayParking(),
                    useShortStrings
                )

            } catch (e: Exception) {
                return emptyList()
            }
        }

        fun Tariff.getMaxStayAndDurationText(): String {
            val maxStay: String = getMaxStayText() + " " + getDurationText()
            return maxStay

        }

        fun Tariff.getMaxStayText(): String {
            var maxStayText = ""
            try {
                // Only a positive maxStay gives "Max " plus the duration string; otherwise, or on
                // an exception, the text stays empty.
                maxStayText = if (maxStay > 0) {
                    "Max ${
                        TicketDisplayUtils.getDurationDisplayString(
                            maxStay, isMultipleDayParking()
                        )
                    }"
                } else {
                    ""
                }
            } catch (e: Exception) {
            }
            return maxStayText
        }

        fun Tariff.getDurationText(withBrackets: Boolean = true): String {
            var durationText = ""
            try {
                // Multi-day tariffs get no hours; others show start and end in short style, such
                // as "(9:00 AM - 5:00 PM)", and any exception leaves the text empty.
                if (!isMultipleDayParking()) {
                    val start = Formatter.parse(startTime)
                    val end = Formatter.parse(endTime)
                    durationText =
                        Formatter.formatTime(start, FormatStyle.SHORT) + " - " +
                                Formatter.formatTime(end, FormatStyle.SHORT)
                    durationText = if (withBrackets) "($durationText)" else durationText
                }
            } catch (e: Exception) {
            }
            return durationText
        }
    }
}
