package au.com.dalrobex.parking

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.activity.result.ActivityResult
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.AppLinkParams
import au.com.dalrobex.AppLinkParams.Companion.getParkingIntent
import au.com.dalrobex.MainActivity
import au.com.dalrobex.R
import au.com.dalrobex.StandInTest
import au.com.dalrobex.activeTickets
import au.com.dalrobex.addCard
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker.hour12FromLocalTime
import au.com.dalrobex.cleanarchitectureapp.presentation.features.qrcodescanner.QRCodeScannerActivity
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.QrCodeResultHandler
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingActivity
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingUiState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingCostItem
import au.com.dalrobex.registerUser
import au.com.dalrobex.settle
import au.com.dalrobex.waitFor
import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalTime
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/** At a phone's size (411 x 891 dp), where the slider's scroll to a zone's default outlasts the wait before its first cost. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SetUpParkingTest : StandInTest() {
    private lateinit var account: JsonObject

    @Before
    fun setUp() {
        // Frames wait for the clock to move: the screen's progress animation never ends.
        ShadowChoreographer.setPaused(true)
        account = registerUser(server)
    }

    private val opened = mutableListOf<ActivityController<SetUpParkingActivity>>()

    /**
     * Closes the screens and lets their last frame run: Compose keeps one frame dispatcher for the
     * whole JVM, and one still waiting for a frame when the host resets never gets it, which stops
     * every later screen in this class from composing.
     */
    @After
    fun close() {
        opened.forEach { it.pause().stop().destroy() }
        settle()
    }

    /** Opens set-up parking as an app link to [zone] (or [meter]) opens it, and waits for the zone, vehicle and first cost. */
    private fun open(zone: String?, meter: String? = null): Pair<SetUpParkingActivity, SetUpParkingViewModel> {
        val intent = AppLinkParams(zone, meter, null).getParkingIntent(ApplicationProvider.getApplicationContext<Context>())
        val activity = Robolectric.buildActivity(SetUpParkingActivity::class.java, intent).also { opened += it }
            .create().start().resume().visible().get()
        // The first frame composes the screen, which makes its view model with the intent's extras.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val model = ViewModelProvider(activity)[SetUpParkingViewModel::class.java]
        waitFor(100) { model.setUpParkingUiState.value !is SetUpParkingUiState.Loading && model.parkingCostItemState.value !is AsyncState.Loading }
        // No reminders asked for: the permission prompts before starting are another path.
        model.drivingReminderState.value = false
        model.parkingReminderState.value = false
        return activity to model
    }

    /** Lets 15 s of clock pass with the screen idle, long enough for a slider that runs on to reach its end. */
    private fun idle() = settle(60)

    /** Chooses [minutes] through the screen's duration picker and waits for that duration's cost. */
    private fun pick(model: SetUpParkingViewModel, minutes: Int): ParkingCostItem {
        model.onDurationPickerChange(minutes)
        model.onDurationPickerDismiss()
        idle()
        assertEquals(minutes, model.timeSelectedState.value)
        assertTrue(waitFor(100) { (model.parkingCostItemState.value as? AsyncState.Success)?.value?.durationMinutes == minutes })
        return (model.parkingCostItemState.value as AsyncState.Success).value
    }

    private fun amount(text: String?) = Regex("""\d+\.\d\d""").find(text ?: "")!!.value.toDouble()

    @Test
    fun zoneVehicleAndDurationStartAParkingSession() {
        server.addCard(account)
        val (activity, model) = open("10001234")
        assertEquals("10001234", (model.setUpParkingUiState.value as SetUpParkingUiState.Success).zone.name)
        // The slider comes to rest at the zone's default, 0.5 of its 15-120 minutes.
        idle()
        assertEquals(68, model.timeSelectedState.value)
        assertEquals("ABC123", model.selectedVehicleState.value?.rego)
        // A duration chosen through the picker stays chosen, and the ticket is bought for it.
        val cost = pick(model, 45)
        // The stand-in charges by the zone's tariff hours, so the amount depends on the time of day.
        assertTrue(Regex("""\$\d+\.\d\d$""").containsMatchIn(cost.cost))
        activity.prepareStartParking()
        assertTrue(waitFor(100) { shadowOf(activity).peekNextStartedActivity() != null })
        val tickets = server.activeTickets(account)
        assertEquals(1, tickets.size())
        val ticket = tickets[0].asJsonObject
        assertEquals("10001234", ticket["ZoneName"].asString)
        assertEquals(45, ticket["Duration"].asInt)
        assertEquals(amount(cost.cost), ticket["ParkingCost"].asDouble, 0.001)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun scannedPromotionIsAppliedToTheSession() {
        server.addCard(account)
        val (activity, model) = open("10001234")
        // What the screen's launcher hands on when the scanner returns a read (no camera here).
        QrCodeResultHandler(activity).invoke(ActivityResult(QRCodeScannerActivity.RESULT_CODE_QR_CODE,
            Intent().putExtra(QRCodeScannerActivity.QR_CODE_EXTRA_KEY, "SHOPCOLLINS")))
        assertTrue(waitFor(100) { model.applicablePromotions.value.isNotEmpty() })
        assertEquals("SHOPCOLLINS", model.applicablePromotions.value[0].token)
        // A duration chosen next is costed with the promotion's price, shown before the start.
        val cost = pick(model, 100)
        val promotional = amount(cost.promotionalCost)
        assertTrue(promotional < amount(cost.cost))
        activity.prepareStartParking()
        assertTrue(waitFor(100) { shadowOf(activity).peekNextStartedActivity() != null })
        val ticket = server.activeTickets(account)[0].asJsonObject
        assertEquals(true, ticket["HasPromotions"].asBoolean)
        assertEquals(100, ticket["Duration"].asInt)
        assertEquals(promotional, ticket["ParkingCost"].asDouble, 0.001)
    }

    @Test
    fun startWithoutAPaymentCardAsksForCardDetails() {
        val (activity, model) = open("40000777")
        // Another zone rests at its own default: 0.5 of its 60-720 minutes.
        idle()
        assertEquals(390, model.timeSelectedState.value)
        val alerts = mutableListOf<DalroBexAlert>()
        model.viewModelScope.launch { model.viewFlow.collect { if (it is DalroBexAlert) alerts += it } }
        model.onTimeSliderValueChanged(60) {}
        waitFor(100) { model.parkingCostItemState.value is AsyncState.Success }
        activity.prepareStartParking()
        assertTrue(waitFor(100) { alerts.isNotEmpty() })
        assertEquals(TextSource.Res(R.string.settings_card_button), alerts[0].title)
        assertEquals(false, model.isCreatingTicket.value)
        assertEquals(0, server.activeTickets(account).size())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aTimeInTheLastMinuteOfAnHourHasItsTwelveHourWheelRow() {
        // The time wheel starts from the current time, seconds included.
        assertEquals(11, hour12FromLocalTime(LocalTime.of(23, 59, 30)))
        assertEquals(12, hour12FromLocalTime(LocalTime.of(0, 59, 30)))
    }

    @Test
    fun aMeterIdOpensTheZoneItStandsIn() {
        val (_, model) = open(null, meter = "MEL-1234B")
        assertEquals("10001234", (model.setUpParkingUiState.value as SetUpParkingUiState.Success).zone.name)
    }
}
