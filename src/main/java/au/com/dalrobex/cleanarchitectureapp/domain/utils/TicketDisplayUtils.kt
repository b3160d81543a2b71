/*
 * Turns parking tariff data into display text: rate strings, duration labels, a max-cost line and
 * parsed transaction times. getCostPerTimeUnitDisplay is the entry point for tariffs. A variable
 * tariff string is parsed into a sorted minutes-to-cost map, and each band gets a range label from
 * getDurationDisplayString and a price label from getFixedTariffCostPerTimeUnit; the pairs come
 * back as TariffRate items. Plural words come from app resources through getPlurals, so callers
 * need the application context in place. The formatters, the chosen locale and the mutable
 * calendar are object-wide state shared by every caller.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.utils

import androidx.annotation.PluralsRes
import au.com.dalrobex.PTApplication
import au.com.dalrobex.R
import au.com.dalrobex.helper.Utils
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TreeMap
import kotlin.math.min

object TicketDisplayUtils {
    const val MINUTES_IN_HOUR = 60
    const val MINUTES_IN_DAY = 24 * MINUTES_IN_HOUR // 1440
    const val DAYS_IN_WEEK = 7
    const val DAYS_IN_YEAR = 365
    const val DAYS_IN_LEAP_YEAR = 366
    const val MINUTES_IN_LEAP_YEAR = DAYS_IN_LEAP_YEAR * MINUTES_IN_DAY // 527040
    const val MINUTES_IN_YEAR = DAYS_IN_YEAR * MINUTES_IN_DAY // 525600
    /**
     * Keys are day counts and values are month counts. Each month is taken as 31 days, except 365
     * days, which maps to 12 months; any day count not listed here is shown in days rather than
     * months.
     */
    val DAYS_IN_MONTHS: HashMap<Int, Int> = HashMap<Int, Int>().apply{
        put(31, 1)
        put(62, 2)
        put(93, 3)
        put(124, 4)
        put(155, 5)
        put(186, 6)
        put(217, 7)
        put(248, 8)
        put(279, 9)
        put(310, 10)
        put(341, 11)
        put(365, 12)
    }
    const val FREE_AT_TEXT = "Currently free check machines"
    const val FREE_BASIC_TEXT = "Free"
    const val ALL_DAY_TEXT = "All Day"
    const val MAX_COST_BASIC_TEXT = "Max cost"
    const val LINE_BREAK = "\n\n"
    /**
     * Quantities passed to getQuantityString to pick the singular or plural form of a resource.
     */
    const val SINGULAR_QUANTITY = 1
    const val PLURAL_QUANTITY = 2
    /**
     * These formatters use the locale from getDefaultLocale, which is fixed once when the object
     * is first loaded.
     */
    val timeFormat = SimpleDateFormat("hh:mm aa", getDefaultLocale())
    val dateFormat = SimpleDateFormat("MMM dd, yyyy", getDefaultLocale())
    /**
     * JvmName keeps these explicit getters from clashing on the JVM with the getters Kotlin
     * generates for timeFormat and dateFormat.
     */
    @JvmName("timeFormatOf") fun getTimeFormat(): SimpleDateFormat = timeFormat
    @JvmName("dateFormatOf") fun getDateFormat(): SimpleDateFormat = dateFormat
    /**
     * Parses timestamps on a 24-hour clock with no zone or fraction of a second, so they are read
     * in the JVM default time zone.
     */
    val TRANSACTION_DATETIME_FORMAT: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", getDefaultLocale())
    val TRANSACTION_DATE_FORMAT: DateFormat = SimpleDateFormat("yyyy-MM-dd", getDefaultLocale())
    /**
     * Shared and nullable: getTimeFromString overwrites its time on each call, and its !! throws
     * if this is ever set to null.
     */
    var calendar: Calendar? = Calendar.getInstance()

    // For Auckland, start using en_NZ rather than en_AU
    private fun getDefaultLocale(): Locale {
        return if (Utils.isAucklandVersion()) {
            Locale("en", "NZ")
        } else Locale("en", "AU")
    }

    // Symbol of the default currency in the default locale
    private val defaultCurrencySymbol: String
        get() = CurrencyUtils.getDefaultCurrency().getSymbol(getDefaultLocale())

    /**
     * Date(0) is returned both for null input and for text the transaction format cannot parse.
     */
    fun getTimeFromString(stringDate: String?): Date {
        return try {
            // The parsed time passes through the shared calendar and is copied out as a new Date
            // built from its millis.
            calendar!!.time = TRANSACTION_DATETIME_FORMAT.parse(stringDate ?: return Date(0))
            Date(calendar!!.timeInMillis)
        } catch (e: ParseException) {
            Date(0)
        }
    }

    /**
     * Get a String representing the spread out cost of visiting the parking zone
     * for each of the time units (parking hours, parking days)
     * @param costPerHour
     * @param costCap
     * @param minStay
     * @param isMultipleDayParking
     * @param useShortStrings
     */
    fun getCostPerTimeUnitDisplay(costPerHour: String, costCap: Int, minStay: Int,
                                  isMultipleDayParking: Boolean, useShortStrings: Boolean = false): List<TariffRate> {
        // An empty string yields an empty list. Text with a colon is read as minutes:cost pairs
        // separated by semicolons. Anything else must be a whole number, or toInt throws
        // NumberFormatException.
        return if (costPerHour.isNotEmpty()) {
            if (costPerHour.contains(":")) { //is a variable tariff
                getVariableTariffDisplay(costPerHour, costCap, minStay, isMultipleDayParking, useShortStrings)
            } else { // is a fixed tariff
                // Passing -1 as minutes means the whole-month rule never applies, and the single
                // rate has no range label.
                val costPerTimeUnit = getFixedTariffCostPerTimeUnit(-1, costPerHour.toInt(), costCap, minStay,
                            false, isMultipleDayParking, useShortStrings)
                listOf(TariffRate(null, costPerTimeUnit))
            }
        } else emptyList()
    }

    // Construct string forVariable tariffs, adding up all of the relevant tariff bands' rates to display the total parking cost
    private fun getVariableTariffDisplay(variableTariff: String, costCap: Int, minStay: Int,
                                         isMultipleDayParking: Boolean, useShortStrings: Boolean): List<TariffRate> {
        val rateList: MutableList<TariffRate> = ArrayList()
        // TreeMap keeps bands in ascending minute order whatever the input order; a repeated
        // minute key keeps the later cost.
        val tariffMap = TreeMap<Int, Int>()
        val ratesArray =
            variableTariff.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (rate in ratesArray) {
            val rateAndCost =
                rate.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Each entry needs both parts as integers: a missing cost part throws an index error,
            // and non-numeric text throws NumberFormatException.
            val minutes = rateAndCost[0].toInt()
            val costPerHr = rateAndCost[1].toInt()
            tariffMap[minutes] = costPerHr
        }
        val tariffMapKeys: Set<Int> = tariffMap.keys
        val tariffMapIter = tariffMapKeys.iterator()
        // Running totals apply only to single-day parking with bands exactly one hour apart. In
        // that case each band shows its cumulative cost with no per-hour word.
        val cumulative = !isMultipleDayParking && isCumulativeTariff(tariffMap)
        // The first band always starts at zero, and its cost is shown without applying the cap.
        var fromMins = tariffMapIter.next()
        var range = "0 - " + getDurationDisplayString(fromMins, isMultipleDayParking, useShortStrings)
        var prevTotal = tariffMap[fromMins]!!
        var fixedTariffCostPerRange = getFixedTariffCostPerTimeUnit(fromMins, prevTotal, costCap, minStay,
            cumulative, isMultipleDayParking, useShortStrings)
        rateList.add(TariffRate(range, fixedTariffCostPerRange))
        var currentTotal = prevTotal
        while (tariffMapIter.hasNext()) {
            val toMins = tariffMapIter.next()
            var cost = tariffMap[toMins]!!
            // Example: bands 60:200;120:200;180:200 with costCap 500 give totals 200, 400, and
            // then min(500, 600) = 500.
            if (cumulative) {
                cost += prevTotal
                if (costCap > 0) {
                    cost = min(costCap, cost)
                }
                currentTotal = cost
            } else {
                currentTotal = cost
            }

            // Check - an empty iterator means that the last tariff band goes to the end of day - or beyond
            if (!tariffMapIter.hasNext() && toMins == MINUTES_IN_DAY) {
                range = """${getDurationDisplayString(fromMins, isMultipleDayParking, useShortStrings)}+ (max stay)"""
                fixedTariffCostPerRange = getFixedTariffCostPerTimeUnit(toMins, currentTotal, costCap, minStay,
                    cumulative, isMultipleDayParking, useShortStrings)
                rateList.add(TariffRate(range, fixedTariffCostPerRange))
            } else {
                val rangeBuilder = StringBuilder()
                // For multi-day parking whose start is a whole-month day count, the start is left
                // out and only the end label is shown.
                if (!isNumberOfMinutesMatchMonth(fromMins) || !isMultipleDayParking) {
                    if (fromMins >= MINUTES_IN_YEAR) {
                        rangeBuilder.append(getDurationDisplayString(fromMins, isMultipleDayParking, useShortStrings))
                    } else {
                        // The start is a bare number, so the unit word on the end label covers
                        // both: days for multi-day parking, whole hours otherwise. A start with
                        // leftover minutes keeps its full label. Example: 90 to 120 minutes gives
                        // 1:30 with the hours word, then " - 2" with the hours word.
                        rangeBuilder.append(if (isMultipleDayParking) fromMins / MINUTES_IN_DAY else if (fromMins % MINUTES_IN_HOUR != 0) getDurationDisplayString(fromMins, isMultipleDayParking, useShortStrings) else fromMins / MINUTES_IN_HOUR)
                    }
                    // When the range crosses into years, the end label is in years, so the bare
                    // start day count gets its own days word.
                    if (toMins >= MINUTES_IN_YEAR && fromMins < MINUTES_IN_YEAR) {
                        rangeBuilder.append(getPlurals(R.plurals.days, false))
                    }
                    rangeBuilder.append(" - ")
                }
                rangeBuilder.append(getDurationDisplayString(toMins, isMultipleDayParking, useShortStrings))
                range = rangeBuilder.toString()
                fixedTariffCostPerRange = getFixedTariffCostPerTimeUnit(toMins, currentTotal, costCap, minStay,
                    cumulative, isMultipleDayParking, useShortStrings)
                rateList.add(TariffRate(range, fixedTariffCostPerRange))
            }
            // Each band's end becomes the next band's start, and its total becomes the base for
            // the next cumulative sum.
            fromMins = toMins
            prevTotal = currentTotal
        }
        return rateList.toList()
    }

    /**
     * True when the minutes are whole days and the day count is a key of DAYS_IN_MONTHS. For
     * example, 44640 minutes is 31 days, so it matches.
     */
    private fun isNumberOfMinutesMatchMonth(numMins: Int): Boolean {
        return numMins % MINUTES_IN_DAY == 0 && DAYS_IN_MONTHS.containsKey(numMins / MINUTES_IN_DAY)
    }

    /**
     * True when every pair of consecutive keys differs by exactly 60 minutes, and also for a
     * single key. The map must not be empty, because the first next() would throw.
     */
    private fun isCumulativeTariff(tariffMap: TreeMap<Int, Int>): Boolean {
        val tariffMapKeys: Set<Int> = tariffMap.keys
        val tariffMapIter = tariffMapKeys.iterator()
        var prevMins = tariffMapIter.next()
        while (tariffMapIter.hasNext()) {
            val currMins = tariffMapIter.next()
            if (currMins - prevMins != MINUTES_IN_HOUR) {
                return false
            }
            prevMins = currMins
        }
        return true
    }

    /**
     * Builds one band's price label. A zero cost gives the free text; otherwise it gives the
     * formatted amount followed by a per-day or per-hour word, unless hideCostPerHour is set or
     * the amount equals the cap.
     */
    private fun getFixedTariffCostPerTimeUnit(minutes: Int, costPerHour: Int, costCap: Int, minStay: Int,
                                              hideCostPerHour: Boolean, isMultipleDayParking: Boolean, useShortStrings: Boolean): String {
        if (costPerHour == 0) return if (Utils.isAucklandVersion()) FREE_AT_TEXT else FREE_BASIC_TEXT
        var valuePerUnit: Int
        var isMonthMatch = false
        if (isNumberOfMinutesMatchMonth(minutes) && isMultipleDayParking) {
            // For whole-month durations, show the total cost for the month
            valuePerUnit = minutes * costPerHour / MINUTES_IN_DAY
            isMonthMatch = true
        } else {
            valuePerUnit = costPerHour
        }
        val ratePerTimeUnit = StringBuilder()
        if (isMultipleDayParking) {
            // An amount equal to the cap is shown without a unit.
            if (costCap == valuePerUnit) {
                ratePerTimeUnit.append(CurrencyUtils.formatCurrency(valuePerUnit))
            } else {
                ratePerTimeUnit.append(CurrencyUtils.formatCurrency(valuePerUnit)
                        + if (hideCostPerHour || isMonthMatch) "" else " per" + getPlurals(R.plurals.days, true))
            }
        } else {
            // For single-day parking, the unit is dropped only when the amount equals the cap and
            // minStay is exactly 60.
            if (costCap == valuePerUnit && minStay == 60) {
                ratePerTimeUnit.append(CurrencyUtils.formatCurrency(valuePerUnit))
            } else {
                ratePerTimeUnit.append(CurrencyUtils.formatCurrency(valuePerUnit) +
                        if (hideCostPerHour) "" else " per".plus(getPlurals(if (useShortStrings) R.plurals.hours_short else R.plurals.hours, true)))
            }
        }
        return ratePerTimeUnit.toString()
    }

    /**
     * An Int receiver compiles to the same JVM parameters as the function below, so JvmName gives
     * it a distinct name; it only delegates.
     */
    @JvmName("durationDisplayStringOf") fun Int.getDurationDisplayString(isMultiDayParking: Boolean, useShortStrings: Boolean = false): String = getDurationDisplayString(this, isMultiDayParking, useShortStrings)

    /**
     * Multi-day durations use whole days, truncating leftover minutes, and show them as years plus
     * leftover days, as months, or as days. Other durations show All Day for exactly 1440, hours
     * with zero-padded minutes, or plain minutes under an hour.
     */
    fun getDurationDisplayString(minutes: Int, isMultiDayParking: Boolean, useShortStrings: Boolean = false): String {
        val sb = StringBuilder()
        if (isMultiDayParking) {
            val days = minutes / MINUTES_IN_DAY
            // Favour displaying with years as unit instead of days if >= 1 year
            if (days >= DAYS_IN_YEAR) {
                val years = days / DAYS_IN_YEAR
                sb.append(years)
                sb.append(getPlurals(if (useShortStrings) R.plurals.years_short else R.plurals.years, years))
                // Example: 400 days gives 1 year and 35 days.
                val remainingDays = days % DAYS_IN_YEAR
                if (remainingDays != 0) {
                    sb.append(" ")
                    sb.append(remainingDays)
                    sb.append(getPlurals(R.plurals.days, remainingDays))
                }
            } else { // Otherwise, favour displaying with a month or day as the unit of time
                // Only the exact day counts in DAYS_IN_MONTHS become months, so 62 days shows as 2
                // months but 60 days stays as 60 days.
                if (DAYS_IN_MONTHS.containsKey(days)) {
                    val months = DAYS_IN_MONTHS[days]!!
                    sb.append(months)
                    sb.append(getPlurals(if (useShortStrings) R.plurals.months_short else R.plurals.months, months))
                } else {
                    sb.append(days)
                    sb.append(getPlurals(R.plurals.days, days))
                }
            }
        } else {
            if (minutes == MINUTES_IN_DAY) {
                sb.append(ALL_DAY_TEXT)
            } else {
                val hours = minutes / MINUTES_IN_HOUR
                if (hours != 0) {
                    sb.append(hours)
                    val remainingMins = minutes % MINUTES_IN_HOUR
                    if (remainingMins != 0) {
                        // Pads single-digit minutes, so 65 minutes shows as 1:05.
                        sb.append(if (remainingMins < 10) ":0" else ":")
                        sb.append(remainingMins)
                    }
                    // Only exactly 60 minutes takes the singular hour form; 90 minutes shows as
                    // 1:30 with the plural form.
                    sb.append(getPlurals(if (useShortStrings) R.plurals.hours_short else R.plurals.hours, minutes == MINUTES_IN_HOUR))
                } else {
                    sb.append(minutes)
                    sb.append(getPlurals(if (useShortStrings) R.plurals.minutes_short else R.plurals.minutes, minutes))
                }
            }
        }
        return sb.toString()
    }

    /**
     * A positive cap divisible by 100 shows as the currency symbol plus the cap divided by 100, so
     * 1500 gives the symbol then 15. Other positive caps go through CurrencyUtils.formatCurrency,
     * and zero or less gives an empty string.
     */
    fun getMaxCostDisplayString(costCap: Int): String {
        return if (costCap > 0) {
            MAX_COST_BASIC_TEXT + " = " + if (costCap % 100 == 0) defaultCurrencySymbol + costCap / 100 else CurrencyUtils.formatCurrency(costCap)
        } else {
            ""
        }
    }

    /**
     * Looks up the plural string for a real quantity in the application resources, with a leading
     * space by default so it can follow a number directly.
     */
    private fun getPlurals(@PluralsRes id: Int, quantity: Int, appendSpace: Boolean = true): String {
        return (if (appendSpace) " " else "") +
                PTApplication.getContext().resources.getQuantityString(id, quantity)
    }

    /**
     * Picks the singular or plural form through the fixed quantities 1 and 2 rather than a real
     * count.
     */
    private fun getPlurals(@PluralsRes id: Int, singular: Boolean, appendSpace: Boolean = true): String {
        return (if (appendSpace) " " else "") +
                PTApplication.getContext().resources.getQuantityString(id, if (singular) SINGULAR_QUANTITY else PLURAL_QUANTITY)
    }

    /**
     * Display names have no leading space. They are looked up when the enum is first used, so the
     * application context must be ready at that point.
     */
    enum class ChooserTimeUnit(val numberOfDays: Int, val displayNameSingular: String, val displayNamePlural: String) {
        DAILY(1, getPlurals(R.plurals.days, SINGULAR_QUANTITY, false), getPlurals(R.plurals.days, PLURAL_QUANTITY, false)),
        WEEKLY(7, getPlurals(R.plurals.weeks, SINGULAR_QUANTITY, false), getPlurals(R.plurals.weeks, PLURAL_QUANTITY, false)),
        MONTHLY(30, getPlurals(R.plurals.months, SINGULAR_QUANTITY, false), getPlurals(R.plurals.months, PLURAL_QUANTITY, false))
    }

    // Compares by UTC day first, then by the time within that day
    fun compareTimes(d1: Date, d2: Date): Int {
        // 86400000 is the number of milliseconds in a day, so these are whole UTC days since the
        // epoch.
        val d1Day = (d1.time / 86400000L).toInt()
        val d2Day = (d2.time / 86400000L).toInt()
        // The result is negative, zero or positive like a comparator; only its sign carries
        // meaning.
        return if (d1Day != d2Day) d1Day - d2Day else (d1.time % 86400000L).toInt() - (d2.time % 86400000L).toInt()
    }

}
