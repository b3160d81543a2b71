/*
 * Tests the launcher shortcut. Creating MainActivity for a registered user publishes one dynamic
 * shortcut to ShortCutLauncherActivity. With location allowed and GPS on, that screen waits for a
 * fix, starts navigation to the nearest zone and finishes. With both providers off, it shows a
 * dialog, and it finishes when the dialog is confirmed.
 */
package au.com.dalrobex.background

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.MainActivity
import au.com.dalrobex.PTApplication
import au.com.dalrobex.ShortCutLauncherActivity
import au.com.dalrobex.StandInTest
import au.com.dalrobex.registerUser
import au.com.dalrobex.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ShortcutTest : StandInTest() {
    private val app: PTApplication = ApplicationProvider.getApplicationContext()
    private val locations = app.getSystemService(LocationManager::class.java)

    @Test
    fun launcherShortcutNavigatesToTheNearestZone() {
        registerUser(server)
        val main = launchRegistered()
        // Creating MainActivity with the launcher's intent publishes the shortcut.
        Robolectric.buildActivity(MainActivity::class.java, main).create()
        // single() fails the test unless exactly one dynamic shortcut exists.
        val shortcut = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.single()
        assertEquals(ShortCutLauncherActivity::class.java.name, shortcut.intent?.component?.className)

        // Permission and GPS are set before the screen is built, so that it asks for location
        // updates instead of refusing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val screen = Robolectric.buildActivity(ShortCutLauncherActivity::class.java, shortcut.intent).setup().get()
        // Harris Street, Pyrmont, by zone 20004530 (George Street, 20004521, is 1.2 km east).
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -33.8712; longitude = 151.1947 })
        var navigation: Intent? = null
        // Drains the started activities until one has a data URI, which is the navigation intent.
        waitFor { generateSequence { shadowOf(screen).nextStartedActivity }.firstOrNull { it.data != null }?.also { navigation = it } != null }
        // The destination has to start with latitude -33.87 and longitude 151.194. The URI is also
        // the failure message.
        assertTrue(navigation!!.data.toString(), navigation!!.data.toString().matches(Regex("google\\.navigation:q=-33\\.87\\d*,151\\.194\\d*")))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun withLocationOffTheShortcutSaysSoAndCloses() {
        // Both providers are off, so no location source is enabled.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val screen = Robolectric.buildActivity(ShortCutLauncherActivity::class.java).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(au.com.dalrobex.R.string.location_services_disabled_nearby), shadowOf(dialog).message.toString())
        // Confirming the dialog closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }
}
