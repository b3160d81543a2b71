/*
 * Robolectric tests of the parking history screen, which is reached from the first row of the
 * navigation drawer. openHistory() goes through launchMainAt, opens the drawer and taps row 0,
 * then rebuilds ParkingHistoryActivity from the intent that tap started. One test seeds the
 * backend server with three stopped sessions and checks the list, its day header, the details
 * dialog and the invoice email. The other starts with no transactions and checks that the wider
 * search is offered only once.
 */
package au.com.dalrobex.sessions

import android.content.DialogInterface
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import au.com.dalrobex.MainActivity
import au.com.dalrobex.ParkingHistoryActivity
import au.com.dalrobex.R
import au.com.dalrobex.StandInTest
import au.com.dalrobex.call
import au.com.dalrobex.models.Transaction
import au.com.dalrobex.registerUser
import au.com.dalrobex.startParking
import au.com.dalrobex.waitFor
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import se.emilsjolander.stickylistheaders.StickyListHeadersListView

@RunWith(RobolectricTestRunner::class)
class ParkingHistoryTest : StandInTest() {

    /** The drawer's history row, tapped on the main screen. */
    private fun openHistory(): ParkingHistoryActivity {
        // The sessions tab is opened first, so the map tab is never drawn.
        val main = launchMainAt(R.id.bottom_menu_sessions).requireActivity() as MainActivity
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START)
        // The drawer animates open, so the list rows are waited for before they are tapped.
        waitFor { drawer.isDrawerOpen(GravityCompat.START) }
        // The drawer fragment's root view is itself the ListView of rows.
        val rows = main.supportFragmentManager.findFragmentById(R.id.navigation_drawer)!!.requireView() as ListView
        // Row 0 is expected to start ParkingHistoryActivity. The intent is only recorded, so the
        // test builds the activity from it below.
        rows.performItemClick(rows.getChildAt(0), 0, 0)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ParkingHistoryActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ParkingHistoryActivity::class.java, intent).setup().get()
    }

    @Test
    fun historyListsTheTransactionsAndATappedOneEmailsItsInvoice() {
        val account = registerUser(server)
        // Each session is started in zone 20004530 and stopped at once with stopTicket=true, so it
        // becomes a transaction. Only its TransactionId is kept for the comparison.
        val ids = (1..3).map {
            val ticket = server.startParking(account, zone = "20004530")
            server.call(account, "GET", "/V2/ParkingTag/Tickets?ticketId=${ticket["TicketId"].asLong}&stopTicket=true")
            ticket["TransactionId"].asString
        }
        val history = openHistory()
        val list = history.findViewById<StickyListHeadersListView>(R.id.transactions_list)
        // The list loads asynchronously, so the test waits for exactly three rows.
        waitFor { list.adapter?.count == 3 }
        val items = (0 until 3).map { list.adapter.getItem(it) as Transaction }
        // The transactions are compared as sets because the list's sort order is not asserted.
        assertEquals(ids.toSet(), items.map { it.externalTransactionId }.toSet())
        // Rows are drawn under their day's header (off touch mode, the list scrolls to the focused footer).
        val shown = list.firstVisiblePosition
        // The row at firstVisiblePosition is the one drawn as child 0, so its data and its view
        // refer to the same transaction.
        val transactionId = items[shown].externalTransactionId
        assertEquals(transactionId, list.getListChildAt(0).findViewById<TextView>(R.id.transactionid).text.toString())
        // The first 19 characters of ticketStartTime are taken as an ISO local date-time, so any
        // fraction or zone is dropped. The header text is then rebuilt as two-digit day, short
        // month, year and weekday. Locale.US keeps the month and day names English whatever the
        // default locale is.
        assertEquals(LocalDateTime.parse(items[shown].ticketStartTime!!.take(19)).format(DateTimeFormatter.ofPattern("dd MMM yyyy, EEEE", Locale.US)),
            history.findViewById<TextView>(R.id.dateField).text.toString())

        // StickyListHeadersListView wraps a plain ListView, and the click goes to that inner list
        // with the adapter position of the row.
        list.wrappedList.performItemClick(list.getListChildAt(0), shown, 0)
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val details = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(transactionId, details.findViewById<TextView>(R.id.transactionid)!!.text.toString())
        // In the details dialog the negative button sends the invoice.
        details.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val chooser = shadowOf(history).nextStartedActivity
        // The started intent is a chooser, and the email itself travels inside it as EXTRA_INTENT.
        @Suppress("DEPRECATION") val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals("Parking Invoice $transactionId", email.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = email.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("ABC123 / VIC"))
        // The cost includes GST, so the GST line is an eleventh of it.
        assertTrue(text.contains("GST - $" + String.format("%.2f", items[shown].parkingCost!!.toFloat() / 11.0)))
    }

    @Test
    fun noTransactionsOffersShowMoreOnce() {
        registerUser(server)
        // With no transactions registered, opening the history is expected to raise a dialog on
        // its own.
        openHistory()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val first = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button asks for the longer period.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The progress overlay shows while the wider history loads.
        waitFor { ShadowDialog.getLatestDialog().let { it is AlertDialog && it !== first } }
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        // After the wider search the message covers 180 days.
        assertEquals("No parking transactions for your account in the last 180 days.",
            second.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button is hidden this time, so the longer search cannot be offered a second
        // time.
        assertEquals(android.view.View.GONE, second.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
    }
}
