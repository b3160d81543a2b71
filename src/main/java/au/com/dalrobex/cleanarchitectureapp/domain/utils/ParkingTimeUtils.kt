/*
 * Builds display strings for parking sessions: start and end labels, durations and countdowns. The
 * labels fill string resources from the application context, so they need a running application.
 * Day checks come from DateUtils, and formatting from Formatter and TicketDisplayUtils. The
 * @JvmName functions expose the extensions as plain-parameter calls.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.utils

import au.com.dalrobex.PTApplication
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.DateUtils.isSameDay
import au.com.dalrobex.cleanarchitectureapp.core.DateUtils.isToday
import au.com.dalrobex.cleanarchitectureapp.core.DateUtils.toLocalDateTime
import au.com.dalrobex.cleanarchitectureapp.core.Formatter.formatDateTime
import au.com.dalrobex.cleanarchitectureapp.core.Formatter.formatTime
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TicketDisplayUtils.getDurationDisplayString
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Date
import java.util.Locale

object ParkingTimeUtils {
    /**
     * Inside run, this is the current time and this@toStartTimeString is the session start.
     */
    fun Date.toStartTimeString(isMultidayParking: Boolean): String? = Date().run {
        // A start at or before now gives no label unless the parking is multi-day.
        if (this >= this@toStartTimeString && !isMultidayParking)
            return null

        // A start later today shows only the time. A start on another day, such as tomorrow at
        // 09:00, uses the multi-day template with date and time.
        if (isSameDay(toLocalDateTime(), this@toStartTimeString.toLocalDateTime())) {
            PTApplication.getContext().getString(
                R.string.session_start_time,
                this@toStartTimeString.toLocalDateTime().formatTime(FormatStyle.SHORT)
            )
        } else {
            PTApplication.getContext().getString(
                R.string.session_start_time_multi_day,
                this@toStartTimeString.toLocalDateTime().formatDateTime(FormatStyle.SHORT, FormatStyle.SHORT)
            )
        }
    }

    /**
     * An end on today's date shows only the time, and any other date shows date and time.
     */
    fun Date.toEndTimeString(): String = if (isToday()) {
        PTApplication.getContext().getString(
            R.string.session_end_time,
            toLocalDateTime().formatTime(FormatStyle.SHORT)
        )
    } else {
        PTApplication.getContext().getString(
            R.string.session_end_time_multi_day,
            toLocalDateTime().formatDateTime(FormatStyle.SHORT, FormatStyle.SHORT)
        )
    }

    @JvmName("startTimeStringOf") fun toStartTimeString(date: Date, isMultidayParking: Boolean): String? = date.toStartTimeString(isMultidayParking)
    @JvmName("endTimeStringOf") fun toEndTimeString(date: Date): String = date.toEndTimeString()

    /**
     * HOURS treats the receiver as minutes, so 135 gives "2:15". DAYS treats it as days,
     * converting to minutes before calling getDurationDisplayString.
     */
    fun Int.toParkingTimeString(parkingTimeUnit: ParkingTimeUnit) = when (parkingTimeUnit) {
        ParkingTimeUnit.HOURS -> minutesToHoursMinutesFormat()
        ParkingTimeUnit.DAYS -> (this * TicketDisplayUtils.MINUTES_IN_DAY).getDurationDisplayString(true)
    }

    /**
     * Hours are not capped, so 1500 gives "25:00". Minutes are padded to two digits, so 65 gives
     * "1:05".
     */
    private fun Int.minutesToHoursMinutesFormat(): String {
        val hours = this / 60
        val mins = this % 60
        return "$hours:${if (mins < 10) "0$mins" else "$mins"}"
    }

    fun Int.minutesToTimeString(): String {
        val hours = this / 60
        val mins = this % 60

        // Under an hour the hour part is dropped, so 45 gives ":45" while 125 gives "2:05".
        return if (hours < 1) String.format(":%02d", mins)
        else String.format("%01d:%02d", hours, mins)
    }

    /**
     * In an English locale, 14:05 gives "2:05 PM".
     */
    fun LocalTime.toHourMinuteDisplayFormat(locale: Locale = Locale.getDefault()): String =
        DateTimeFormatter.ofPattern("h:mm a", locale).format(this)

    /**
     * Compares the absolute gap from now in whole seconds, in either direction. With mins = 5, up
     * to 300 seconds counts.
     */
    fun LocalTime.isWithinMinutes(mins: Int) =
        Duration.between(LocalTime.now(), this).abs().seconds <= mins * 60

    fun LocalDateTime.isWithinMinutes(mins: Int) =
        Duration.between(LocalDateTime.now(), this).abs().seconds <= mins * 60

    /**
     * The receiver is the fraction of duration still left. With two hours and 0.25 this gives 1800
     * seconds, shown as "0:30:00". Anything of a day or more goes through getDurationDisplayString
     * in minutes.
     */
    fun Float.progressToTimeRemainingString(duration: Duration): String {
        val remainingDuration = Duration.ofSeconds((duration.seconds * this).toLong())
        return if (remainingDuration.toDays() > 0) {
            remainingDuration.toMinutes().toInt().getDurationDisplayString(true)
        } else {
            String.format("%01d:%02d:%02d", remainingDuration.toHours() % 24, remainingDuration.toMinutes() % 60, remainingDuration.seconds % 60)
        }
    }
}
