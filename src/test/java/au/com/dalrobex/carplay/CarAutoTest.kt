/*
 * Runs the car app session in androidx.car.app's test host against the `server` from StandInTest,
 * and steers it the way a driver would by calling the click and selection delegates of the
 * templates the screens return. setUp registers an account and builds a car context with a
 * handshake. Each test then calls connect, may move the simulated position with driveTo, and waits
 * with until for a screen or for server state. Screens load their data asynchronously, so every
 * read of a new screen or a server result follows an until. Helpers read the TestScreenManager's
 * stack and fire delegates with a no-op done callback.
 */
package au.com.dalrobex.carplay

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.car.app.HandshakeInfo
import androidx.car.app.OnDoneCallback
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.LongMessageTemplate
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.PlaceListMapTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.SearchTemplate
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.car.app.versioning.CarAppApiLevels
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.StandInTest
import au.com.dalrobex.activeTickets
import au.com.dalrobex.addCard
import au.com.dalrobex.call
import au.com.dalrobex.carplay.screens.ActiveTicketsScreen
import au.com.dalrobex.carplay.screens.CarPlayAlertScreen
import au.com.dalrobex.carplay.screens.CarPlayDetailAlertScreen
import au.com.dalrobex.carplay.screens.DurationListScreen
import au.com.dalrobex.carplay.screens.NearbyScreen
import au.com.dalrobex.carplay.screens.SearchScreen
import au.com.dalrobex.carplay.screens.StartParkingScreen
import au.com.dalrobex.carplay.screens.VehicleChooseScreen
import au.com.dalrobex.carplay.screens.VehicleNominateScreen
import au.com.dalrobex.registerUser
import au.com.dalrobex.startParking
import au.com.dalrobex.waitFor
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app on an Android Auto head unit: androidx.car.app's test host runs the session and its screens. */
@RunWith(RobolectricTestRunner::class)
class CarAutoTest : StandInTest() {
    /**
     * A new car context is built in setUp for each test, so every test starts with an empty screen
     * stack.
     */
    private lateinit var car: TestCarContext
    /**
     * The registered user's JSON, which is passed to every server call so that the call acts as
     * this user.
     */
    private lateinit var account: JsonObject
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before fun setUp() {
        // Registration comes first because the later server calls in setUp and in the tests take
        // this account.
        account = registerUser(server)
        // Fine location is granted before any screen starts, so the app has permission to read the
        // positions that driveTo simulates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        car = TestCarContext.createCarContext(app)
        // The head unit's handshake: its package and the newest car API level.
        car.updateHandshakeInfo(HandshakeInfo("com.google.android.projection.gearhead", CarAppApiLevels.getLatest()))
    }

    private fun until(what: String, condition: () -> Boolean) {
        // The condition is checked once right away, so a condition that is already true costs no
        // waiting; otherwise waitFor polls with 200. On timeout, the error lists screensPushed to
        // show where navigation stopped.
        if (!condition() && !waitFor(200, condition)) throw AssertionError("timed out waiting for $what; screens: ${screens().screensPushed}")
    }

    /**
     * The TestScreenManager records every pushed screen in order, and its top is the screen
     * currently shown.
     */
    private fun screens() = car.getCarService(TestScreenManager::class.java)
    private fun top(): Screen = screens().top
    /**
     * The click delegate is null on actions and rows that have no listener, so !! fails the test
     * at once instead of skipping the click. The done callback relies on the interface's default
     * methods.
     */
    private fun click(action: Action) = action.onClickDelegate!!.sendClick(object : OnDoneCallback {})
    private fun click(row: Row) = row.onClickDelegate!!.sendClick(object : OnDoneCallback {})

    /** The head unit connects: the session starts, and the car context's lifecycle (which the screens follow) with it. */
    private fun connect() {
        // Moving the session to RESUMED creates its first screen, the home screen, which is
        // screensPushed[0] in later tests.
        SessionController(CarAutoSession(), car, Intent()).moveToState(Lifecycle.State.RESUMED)
        car.lifecycleOwner.registry.currentState = Lifecycle.State.RESUMED
    }

    /** The car's position: the fused provider's fix, next to the seeded zones in Collins Street. */
    private fun driveTo(latitude: Double, longitude: Double) {
        // The fix carries the current time and an accuracy of 5 metres.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.FUSED_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis(); accuracy = 5f
        })
    }

    /**
     * The server's active tickets for the account, as JsonObjects; tests poll this to see a ticket
     * appear or end.
     */
    private fun activeTickets() = server.activeTickets(account).map { it.asJsonObject }

    /**
     * single() fails if the active parking list has no section or more than one, which pins the
     * layout the assertions expect.
     */
    private fun stoppableRows(screen: Screen) = (screen.onGetTemplate() as ListTemplate).sectionedLists.single().itemList.items.map { it as Row }

    /** Home, then the nearby zones at the car's position, then the first zone's start parking pane once loaded. */
    private fun openStartParking(): Pair<Row, Screen> {
        connect()
        driveTo(-37.8158, 144.9653)
        // With no tickets, the home screen moves on to the nearby zones by itself.
        until("nearby screen") { top() is NearbyScreen }
        // The position is sent again once the nearby screen is on top, so a fix arrives while that
        // screen is current.
        driveTo(-37.8158, 144.9653)
        val nearby = top()
        // itemList is null or empty while the zones load, and the ?. chain with == true counts
        // both cases as not ready.
        until("nearby zones") { (nearby.onGetTemplate() as PlaceListMapTemplate).itemList?.items?.isNotEmpty() == true }
        // The first zone row is returned to the caller so that tests can match its title with the
        // ticket's ZoneName.
        val zoneRow = (nearby.onGetTemplate() as PlaceListMapTemplate).itemList!!.items[0] as Row
        click(zoneRow)
        until("start parking screen") { top() is StartParkingScreen }
        val startParking = top()
        // The pane reports isLoading until the zone details arrive, and its rows and actions are
        // only read after that.
        until("zone details") { !(startParking.onGetTemplate() as PaneTemplate).pane.isLoading }
        return zoneRow to startParking
    }

    @Test fun startParkingFromNearbyZonesGivesAnActiveTicket() {
        // A payment card is added first;
        // paymentRefusedShowsTheServersMessageAndStaysOnStartParking leaves it out and gets a
        // refusal.
        server.addCard(account)
        val (zoneRow, startParking) = openStartParking()
        val pane = (startParking.onGetTemplate() as PaneTemplate).pane
        // actions[0] is the vehicle button showing the account's vehicle ABC123, and actions[1]
        // starts parking.
        assertEquals("ABC123", pane.actions[0].title.toString())
        click(pane.actions[1])

        // The ticket is created asynchronously after the click, so the test polls the server
        // rather than reading it at once.
        until("ticket in the stand-in") { activeTickets().isNotEmpty() }
        val ticket = activeTickets().single()
        assertEquals(zoneRow.title.toString(), ticket["ZoneName"].asString)
        // Back on the home screen, the new ticket is fetched and the active parking list opens.
        until("active tickets screen") { top() is ActiveTicketsScreen }
        assertEquals(listOf(ticket["ZoneName"].asString), stoppableRows(top()).map { it.title.toString() })
    }

    @Test fun chosenDurationAndSecondVehicleGoIntoTheTicket() {
        server.addCard(account)
        // A second vehicle is added before connecting; its VehicleId is what the ticket must carry
        // at the end.
        val second = server.call(account, "POST", "/ParkingTag/Vehicles", """{"NumberPlate":"XYZ789","StateOfRegistration":"VIC"}""")["VehicleId"].asInt
        val (_, startParking) = openStartParking()
        // The zone (15 minutes to 2 hours) opens at its slider default, halfway; the list offers the longest stay last.
        assertEquals("Duration: 1:07 hours", (startParking.onGetTemplate() as PaneTemplate).pane.rows[1].title.toString())
        // The action strip's only action opens the duration list.
        click((startParking.onGetTemplate() as PaneTemplate).actionStrip!!.actions.single())
        until("duration list") { top() is DurationListScreen }
        val durations = (top().onGetTemplate() as ListTemplate).singleList!!
        // The last index is the longest stay, 120 minutes, which is checked in the ticket below.
        durations.onSelectedDelegate!!.sendSelected(durations.items.size - 1, object : OnDoneCallback {})
        // The === check requires the same StartParkingScreen instance back on top, the one that
        // now holds the chosen duration.
        until("back on start parking") { top() === startParking }
        click((startParking.onGetTemplate() as PaneTemplate).pane.actions[0])
        until("vehicle list") { top() is VehicleChooseScreen }
        val vehicles = (top().onGetTemplate() as ListTemplate).singleList!!.items.map { it as Row }
        // substringBefore keeps only the text before " /", the number plate, so the check ignores
        // the rest of each title.
        assertEquals(listOf("ABC123", "XYZ789"), vehicles.map { it.title.toString().substringBefore(" /") })
        click(vehicles[1])
        until("back on start parking") { top() === startParking }
        click((startParking.onGetTemplate() as PaneTemplate).pane.actions[1])
        until("ticket in the stand-in") { activeTickets().isNotEmpty() }
        val ticket = activeTickets().single()
        // Comparing a pair checks both the duration and the vehicle in one assertion.
        assertEquals(120 to second, ticket["Duration"].asInt to ticket["VehicleId"].asInt)
    }

    @Test fun homeOpensActiveParkingAndStopEndsTheTicket() {
        val vehicle = server.call(account, "GET", "/ParkingTag/Vehicles")["VehicleList"].asJsonArray[0].asJsonObject["VehicleId"].asInt
        server.call(account, "PUT", "/ParkingTag/Vehicles/$vehicle", """{"Label":"Work ute"}""")
        // The ticket is started before connecting, so home finds it when it first loads.
        server.startParking(account)
        connect()
        // With a ticket running, the home screen shows its count and opens the active parking list.
        until("active tickets screen") { top() is ActiveTicketsScreen }
        // The first pushed screen is home; it is kept for the identity check when the stop returns
        // there.
        val home = screens().screensPushed[0]
        val homeRows = (home.onGetTemplate() as PlaceListMapTemplate).itemList!!.items.map { it as Row }
        assertEquals("1 ticket", homeRows.single { it.title.toString() == "Active Parking" }.texts.single().toString())
        val activeParking = top()
        // The row shows the ticket's number plate, not its vehicle's label.
        assertEquals("ABC123", stoppableRows(activeParking).single().texts.first().toString())
        click(stoppableRows(activeParking).single())
        until("confirm alert") { top() is CarPlayAlertScreen }
        val confirm = (top().onGetTemplate() as PaneTemplate).pane.actions
        assertEquals(listOf("Cancel", "Confirm"), confirm.map { it.title.toString() })
        // confirm[1] is the Confirm action; the stop reaches the server asynchronously, hence the
        // poll that follows.
        click(confirm[1])
        until("ticket stopped in the stand-in") { activeTickets().isEmpty() }
        until("back on the home screen") { top() === home }
    }

    @Test fun offlineZoneTicketShowsItsGateStatusInActiveParking() {
        // The ticket is started in zone 40000790 instead of the default zone that
        // startParking(account) uses elsewhere.
        server.startParking(account, "40000790")
        connect()
        until("active tickets screen") { top() is ActiveTicketsScreen }
        // Not stoppable from the car, and its status stands where other tickets show their times.
        val row = (top().onGetTemplate() as ListTemplate).sectionedLists.single().itemList.items.single() as Row
        // The row's texts are exactly the plate and the status, with no time text.
        assertEquals(listOf("ABC123", "Active"), row.texts.map { it.toString() })
    }

    @Test fun paymentRefusedShowsTheServersMessageAndStaysOnStartParking() {
        // No card is added here, so starting parking is refused by the server.
        val (_, startParking) = openStartParking()
        click((startParking.onGetTemplate() as PaneTemplate).pane.actions[1])
        until("error alert") { top() is CarPlayDetailAlertScreen }
        val alert = top().onGetTemplate() as LongMessageTemplate
        // The message is also the assertion's failure text, so a failure shows what the alert
        // actually said.
        assertTrue(alert.message.toString(), alert.message.toString().contains("no payment card"))
        // The alert's single action dismisses it; the test then expects the same start parking
        // screen and no ticket.
        click(alert.actions.single())
        until("back on start parking") { top() === startParking }
        assertTrue(activeTickets().isEmpty())
    }

    @Test fun aSearchedPlaceRecentresTheNearbyZones() {
        connect()
        driveTo(-37.8158, 144.9653)
        until("nearby screen") { top() is NearbyScreen }
        val nearby = top()
        // The Search action is chosen by its title from the nearby screen's action strip.
        click((nearby.onGetTemplate() as PlaceListMapTemplate).actionStrip!!.actions.single { it.title.toString() == "Search" })
        until("search screen") { top() is SearchScreen }
        val search = top()
        (search.onGetTemplate() as SearchTemplate).searchCallbackDelegate.sendSearchSubmitted("albert st", object : OnDoneCallback {})
        until("found places") { (search.onGetTemplate() as SearchTemplate).itemList!!.items.isNotEmpty() }
        val found = (search.onGetTemplate() as SearchTemplate).itemList!!.items.map { it as Row }
        // Exactly one place is found, and its title is the only row.
        assertEquals(listOf("Albert St, Brisbane City QLD, Australia"), found.map { it.title.toString() })
        click(found.single())
        // Home opens the nearby zones again, around the place found.
        until("nearby zones at the place") {
            // Requiring a NearbyScreen other than the first one keeps the old screen's zone list
            // from satisfying the wait.
            top() is NearbyScreen && top() !== nearby && (top().onGetTemplate() as PlaceListMapTemplate).itemList?.items?.isNotEmpty() == true
        }
        // Only zone 30000118 lies near the found place.
        assertEquals(listOf("30000118"), (top().onGetTemplate() as PlaceListMapTemplate).itemList!!.items.map { (it as Row).title.toString() })
    }

    @Test fun primaryVehicleChosenOnTheCarIsStored() {
        val second = server.call(account, "POST", "/ParkingTag/Vehicles", """{"NumberPlate":"XYZ789","StateOfRegistration":"VIC"}""")["VehicleId"].asInt
        connect()
        driveTo(-37.8158, 144.9653)
        until("nearby screen") { top() is NearbyScreen }
        val home = screens().screensPushed[0]
        // The home row titled Primary Vehicle opens the nomination list.
        click((home.onGetTemplate() as PlaceListMapTemplate).itemList!!.items.map { it as Row }.single { it.title.toString() == "Primary Vehicle" })
        until("vehicle nomination") { top() is VehicleNominateScreen }
        val nominate = top()
        val rows = { (nominate.onGetTemplate() as ListTemplate).singleList!!.items.map { it as Row } }
        // The primary is marked and can't be tapped; another vehicle is made primary after a confirmation.
        assertEquals(listOf(false, true), rows().map { it.isEnabled && it.onClickDelegate != null })
        click(rows()[1])
        until("confirm alert") { top() is CarPlayAlertScreen }
        click((top().onGetTemplate() as PaneTemplate).pane.actions.single { it.title.toString() == "Confirm" })
        // Polls the first motorist's PrimaryVehicleId until it equals the second vehicle's id.
        until("primary in the stand-in") { server.call(account, "GET", "/ParkingTag/Motorists")["MotoristList"].asJsonArray[0].asJsonObject["PrimaryVehicleId"].asInt == second }
        // The same nomination screen must be back on top with the second row now disabled, which
        // marks it as primary.
        until("marked on the car") { top() === nominate && !rows()[1].isEnabled }
    }
}
