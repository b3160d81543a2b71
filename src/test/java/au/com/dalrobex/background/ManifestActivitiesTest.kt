/*
 * Opens every activity that the manifest lists under the app's package, except the launcher. Each
 * one gets the extras from intentFor(), and any throw is turned into a line naming that screen.
 * The lines are joined and compared with an empty string, so one run reports all failing screens
 * at once. The backend is started and stopped inside the test.
 */
package au.com.dalrobex.background

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import au.com.dalrobex.BarCodeActivity
import au.com.dalrobex.CreateBeaconTicket
import au.com.dalrobex.CreateTicket
import au.com.dalrobex.WebViewActivity
import au.com.dalrobex.helper.EditPermitDialog
import au.com.dalrobex.models.SubscribedCoupon
import au.com.dalrobex.signup.VehicleDetails
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.LauncherActivity
import au.com.dalrobex.PTApplication
import au.com.dalrobex.onWifi
import au.com.dalrobex.prepareHost
import au.com.dalrobex.registerUser
import au.com.dalrobex.startBackend
import au.com.dalrobex.waitFor
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManifestActivitiesTest {
    companion object {
        /**
         * Runs once, before any test in this class.
         */
        @JvmStatic @BeforeClass fun host() { prepareHost() }
    }

    /** The extras with which the app opens the screens that need them. */
    private fun intentFor(app: PTApplication, name: String): Intent {
        // An explicit intent for the activity, by class name, in the app's package.
        val intent = Intent().setClassName(app, name)
        // Zone details that both ticket screens read from the "ticketDetails" bundle.
        val zone = Bundle().apply { putString("selectedZoneName", "10001234"); putInt("selectedZoneMinStay", 1); putInt("selectedZoneMaxStay", 120); putString("tariffStartTime", "2026-01-01T07:30:00") }
        return when (name) {
            // Both ticket screens get the same zone and the rate "420".
            CreateTicket::class.java.name, CreateBeaconTicket::class.java.name -> intent.putExtra("ticketDetails", zone).putExtra("TicketRate", "420")
            BarCodeActivity::class.java.name -> intent.putExtra("barcode", "ABC123").putExtra("zoneName", "10001234").putExtra("status", "Active")
            WebViewActivity::class.java.name -> intent.putExtra(WebViewActivity.URL_KEY, "about:blank")
            // SubscribedCoupon is built from positional arguments in the order its constructor
            // takes. The same values fill a "permitDetails" extra.
            EditPermitDialog::class.java.name -> intent.putExtra("permitDetails", SubscribedCoupon("ABC123", "VIC", "2026-01-01", "2026-12-31",
                false, 1035, 1, "P-1", "Resident", "Active", "City", listOf(), 2, 0, "Resident"))
            // Screens not listed here get an intent with no extras.
            VehicleDetails::class.java.name -> intent.putExtra("userDetails", Bundle().apply { putString("postcode", "3000"); putString("username", "driver") })
            else -> intent
        }
    }

    /**
     * Every screen of the app that the manifest registers (but the splash, whose tests are
     * LauncherTest's) opens for a registered user. card.io's CardIOActivity is left out: its
     * classes fail the JVM's bytecode verifier (no stack map frames), which ART doesn't ask for.
     */
    @Test
    fun everyRegisteredScreenStarts() {
        // The network is marked as connected before the backend and the screens start.
        onWifi()
        // The server is stopped in finally, so a failed assertion doesn't leave it running.
        val server = startBackend()
        val app: PTApplication = ApplicationProvider.getApplicationContext()
        try {
            registerUser(server)
            // activities is nullable, so `!!` fails the test if the manifest lists none.
            val failures = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
                .map { it.name }.filter { it != LauncherActivity::class.java.name && it.startsWith("au.com.dalrobex.") }
                .mapNotNull { name ->
                    try {
                        // asSubclass throws if a listed class isn't an Activity. That throw is
                        // caught below and recorded like any other failure.
                        Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intentFor(app, name)).create().start().resume()
                        waitFor { true }
                        null
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        "$name: $e"
                    }
                }
            // An empty string means no failures. Otherwise the message lists one failing screen
            // per line.
            assertEquals("", failures.joinToString("\n"))
        } finally {
            server.stop()
        }
    }
}
