/*
 * Tests the beacon ticket screen and the barcode screen against the server. Each test gets a newly
 * registered account. The ticket screen is reached by sending the vehicles request with
 * BeaconHandler's own listener and then building the activity that the handler starts. Its pay
 * button is pressed with and without a card on the account, and the result is checked on screen
 * and in the server's active tickets.
 */
package au.com.dalrobex.parking

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.BarCodeActivity
import au.com.dalrobex.BaseActivity
import au.com.dalrobex.CreateBeaconTicket
import au.com.dalrobex.PTApplication
import au.com.dalrobex.R
import au.com.dalrobex.StandInTest
import au.com.dalrobex.activeTickets
import au.com.dalrobex.addCard
import au.com.dalrobex.api.DalroBexApi
import au.com.dalrobex.beacons.BeaconHandler
import au.com.dalrobex.registerUser
import au.com.dalrobex.waitFor
import com.android.volley.Response
import com.google.gson.JsonObject
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class CreateTicketTest : StandInTest() {
    /**
     * The JSON returned for registration, set in setUp and handed to addCard and activeTickets.
     */
    private lateinit var account: JsonObject

    @Before
    fun setUp() {
        // Frames wait for the clock to move: the pay button's blinking never ends.
        ShadowChoreographer.setPaused(true)
        account = registerUser(server)
    }

    /**
     * The ticket screen a parking beacon of [zone] opens: BeaconHandler, on a beacon newly seen
     * (Bluetooth ranging cannot run here), asks for the user's vehicles with the app's request and
     * its listener, then for the zone, and starts CreateBeaconTicket.
     */
    private fun beaconTicketIntent(zone: String): Intent {
        val app = ApplicationProvider.getApplicationContext<PTApplication>()
        // A handler of this test's application (the app keeps one for the process).
        val handler = BeaconHandler::class.java.getDeclaredConstructor(PTApplication::class.java)
            .apply { isAccessible = true }.newInstance(app)
        // Reflection reaches the non-public getVehicleListSuccessListener. The cast assumes the
        // method returns a Volley Listener of JSONObject.
        @Suppress("UNCHECKED_CAST")
        val vehiclesListener = BeaconHandler::class.java.getDeclaredMethod("getVehicleListSuccessListener", String::class.java)
            .apply { isAccessible = true }.invoke(handler, zone) as Response.Listener<JSONObject>
        // This is null when no session token is stored, and it is passed to DalroBexApi as it
        // stands.
        val session = app.getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("sessionToken", null)
        BaseActivity.getRequestQueue(app).add(DalroBexApi(session).getVehicles(vehiclesListener, handler.errorListener))
        // Peeking leaves the started intent queued, so the next line can take it.
        assertTrue(waitFor(100) { shadowOf(app).peekNextStartedActivity() != null })
        return shadowOf(app).nextStartedActivity
    }

    private fun open(zone: String): CreateBeaconTicket {
        val intent = beaconTicketIntent(zone)
        assertEquals(CreateBeaconTicket::class.java.name, intent.component?.className)
        // The activity is only created, started and resumed; unlike setup(), this skips postCreate
        // and visible().
        return Robolectric.buildActivity(CreateBeaconTicket::class.java, intent).create().start().resume().get()
    }

    @Test
    fun beaconZoneTicketPaysForParking() {
        server.addCard(account)
        val activity = open("10001234")
        assertEquals("10001234", activity.findViewById<TextView>(R.id.ticket_zone_name).text.toString())
        // Only the start of the vehicle text is checked.
        assertTrue(activity.findViewById<TextView>(R.id.ticket_vehicle).text.startsWith("ABC123"))
        activity.findViewById<View>(R.id.ticket_pay_button).performClick()
        assertTrue(waitFor(100) { activity.isFinishing })
        val tickets = server.activeTickets(account)
        assertEquals(1, tickets.size())
        assertEquals("10001234", tickets[0].asJsonObject["ZoneName"].asString)
        // No duration is chosen in this test, yet the ticket must be for 120 minutes.
        assertEquals(120, tickets[0].asJsonObject["Duration"].asInt)
    }

    @Test
    fun declinedPaymentAsksForCardDetails() {
        // No card is added here, so pressing pay must not produce a ticket.
        val activity = open("10001234")
        val pay = activity.findViewById<View>(R.id.ticket_pay_button)
        pay.performClick()
        // The button being enabled again marks the end of the payment attempt, after which the
        // dialog is checked.
        assertTrue(waitFor(100) { pay.isEnabled })
        assertEquals(activity.getString(R.string.settings_card_button), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertEquals(0, server.activeTickets(account).size())
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun barcodeScreenShowsTheTicketCode() {
        // A Pending status is expected to show the scan-to-start prompt.
        val intent = Intent(ApplicationProvider.getApplicationContext(), BarCodeActivity::class.java)
            .putExtra("barcode", "5551234").putExtra("zoneName", "10001234").putExtra("zoneDescription", "Collins Street")
            .putExtra("status", "Pending")
        val activity = Robolectric.buildActivity(BarCodeActivity::class.java, intent).setup().get()
        // This only checks that an image was set, not what it encodes.
        assertNotNull((activity.findViewById<android.widget.ImageView>(R.id.ticket_barcode).drawable))
        assertEquals(activity.getString(R.string.scan_to_start_prompt), activity.findViewById<TextView>(R.id.status).text.toString())
        assertTrue(!activity.isFinishing)
    }
}
