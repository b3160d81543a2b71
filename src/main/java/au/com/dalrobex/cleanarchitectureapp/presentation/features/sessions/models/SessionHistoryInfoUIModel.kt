/*
 * Holds the display-ready text for one past parking session and builds these rows from domain
 * Transaction records. The companion's toUIModel extension parses each transaction's start and end
 * times. It then fills one of three string-resource templates, chosen by how far apart those times
 * are, and formats the costs with CurrencyUtils. Any transaction whose conversion throws is
 * dropped, so the result can be shorter than the input. MOCK_LIST provides fixed rows that do not
 * go through this conversion.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models

import au.com.dalrobex.PTApplication
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.DateUtils
import au.com.dalrobex.cleanarchitectureapp.core.Formatter
import au.com.dalrobex.cleanarchitectureapp.domain.utils.CurrencyUtils
import au.com.dalrobex.cleanarchitectureapp.domain.utils.KotlinUtils
import au.com.dalrobex.models.Transaction
import java.time.format.FormatStyle

/**
 * Every field is already formatted text. discount and originalCost are null when a transaction has
 * no usable non-zero value for them.
 */
data class SessionHistoryInfoUIModel(
    val transactionId: String?,
    val zoneNumber: String,
    val streetName: String,
    val dateTime: String,
    val vehicleNumberPlate: String,
    val parkingCost: String,
    val discount: String?,
    val originalCost: String?,
    val duration: String,
){
    companion object{
        /**
         * Holds four fixed entries. Only the first sets discount and originalCost, and the other
         * three leave both null.
         */
        val MOCK_LIST = listOf(
            SessionHistoryInfoUIModel(
                transactionId = "4000000000049716050",
                zoneNumber = "12345678",
                streetName = "York Street",
                dateTime = "26 June - 9:41 am - 11:11 am",
                vehicleNumberPlate = "ABC123",
                parkingCost = "$2.10",
                discount = "$-0.05",
                originalCost = "$2.15",
                duration = "1 min"
            ),
            SessionHistoryInfoUIModel(
                transactionId = "4000000000049716050",
                zoneNumber = "12345679",
                streetName = "York Street",
                dateTime = "26 June - 9:41 am - 11:11 am",
                vehicleNumberPlate = "ABC123",
                parkingCost = "$5.00",
                discount = null,
                originalCost = null,
                duration = "1 min"
            ),
            SessionHistoryInfoUIModel(
                transactionId = "4000000000049716050",
                zoneNumber = "12345670",
                streetName = "York Street",
                dateTime = "26 June - 9:41 am - 11:11 am",
                vehicleNumberPlate = "ABC123",
                parkingCost = "$5.00",
                discount = null,
                originalCost = null,
                duration = "1 min"
            ),
            SessionHistoryInfoUIModel(
                transactionId = "4000000000049716050",
                zoneNumber = "12345671",
                streetName = "York Street",
                dateTime = "26 June - 9:41 am - 11:11 am",
                vehicleNumberPlate = "ABC123",
                parkingCost = "$5.00",
                discount = null,
                originalCost = null,
                duration = "1 min"
            )
        )

        fun List<Transaction>.toUIModel(): List<SessionHistoryInfoUIModel> {
            // mapNotNull keeps the input order and skips the nulls returned from the catch below.
            return this.mapNotNull { transaction->
                try {
                    // Both timestamps must parse before any template is chosen. A parse failure in
                    // either one drops the transaction.
                    val startDateTime = Formatter.parse(transaction.ticketStartTime)
                    val endDateTime = Formatter.parse(transaction.ticketEndTime)
                    // The same-day test runs before the within-one-day test, so a session that
                    // fits both uses the single-day template.
                    val formattedDateTime = if(DateUtils.isSameDay(startDateTime,endDateTime)){
                        // The template takes three values in order: the start date in MEDIUM
                        // style, then the start and end times in SHORT style. A session from 9:41
                        // am to 11:11 am on one day therefore shows a single date with both times.
                        PTApplication.getContext().getString(R.string.session_time_single_day).format(Formatter.formatDate(startDateTime, FormatStyle.MEDIUM), Formatter.formatTime(startDateTime, FormatStyle.SHORT), Formatter.formatTime(endDateTime, FormatStyle.SHORT))
                    }else if(DateUtils.isWithinOneDay(startDateTime,endDateTime)){
                        // The overnight template takes four values: the start date and time, then
                        // the end date and time.
                        PTApplication.getContext().getString(R.string.session_time_overnight).format(Formatter.formatDate(startDateTime, FormatStyle.MEDIUM), Formatter.formatTime(startDateTime, FormatStyle.SHORT), Formatter.formatDate(endDateTime, FormatStyle.MEDIUM), Formatter.formatTime(endDateTime, FormatStyle.SHORT))
                    }else{
                        // For longer sessions only the two dates are filled in, and the times are
                        // left out.
                        PTApplication.getContext().getString(R.string.session_time_multi_day).format(Formatter.formatDate(startDateTime, FormatStyle.MEDIUM), Formatter.formatDate(endDateTime, FormatStyle.MEDIUM))
                    }
                    // A missing zone, street or plate becomes an empty string. parkingCost goes
                    // through toInt, so non-numeric text throws and the transaction lands in the
                    // catch. discount and originalCost are formatted only when
                    // KotlinUtils.isNonZeroIntString accepts them, and are null otherwise.
                    SessionHistoryInfoUIModel(
                        transactionId = transaction.externalTransactionId,
                        zoneNumber = transaction.zoneName?:"",
                        streetName = transaction.streetName?:"",
                        dateTime = formattedDateTime,
                        vehicleNumberPlate = transaction.licencePlate?:"",
                        parkingCost = transaction.parkingCost?.let { CurrencyUtils.formatCurrency(it.toInt()) }?:"",
                        discount = if(KotlinUtils.isNonZeroIntString(transaction.discount)) CurrencyUtils.formatCurrency(transaction.discount!!.toInt()) else null,
                        originalCost = if(KotlinUtils.isNonZeroIntString(transaction.originalCost)) CurrencyUtils.formatCurrency(transaction.originalCost!!.toInt()) else null,
                        duration = transaction.durationString
                        )
                }catch (e: Exception){
                    // Transactions that cannot be parsed are left out of the list
                    null
                }
            }
        }
    }
}
