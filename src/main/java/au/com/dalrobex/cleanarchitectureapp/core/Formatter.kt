/*
 * Parses and formats date-time strings and java.time values with patterns resolved under an en-NZ
 * or en-AU locale, and returns "" or null instead of throwing. parseAndFormat chains parse into
 * format. formatTime and formatDateTime first build a localized pattern, then rewrite its hour
 * letters to match the device's 12/24-hour setting, which is read through the application context.
 * The extension overloads get distinct JVM names so that Java callers can reach both forms.
 */
package au.com.dalrobex.cleanarchitectureapp.core

import au.com.dalrobex.PTApplication
import au.com.dalrobex.helper.Utils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.chrono.IsoChronology
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.FormatStyle
import java.time.temporal.TemporalAccessor
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object Formatter {

    const val FORMAT_DATETIME_ISO = "yyyy-MM-dd'T'HH:mm:ss"
    const val UTC_DATETIME_FORMAT_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    /**
     * Recomputed on every access, so the locale follows Utils.isAucklandVersion() at call time.
     */
    private val defaultLocale: Locale
        get() = if (Utils.isAucklandVersion()) Locale("en", "NZ") else Locale(
            "en",
            "AU"
        )

    fun parseAndFormat(
        dateTimeString: String?,
        inputFormat: String,
        outputFormat: String
    ): String {
        // A parse failure makes parse return null, and format turns that null into "", so every
        // failure ends as "".
        if (dateTimeString == null) return ""
        return runCatching {
            format(
                dateTime = parse(dateTimeString, format = inputFormat),
                format = outputFormat
            )
        }.getOrDefault("")
    }

    /**
     * LocalDateTime.parse needs both date and time fields, so a date-only pattern yields null.
     */
    fun parse(dateTimeString: String?, format: String = FORMAT_DATETIME_ISO): LocalDateTime? {
        if (dateTimeString == null) return null
        return runCatching {
            val formatter = DateTimeFormatter.ofPattern(format, defaultLocale)
            LocalDateTime.parse(dateTimeString, formatter)
        }.getOrNull()
    }

    fun format(dateTime: TemporalAccessor?, format: String = FORMAT_DATETIME_ISO): String {
        if (dateTime == null) return ""
        return runCatching {
            val formatter = DateTimeFormatter.ofPattern(format, defaultLocale)
            formatter.format(dateTime)
        }.getOrDefault("")
    }

    fun formatDate(dateTime: TemporalAccessor?, dayStyle: FormatStyle): String {
        if (dateTime == null) return ""
        return runCatching {
            // Uses the formatter's default locale, not defaultLocale.
            val formatter = DateTimeFormatter.ofLocalizedDate(dayStyle)
            formatter.format(dateTime)
        }.getOrDefault("")
    }

    fun formatTime(dateTime: TemporalAccessor?, timeStyle: FormatStyle): String {
        if (dateTime == null) return ""
        return runCatching {
            // FormatStyle ordinals (FULL 0 to SHORT 3) line up with the DateFormat style
            // constants. A failed cast is caught and gives "".
            val formatter =
                DateFormat.getTimeInstance(timeStyle.ordinal, defaultLocale) as SimpleDateFormat
            val format = updateTimeFormat(formatter.toPattern())
            // A null pattern from updateTimeFormat throws here and is caught. No locale is passed,
            // so AM/PM text uses the JVM default locale.
            val finalFormat = DateTimeFormatter.ofPattern(format)
            finalFormat.format(dateTime)
        }.getOrDefault("")
    }

    fun formatDateTime(dateTime: TemporalAccessor?, dayStyle: FormatStyle, timeStyle: FormatStyle):
            String {
        if (dateTime == null) return ""
        return runCatching {
            // The pattern is built for defaultLocale. Only its text is reused, after the hour
            // letters are adjusted.
            val format = DateTimeFormatterBuilder.getLocalizedDateTimePattern(
                dayStyle,
                timeStyle,
                IsoChronology.INSTANCE,
                defaultLocale
            )
            val finalPattern = updateTimeFormat(format)
            DateTimeFormatter.ofPattern(finalPattern).format(dateTime)
        }.getOrDefault("")
    }

    fun Date.toUTCDateWithMillisString(): String {
        // A new instance is created per call. Locale.US keeps the digits ASCII, and the literal
        // 'Z' is correct only because the zone is set to UTC.
        val df = SimpleDateFormat(UTC_DATETIME_FORMAT_WITH_MILLIS, Locale.US)
        df.timeZone = TimeZone.getTimeZone("UTC")
        return df.format(this)
    }

    @JvmName("utcDateWithMillisStringOf") fun toUTCDateWithMillisString(date: Date): String = date.toUTCDateWithMillisString()
    @JvmName("formatTimeOf") fun TemporalAccessor?.formatTime(timeStyle: FormatStyle): String = formatTime(this, timeStyle)
    @JvmName("formatDateTimeOf") fun TemporalAccessor?.formatDateTime(dayStyle: FormatStyle, timeStyle: FormatStyle): String = formatDateTime(this, dayStyle, timeStyle)

    private fun is24HourFormat(): Boolean {
        // PTApplication.getContext() must be available before any time formatting runs.
        return android.text.format.DateFormat.is24HourFormat(PTApplication.getContext())
    }

    // Matches the hour letters to the device's 12/24-hour setting; drops the AM/PM marker in 24-hour mode.
    private fun updateTimeFormat(pattern: String?): String? {
        return if (is24HourFormat()) {
            // For example, "h:mm a" becomes "H:mm " and then "H:mm" after trim.
            pattern?.replace("h", "H")?.replace("a", "")?.trim()
        } else {
            // For example, "HH:mm" becomes "hh:mm".
            pattern?.replace("H", "h")?.trim()
        }
    }
}
