package au.com.dalrobex.sessions

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import au.com.dalrobex.MainActivity
import au.com.dalrobex.ParkingHistoryActivity
import au.com.dalrobex.R
import au.com.dalrobex.onWifi
import au.com.dalrobex.prepareHost
import au.com.dalrobex.registerUser
import au.com.dalrobex.startBackend
import au.com.dalrobex.stubs.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import au.com.dalrobex.models.Transaction
import au.com.dalrobex.profileSubMenus.parkingHistory.ParkingDetails
import com.google.gson.Gson

@RunWith(RobolectricTestRunner::class)
class ParkingHistoryTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        onWifi()
        server = startBackend()
    }

    @After
    fun stop() = server.stop()

    companion object {
        @JvmStatic @BeforeClass fun host() { prepareHost() }
    }

    /** The drawer's history entry, from the main screen. */
    private fun openHistory(): ParkingHistoryActivity {
        val main = launchMainAt(R.id.bottom_menu_sessions).requireActivity() as MainActivity
        main.onNavigationDrawerItemSelected(0, 0)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ParkingHistoryActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ParkingHistoryActivity::class.java, intent).setup().get()
    }

    /**
     * The list itself can't be drawn on this host: TransactionsAdapter's header format uses the
     * stand-alone weekday letter 'c', which Android's SimpleDateFormat knows and the JVM's does not.
     * So the screen opens on an empty history and the details dialog is opened for a transaction as the screen parses it from the stand-in.
     */
    @Test
    fun transactionDetailsEmailTheInvoice() {
        val account = registerUser(server)
        val history = openHistory()
        val ticket = startParking(server, account)
        call(server, account, "GET", "/V2/ParkingTag/Tickets?ticketId=${ticket["TicketId"].asLong}&stopTicket=true")
        val listed = call(server, account, "GET", "/V2/ParkingTag/Transactions?days=60&maxRecords=100")["TransactionList"].asJsonArray
        val transaction = Gson().fromJson(listed[0], Transaction::class.java)
        ParkingDetails.newInstance(transaction).show(history.supportFragmentManager, "ParkingDetails")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val details = ShadowDialog.getLatestDialog() as AlertDialog
        val transactionId = ticket["TransactionId"].asString
        assertEquals(transactionId, details.findViewById<TextView>(R.id.transactionid)!!.text.toString())
        details.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val chooser = shadowOf(history).nextStartedActivity
        @Suppress("DEPRECATION") val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals("Parking Invoice $transactionId", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("ABC123 / VIC"))
    }

    @Test
    fun noTransactionsOffersShowMoreOnce() {
        registerUser(server)
        openHistory()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val first = ShadowDialog.getLatestDialog() as AlertDialog
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowDialog.getLatestDialog() !== first }
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("No parking transactions for your account in the last 180 days.",
            second.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(android.view.View.GONE, second.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
    }
}
