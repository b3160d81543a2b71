/*
 * Turns optional pre-book and tariff start times into the values the set-up-parking screen shows:
 * the allowed pre-book window, the ticket start it uses, the button label and the start-time text.
 * A null start time stands for the current time. getPrebookDateTimeDisplay builds on
 * getTicketStartDateTime, so both follow its rule that the later of the two times wins. Labels
 * come from the application context and the shared formatter, and duration lists are formatted
 * through TicketDisplayUtils.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.utils

import au.com.dalrobex.PTApplication
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.DateUtils.isToday
import au.com.dalrobex.cleanarchitectureapp.core.Formatter
import au.com.dalrobex.cleanarchitectureapp.domain.utils.ParkingTimeUtils.isWithinMinutes
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TicketDisplayUtils
import java.time.LocalDateTime
import java.time.format.FormatStyle

object SetUpParkingUtils {

    fun getPrebookDateTimeRange(
        preBookHoursInAdvance: Int,
        tariffStartDateTime: LocalDateTime?,
    ): ClosedRange<LocalDateTime> {
        val now = LocalDateTime.now()
        // The window opens at the tariff start only while that is still in the future, otherwise
        // at the current time.
        val preBookStartDateTime = if (tariffStartDateTime?.isAfter(now) == true) {
            tariffStartDateTime
        } else {
            now
        }

        // For example, with 48 hours in advance and a past tariff start, the range runs from now
        // to now plus 48 hours.
        return preBookStartDateTime..preBookStartDateTime.plusHours(preBookHoursInAdvance.toLong())
    }

    fun getTicketStartDateTime(
        prebookStartDateTime: LocalDateTime?,
        tariffStartDateTime: LocalDateTime?,
    ): LocalDateTime? {
        // Times at or within a minute of now are treated as "now" (null)
        fun nowToNull(time: LocalDateTime?) = if (time == null || time == LocalDateTime.now() || time.isWithinMinutes(1)) null else time

        val prebookStartDateTimeAccountingForNull = nowToNull(prebookStartDateTime)
        val tariffStartDateTimeAccountingForNull = nowToNull(tariffStartDateTime)

        // Picks the later of the two starts: the tariff start wins when there is no pre-book start
        // or the pre-book start is not after it. So a pre-book start of 10:00 with a tariff start
        // of 11:00 gives 11:00, and a null result means start now.
        return if (prebookStartDateTimeAccountingForNull == null || (tariffStartDateTimeAccountingForNull != null && !prebookStartDateTimeAccountingForNull.isAfter(tariffStartDateTimeAccountingForNull))) {
            tariffStartDateTimeAccountingForNull
        } else {
            prebookStartDateTimeAccountingForNull
        }
    }

    fun getStartParkingButtonText(
        prebookStartDateTime: LocalDateTime?,
    ): String {
        // A missing or imminent pre-book start means parking begins right away, so the label
        // changes from book to start parking.
        return if (prebookStartDateTime == null || prebookStartDateTime.isWithinMinutes(1)) {
            PTApplication.getContext().getString(R.string.start_parking)
        } else {
            PTApplication.getContext().getString(R.string.book)
        }
    }

    fun getPrebookDateTimeDisplay(
        prebookStartDateTime: LocalDateTime?,
        tariffStartDateTime: LocalDateTime?,
    ): String {
        val ticketStartDateTime = getTicketStartDateTime(prebookStartDateTime, tariffStartDateTime)

        // Repeats the now check on the chosen start, then shows only the time for today and both
        // date and time for later days.
        return if (ticketStartDateTime == null || ticketStartDateTime == LocalDateTime.now() || ticketStartDateTime.isWithinMinutes(
                1
            )
        ) {
            PTApplication.getContext().getString(R.string.now)
        } else if (ticketStartDateTime.isToday()) {
            Formatter.formatTime(ticketStartDateTime, FormatStyle.SHORT)
        } else {
            Formatter.formatDateTime(ticketStartDateTime, FormatStyle.SHORT, FormatStyle.SHORT)
        }
    }

    fun getPermittedDurationsDisplayList(
        normalisedPermittedDurations: List<Int>,
        isMultidayParking: Boolean
    ): List<String> = normalisedPermittedDurations
        .mapNotNull {
            // Multiday values are multiplied by 24 * 60 before formatting, so 2 becomes 2880. Any
            // entry whose formatting throws is dropped, so the output can be shorter than the
            // input.
            runCatching {
                TicketDisplayUtils
                    .getDurationDisplayString(
                        if (isMultidayParking) it * 24 * 60 else it,
                        isMultidayParking
                    )
            }
                .getOrNull()
        }
}
