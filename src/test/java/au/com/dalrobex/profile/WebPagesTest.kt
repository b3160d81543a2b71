/*
 * Robolectric tests that take a registered user from the main screen into pages shown outside the
 * native tabs: help and FAQ, the account pages in WebViewActivity, the version-update dialog and
 * the rating prompt. @Before registers the user on the backend server and switches off two launch
 * prompts. main() then builds MainActivity on the map tab. Each started intent is caught from the
 * shadow with nextStartedActivity and replayed through Robolectric.buildActivity, so every screen
 * is checked separately.
 */
package au.com.dalrobex.profile

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.HelpActivity
import au.com.dalrobex.MainActivity
import au.com.dalrobex.R
import au.com.dalrobex.StandInTest
import au.com.dalrobex.VersionUpdateInfoActivity
import au.com.dalrobex.WebViewActivity
import au.com.dalrobex.google.review.GoogleReviewHelper
import au.com.dalrobex.prepareHost
import au.com.dalrobex.registerUser
import au.com.dalrobex.stubs.backend.BackendServer
import au.com.dalrobex.waitFor
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebPagesTest : StandInTest() {
    @Before
    fun registered() {
        registerUser(server)
        // commit() writes synchronously, so both flags are stored before any activity built in the
        // test reads them. launchMainAt writes the same two keys.
        prefs().edit().putBoolean("show_t_and_c_9", false).putBoolean("whats_new_5.1.0", false).commit()
    }

    private fun prefs() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("userDetails", Context.MODE_PRIVATE)

    /**
     * The map tab is preselected through SELECTED_ITEM_ID_KEY. The activity is taken through
     * create, start and resume so its views can be clicked and its tab picked.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java,
        Intent().putExtra(MainActivity.SELECTED_ITEM_ID_KEY, R.id.bottom_menu_map)).create().start().resume().get()

    @Test
    fun helpAndTheAccountTabOpenTheirPagesInTheWebView() {
        val main = main()
        // Drawer position 3 is expected to start HelpActivity. The intent is only recorded by
        // Robolectric, not launched, so the test builds the next screen itself.
        main.onNavigationDrawerItemSelected(3, 3)
        val help = shadowOf(main).nextStartedActivity
        assertEquals(HelpActivity::class.java.name, help.component?.className)
        val helpScreen = Robolectric.buildActivity(HelpActivity::class.java, help).setup().get()
        helpScreen.findViewById<android.view.View>(R.id.help_faq_button).performClick()
        val faq = shadowOf(helpScreen).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, faq.component?.className)
        assertEquals("FAQ", faq.getStringExtra(WebViewActivity.TITLE_KEY))

        // No browser here supports custom tabs, so the account pages open in the WebView.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.bottom_menu_account
        val pages = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, pages.component?.className)
        // %2B is the URL-encoded '+', so the registered phone number is expected in the awvp query
        // parameter.
        assertTrue(pages.getStringExtra(WebViewActivity.URL_KEY)!!.contains("awvp=%2B61412345678"))
        val web = Robolectric.buildActivity(WebViewActivity::class.java, pages).setup().get()
        val view = web.findViewById<WebView>(R.id.webview)
        // The WebView shadow records the last URL loaded, and it must be the one the intent
        // carried.
        assertEquals(pages.getStringExtra(WebViewActivity.URL_KEY), shadowOf(view).lastLoadedUrl)
        // Reporting a visit to the account return address through the page's WebViewClient is
        // expected to close the screen with RESULT_OK.
        shadowOf(view).webViewClient.doUpdateVisitedHistory(view, "https://www.parking-app.example/account/return?done=1", false)
        assertTrue(web.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
    }

    @Test
    fun aNewerVersionOffersTheUpdateAndLaterCarriesOn() {
        // The running server is swapped for one seeded from a copy of seed.json in which the Value
        // 165 is changed to 166. The test then expects a dialog and 166 stored as appVersion.
        server.stop()
        val seed = Files.createTempFile("seed", ".json")
        Files.writeString(seed, javaClass.getResource("/seed.json")!!.readText().replace("\"Value\": \"165\"", "\"Value\": \"166\""))
        // The port is the text after the last colon of prepareHost()'s result, so the new server
        // listens where the app already sends its requests.
        server = BackendServer.start(prepareHost().substringAfterLast(':').toInt(), seed)
        main()
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("166", prefs().getString("appVersion", null))

        val target = Intent(ApplicationProvider.getApplicationContext(), HelpActivity::class.java)
        // The activity receives the intent to continue to under TARGET. HelpActivity is used only
        // because its class name is easy to check afterwards.
        val host = Robolectric.buildActivity(VersionUpdateInfoActivity::class.java,
            Intent().putExtra(VersionUpdateInfoActivity.TARGET, target)).setup().get()
        // Idling the main looper runs the posted work, so the dialog is showing before its button
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The second idle lets the target start that follows the button click run before the
        // started intent is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(HelpActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        assertTrue(host.isFinishing)
    }

    @Test
    fun theReviewPromptRunsWithoutPlayAndFailsQuietly() {
        val main = main()
        // Robolectric has no Play services, so the rating flow cannot complete. The test only
        // requires that it leaves the main activity running.
        repeat(5) { GoogleReviewHelper.monitor(main) }
        GoogleReviewHelper.showRatingDialog(main)
        // The condition never holds, so this waits as long as waitFor allows, giving the prompt's
        // asynchronous work time to run. The false result is ignored.
        waitFor { false }
        assertTrue(!main.isFinishing)
    }
}
