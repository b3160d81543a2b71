/*
 * Converts between java.util.Date and java.time types and compares dates. It uses the system
 * default zone unless a zone is passed in. Each comparison helper returns false for null input or
 * when a calculation throws.
 */
package au.com.dalrobex.cleanarchitectureapp.core

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Calendar
import java.util.Date

object DateUtils {

    /**
     * Places this time on the given day, today by default, in the system zone.
     */
    fun LocalTime.toDate(localDate: LocalDate = LocalDate.now()): Date {
        return Date.from(
            atDate(localDate)
                .atZone(
                    ZoneId.systemDefault()
                ).toInstant()
        )
    }

    /**
     * Keeps only the wall-clock time in zoneId and drops the date.
     */
    fun Date.toLocalTime(zoneId: ZoneId = ZoneId.systemDefault()): LocalTime {
        return Instant.ofEpochMilli(this.time)
            .atZone(zoneId)
            .toLocalTime()
    }

    fun Date.toLocalDate(zoneId: ZoneId = ZoneId.systemDefault()): LocalDate {
        return toInstant().atZone(zoneId).toLocalDate()
    }

    fun Date.toLocalDateTime(): LocalDateTime {
        return toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()
    }

    fun LocalDateTime.toDate(): Date = Date.from(this.atZone(ZoneId.systemDefault()).toInstant())

    /**
     * Java-callable wrappers with distinct JVM names, so they don't clash with the extensions.
     */
    @JvmName("localDateTimeOf") fun toLocalDateTime(date: Date): LocalDateTime = date.toLocalDateTime()
    @JvmName("dateOf") fun toDate(localDateTime: LocalDateTime): Date = localDateTime.toDate()
    @JvmName("localDateOf") fun toLocalDate(date: Date): LocalDate = date.toLocalDate()

    fun isSameDay(date1: LocalDateTime?, date2: LocalDateTime?): Boolean {
        if (date1 == null || date2 == null) {
            // If either date is null, they are not the same day.
            return false
        }

        return try {
            // Only the calendar date is compared: 23:59 and 00:01 on the next day give false.
            val day1 = date1.toLocalDate()
            val day2 = date2.toLocalDate()
            day1 == day2
        } catch (ignore: Throwable) {
            false
        }
    }

    fun isWithinOneDay(date1: LocalDateTime?, date2: LocalDateTime?): Boolean {
        if (date1 == null || date2 == null) {
            return false
        }

        return try {
            // The duration is negative when date2 is before date1, so the range check below covers
            // both orders.
            val duration = Duration.between(date1, date2)
            // toHours truncates toward zero: 24h59m gives 24, which is accepted, while exactly 25h
            // is rejected.
            val hoursDiff = duration.toHours()
            hoursDiff <= 24 && hoursDiff >= -24
        } catch (ignore: Throwable) {
            false
        }
    }

    fun Date.isToday(): Boolean {
        // Both calendars use the default zone, so "today" follows the device's time zone.
        val calendarToday: Calendar = Calendar.getInstance()
        val calendarPassedToday: Calendar = Calendar.getInstance()
        calendarPassedToday.time = this

        return calendarPassedToday.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) && calendarPassedToday.get(Calendar.MONTH) == calendarToday.get(
            Calendar.MONTH
        )
                &&
                calendarPassedToday.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)
    }

    fun LocalDateTime.isToday(): Boolean {
        val date = this.toLocalDate()
        // LocalDate.now() reads the system clock in the default zone.
        return date == LocalDate.now()
    }
}
