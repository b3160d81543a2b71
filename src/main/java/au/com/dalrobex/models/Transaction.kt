/*
 * Transaction is a Serializable record of one parking transaction whose fields can only be set
 * from outside for zoneName. Its display properties parse the stored start and end time strings
 * through TicketDisplayUtils on every access and format the result. The duration text depends on
 * comparing duration with MINUTES_IN_DAY and on whether start and end fall on the same day. Cost
 * strings are formatted separately by getCostString.
 */
package au.com.dalrobex.models

import android.text.TextUtils

import au.com.dalrobex.cleanarchitectureapp.core.DateUtils
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TicketDisplayUtils

import java.io.Serializable
import java.text.DecimalFormat
import java.text.ParseException
import java.util.Date

class Transaction : Serializable {

    var ticketEndTime: String? = null
        private set
    var ticketStartTime: String? = null
        private set
    var parkingCost: String? = null
        private set
    var discount: String? = null
        private set
    var originalCost: String? = null
        private set
    var duration: Int = 0
        private set
    var streetName: String? = null
        private set
    var externalTransactionId: String? = null
        private set
    var zoneName: String? = null
    var stateOfRegistration: String? = null
        private set
    var licencePlate: String? = null
        private set
    var phoneNumber: String? = null
        private set

    /**
     * The flag passed is true when duration is over MINUTES_IN_DAY, or equal to it while start and
     * end fall on different days. If duration equals MINUTES_IN_DAY and both times are on the same
     * day, the flag is false.
     */
    val durationString: String
        get() = TicketDisplayUtils.getDurationDisplayString(duration, duration > TicketDisplayUtils.MINUTES_IN_DAY || duration == TicketDisplayUtils.MINUTES_IN_DAY && !isTicketStartAndEndOnSameDay)

    val starttime: Date?
        get() = TicketDisplayUtils.getTimeFromString(ticketStartTime)

    val startTimeString: String
        get() = TicketDisplayUtils.getTimeFormat().format(TicketDisplayUtils.getTimeFromString(ticketStartTime))

    val endtime: Date?
        get() = TicketDisplayUtils.getTimeFromString(ticketEndTime)

    val endTimeString: String
        get() = TicketDisplayUtils.getTimeFormat().format(TicketDisplayUtils.getTimeFromString(ticketEndTime))

    val dateString: String
        get() = TicketDisplayUtils.getDateFormat().format(TicketDisplayUtils.getTimeFromString(ticketStartTime))

    fun getCostString(cost: String): String {
        return if (!TextUtils.isEmpty(cost)) {
            val df = DecimalFormat("0.00")
            df.maximumFractionDigits = 2
            val value = cost.toDouble()
            (if (value < 0) "-$" else "$") + df.format(Math.abs(value))
        } else {
            "-"
        }
    }

    /**
     * If a ParseException is thrown while converting, the result falls through to false.
     */
    private val isTicketStartAndEndOnSameDay: Boolean
        get() {
            try {
                val startDateTime = starttime?.let { DateUtils.toLocalDateTime(it) }
                val endDateTime = endtime?.let { DateUtils.toLocalDateTime(it) }
                return DateUtils.isSameDay(startDateTime, endDateTime)
            } catch (e: ParseException) {
            }

            return false
        }
}
