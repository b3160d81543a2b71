/*
 * Starts the app as a registered user through launchMain, which FindParkingTest also uses. It then
 * checks MainActivity's bottom navigation, the permission each tab asks for, the account entry and
 * the alert shown when the network drops. launchMain writes two userDetails flags, lets
 * LauncherActivity run, and builds MainActivity from the intent the launcher started, settling
 * before it returns. Tab changes are made by setting selectedItemId, and each change is followed
 * by a wait or a settle.
 */
package au.com.dalrobex.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.FindParkingFragment
import au.com.dalrobex.LauncherActivity
import au.com.dalrobex.MainActivity
import au.com.dalrobex.ParkingFragment
import au.com.dalrobex.PermitFragment
import au.com.dalrobex.R
import au.com.dalrobex.StandInTest
import au.com.dalrobex.registerUser
import au.com.dalrobex.settle
import au.com.dalrobex.stubs.backend.BackendServer
import au.com.dalrobex.waitFor
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A registered user starts the app: LauncherActivity routes to MainActivity, which is then
 * started with the intent the launcher sent.
 */
fun launchMain(server: BackendServer): MainActivity {
    registerUser(server)
    // commit writes synchronously, so both flags are stored as false before LauncherActivity is
    // built and reads them.
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("userDetails", Context.MODE_PRIVATE)
        .edit().putBoolean("show_t_and_c_9", false).putBoolean("whats_new_5.1.0", false).commit()
    val launcher = Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_MAIN)).create().start().resume().get()
    // The launcher starts MainActivity asynchronously. peekNextStartedActivity waits without
    // consuming the intent, so nextStartedActivity on the next line still returns it.
    waitFor { shadowOf(launcher).peekNextStartedActivity() != null }
    val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launcher).nextStartedActivity).create().start().resume().get()
    settle()
    return main
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : StandInTest() {

    @org.junit.Test
    fun registeredUserGetsFindParkingAndSwitchesTabs() {
        val main = launchMain(server)
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // The map tab is the one selected at start.
        assertEquals(R.id.bottom_menu_map, tabs.selectedItemId)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is FindParkingFragment)
        // The map tab asks for location first.
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))

        // Setting selectedItemId selects the tab the way a tap would, and the fragment swap that
        // follows is awaited before it is checked.
        tabs.selectedItemId = R.id.bottom_menu_sessions
        waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is ParkingFragment }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is ParkingFragment)
        tabs.selectedItemId = R.id.bottom_menu_permits
        settle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is PermitFragment)
        // Other tabs ask for the notification permission (API 33+).
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))

        // The account entry opens the account menu and leaves the current tab selected.
        shadowOf(main).clearNextStartedActivities()
        tabs.selectedItemId = R.id.bottom_menu_account
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertTrue(shadowOf(main).nextStartedActivity != null)
        // The selection stays on permits, the tab chosen last, even though the account entry was
        // set.
        assertEquals(R.id.bottom_menu_permits, tabs.selectedItemId)

        // The system's broadcast reports the connection, then the network drops: the app alerts.
        main.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The first broadcast is handled by idling the main looper before the network is removed,
        // so the two reports arrive in order.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        main.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The dialog is looked up again on each call, giving null until a dialog with a message
        // view exists.
        val alert = { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() }
        waitFor { alert() == main.getString(R.string.alert_generic_error_body) }
        assertEquals(main.getString(R.string.alert_generic_error_body), alert())
    }
}
