package au.com.dalrobex.sessions

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.LauncherActivity
import au.com.dalrobex.MainActivity
import au.com.dalrobex.ParkingFragment
import au.com.dalrobex.QrCodeResultHandler
import au.com.dalrobex.R
import au.com.dalrobex.StandInTest
import au.com.dalrobex.activeTickets
import au.com.dalrobex.call
import au.com.dalrobex.cleanarchitectureapp.core.DownloadUtils
import au.com.dalrobex.cleanarchitectureapp.data.pagingsources.SessionHistoryPagingSource
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.domain.usecase.SessionsUseCase
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.DalroBexAbstractComposeView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.DalroBexAbstractComposeViewer
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.notification.DalroBexNotification
import au.com.dalrobex.cleanarchitectureapp.presentation.features.qrcodescanner.QRCodeScannerActivity
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreenViewModel
import au.com.dalrobex.registerUser
import au.com.dalrobex.startParking
import au.com.dalrobex.settle
import au.com.dalrobex.waitFor
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A registered user who has seen the terms and what's new launches the app, and picks the bottom
 * tab [tab] before the map tab is drawn (Places 6, which the map's search builds, needs Java 21's
 * java.lang.MatchException); returns that tab's fragment, drawn.
 */
fun launchMainAt(tab: Int): Fragment {
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit()
        .putBoolean("show_t_and_c_9", false).putBoolean("whats_new_5.1.0", false).commit()
    val launcher = Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_MAIN)).create().start().resume().get()
    waitFor { shadowOf(launcher).peekNextStartedActivity() != null }
    val main = shadowOf(launcher).nextStartedActivity
    assertEquals(MainActivity::class.java.name, main.component?.className)
    val controller = Robolectric.buildActivity(MainActivity::class.java, main).create().start().resume()
    val fragment = controller.get().openTab(tab)
    controller.visible()
    waitFor { fragment.view?.isAttachedToWindow == true }
    return fragment
}

/** Picks a bottom tab as the user taps it and returns the fragment it puts in R.id.container. */
fun MainActivity.openTab(id: Int): Fragment {
    findViewById<BottomNavigationView>(R.id.bottom_navigation).findViewById<android.view.View>(id).performClick()
    waitFor { supportFragmentManager.findFragmentById(R.id.container)?.isResumed == true }
    return supportFragmentManager.findFragmentById(R.id.container)!!
}

/** The ViewModel a screen got from hiltViewModel()/viewModels() (the default key of the owner's store). */
inline fun <reified T : ViewModel> Fragment.screenModel(): T =
    ViewModelProvider(viewModelStore, object : ViewModelProvider.Factory {})[T::class.java]

/** The alerts and notifications a screen's ViewFlowEffect has put over the activity, oldest first. */
fun android.app.Activity.overlays(): List<DalroBexAbstractComposeView> {
    val content = findViewById<android.view.ViewGroup>(android.R.id.content)
    return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<DalroBexAbstractComposeViewer>().map { viewer ->
        DalroBexAbstractComposeViewer::class.java.getDeclaredField("view").apply { isAccessible = true }.get(viewer) as DalroBexAbstractComposeView
    }
}

@RunWith(RobolectricTestRunner::class)
class SessionsTest : StandInTest() {

    @Test
    fun sessionsTabShowsTheActiveSessionAndStopsIt() {
        val account = registerUser(server)
        val ticket = server.startParking(account)
        assertEquals(ticket.toString(), true, ticket.has("TicketId"))
        val fragment = launchMainAt(R.id.bottom_menu_sessions) as ParkingFragment
        val model = fragment.screenModel<SessionsScreenViewModel>()
        waitFor { model.sessionsViewState.value is AsyncState.Success }
        val sessions = (model.sessionsViewState.value as AsyncState.Success).value
        assertEquals(listOf(ticket["TicketId"].asLong), sessions.map { it.ticketId })
        assertEquals("ABC123", sessions[0].vehicleNumberPlate)

        // Stop: the alert names the plate; confirming it stops the ticket in the stand-in and
        // reloads the list, then the notification gives the cost. The screen settles first, so
        // its overlay collector is listening when the alert is emitted.
        settle()
        model.stopSessionClicked(sessions[0])
        val activity = fragment.requireActivity()
        waitFor { activity.overlays().isNotEmpty() }
        val alert = activity.overlays().last() as DalroBexAlert
        assertEquals(listOf("ABC123"), (alert.message as TextSource.Res).formatArgs)
        alert.onConfirm!!()
        waitFor { activity.overlays().any { it is DalroBexNotification } }
        val active = server.call(account, "GET", "/V2/ParkingTag/Tickets")
        assertEquals(0, active["TicketList"].asJsonArray.size())
        assertEquals(emptyList<Any>(), (model.sessionsViewState.value as AsyncState.Success).value)
        val notification = activity.overlays().filterIsInstance<DalroBexNotification>().single()
        // The amount follows the zone's tariff hours, so it depends on the time of day.
        assertTrue(Regex("""\$\d+\.\d\d""").matches((notification.title as TextSource.Res).formatArgs[0].toString()))
    }

    @Test
    fun historyPageListsTheStoppedSessionAndItsReceiptOpens() {
        val account = registerUser(server)
        val ticket = server.startParking(account)
        server.call(account, "GET", "/V2/ParkingTag/Tickets?ticketId=${ticket["TicketId"].asLong}&stopTicket=true")
        val fragment = launchMainAt(R.id.bottom_menu_sessions) as ParkingFragment
        val model = fragment.screenModel<SessionsScreenViewModel>()
        val useCase = SessionsScreenViewModel::class.java.getDeclaredField("sessionsUseCase").apply { isAccessible = true }.get(model) as SessionsUseCase
        val page = runBlocking { SessionHistoryPagingSource(useCase).load(PagingSource.LoadParams.Refresh(null, 20, false)) }
        val history = (page as PagingSource.LoadResult.Page).data
        assertEquals(listOf(ticket["TransactionId"].asString), history.map { it.transactionId })
        assertEquals(null, page.nextKey)

        // A file left by an earlier download of the same name is replaced.
        File(fragment.requireContext().filesDir, "temp").apply { mkdirs() }.resolve("invoice_${history[0].transactionId}.pdf").writeText("old")
        var receipt: File? = null
        model.getTransactionInvoice(history[0].transactionId!!, fragment.requireActivity(), DownloadUtils::savePdfToAppTempDir, { receipt = it }, {})
        waitFor { receipt != null }
        assertTrue(receipt!!.readText().startsWith("%PDF") && receipt!!.readText().contains(history[0].transactionId!!))
        // The viewer gets the file through the app's FileProvider.
        assertEquals("content", FileProvider.getUriForFile(fragment.requireContext(), "au.com.dalrobex.provider", receipt!!).scheme)
    }

    @Test
    fun aPromotionScannedForAnActiveSessionIsAppliedToIt() {
        val account = registerUser(server)
        server.startParking(account)
        val fragment = launchMainAt(R.id.bottom_menu_sessions) as ParkingFragment
        val model = fragment.screenModel<SessionsScreenViewModel>()
        waitFor { model.sessionsViewState.value is AsyncState.Success }
        // The session's add-promotion tap records it before the scanner opens; the scanner's read comes back.
        model.onAddPromotionClicked((model.sessionsViewState.value as AsyncState.Success).value[0])
        QrCodeResultHandler(model)(ActivityResult(QRCodeScannerActivity.RESULT_CODE_QR_CODE,
            Intent().putExtra(QRCodeScannerActivity.QR_CODE_EXTRA_KEY, "SHOPCOLLINS")))
        val activity = fragment.requireActivity()
        waitFor { activity.overlays().any { it is DalroBexAlert } }
        val message = ((activity.overlays().last() as DalroBexAlert).message as TextSource.Str).value
        assertTrue(message, message.startsWith("Promotion Collins Street traders applied"))
        assertEquals(true, server.activeTickets(account)[0].asJsonObject["HasPromotions"].asBoolean)
    }
}
