/*
 * Tests what the app does when a beacon of its parking region is ranged. range() does the
 * Bluetooth library's part directly: it gets the handler, gives it the application's BeaconManager
 * by reflection, runs its service-connect callback, then reports the beacon to the last ranging
 * notifier. A user who isn't parked gets a notification and the CreateBeaconTicket screen for the
 * beacon's zone. A parked user gets only the notification.
 */
package au.com.dalrobex.background

import android.app.NotificationManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.CreateBeaconTicket
import au.com.dalrobex.PTApplication
import au.com.dalrobex.StandInTest
import au.com.dalrobex.beacons.BeaconHandler
import au.com.dalrobex.registerUser
import au.com.dalrobex.startParking
import au.com.dalrobex.waitFor
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconTest : StandInTest() {
    /**
     * The application is cast to PTApplication so the test can read nearByZone.
     */
    private val app: PTApplication = ApplicationProvider.getApplicationContext()
    private val notifications = app.getSystemService(NotificationManager::class.java)

    @Before
    fun start() {
        // The handler is kept statically, as on a device for the life of the process; each test has its own application.
        BeaconHandler::class.java.getDeclaredField("beaconHandlerInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The library's part once Bluetooth finds the app's region: its service connects (the
     * handler's beacon manager is the application's, as its Bluetooth check sets it) and ranging
     * reports [beacon] to the range notifier the handler added.
     */
    private fun range(beacon: Beacon) {
        val handler = BeaconHandler.getInstance(app)
        val manager = BeaconManager.getInstanceForApplication(app)
        // beaconManager is private and is set here by reflection, so the handler works on the same
        // manager whose notifiers are read below.
        BeaconHandler::class.java.getDeclaredField("beaconManager").apply { isAccessible = true }.set(handler, manager)
        // This is what adds the range notifier that the next lines call.
        handler.onBeaconServiceConnect()
        // The region's first identifier is the same UUID as the beacon's id1.
        val region = Region("parkingRegions", Identifier.parse("ABCD1234-DCBA-4321-5555-666677778888"), null, null)
        // last() picks the most recently added notifier, which is the one from
        // onBeaconServiceConnect above.
        manager.rangingNotifiers.last().didRangeBeaconsInRegion(listOf(beacon), region)
    }

    /**
     * The zone number is split across two identifiers. For 10001234, id2 is "1000" and id3 is
     * "1234".
     */
    private fun zoneBeacon(zone: Int) = Beacon.Builder().setId1("ABCD1234-DCBA-4321-5555-666677778888")
        .setId2(zone.toString().take(4)).setId3(zone.toString().drop(4)).setRssi(-60).setTxPower(-59).build()

    @Test
    fun beaconOfAZoneOpensItsTicket() {
        registerUser(server)
        range(zoneBeacon(10001234))
        var ticket: Intent? = null
        // The intent is kept at the moment it is read, because nextStartedActivity removes it from
        // the queue.
        waitFor { shadowOf(app).nextStartedActivity?.also { ticket = it } != null }
        assertEquals(CreateBeaconTicket::class.java.name, ticket?.component?.className)
        // The zone name is id2 and id3 joined back together.
        assertEquals("10001234", ticket?.getBundleExtra("ticketDetails")?.getString("selectedZoneName"))
        assertEquals("10001234", app.nearByZone)
        // The beacon notification is posted under id 145654.
        assertEquals("You are in the vicinity of Zone - 10001234", shadowOf(shadowOf(notifications).getNotification(145654)).contentText)
        // Builds the ticket screen from the exact intent it was started with, checking that it
        // sets up without throwing.
        Robolectric.buildActivity(CreateBeaconTicket::class.java, ticket).setup()
    }

    @Test
    fun whileParkedABeaconOnlyNotifies() {
        // An active ticket with the driving reminder on, for the newly registered user.
        server.startParking(registerUser(server), drivingReminder = true)
        range(zoneBeacon(10001235))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
        // Only the vicinity notification, and no screen.
        assertEquals(1, shadowOf(notifications).size())
    }
}
