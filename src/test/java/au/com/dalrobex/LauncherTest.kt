/*
 * Robolectric tests of the launch screen's routing. Each test seeds the "userDetails" preferences
 * or the intent, then launch() builds LauncherActivity and waits until it starts a screen or shows
 * the terms dialog; agreeToDialogs() accepts the terms, closes what's new and waits for the screen
 * that follows. Tests that register a user go through the settings load to MainActivity. The tests
 * of LauncherActivityViewModel use a counting ActiveDetailsRepository and an AppRepository proxy
 * that fails on any call, so they cover only the active-details path.
 */
package au.com.dalrobex

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.ActiveDetails
import au.com.dalrobex.cleanarchitectureapp.domain.repo.ActiveDetailsRepository
import au.com.dalrobex.cleanarchitectureapp.domain.repo.AppRepository
import au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.OnboardingActivity
import au.com.dalrobex.helper.AppLaunchState
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The device's active network is Wi-Fi (Robolectric's default active network has no handle), with
 * the internet and validated capabilities that BaseActivity.isConnectedToNetwork reads.
 */
fun onWifi() {
    // The shadow calls below change this ConnectivityManager, which is the one the app gets from
    // its context.
    val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
    // Only a CONNECTED Wi-Fi NetworkInfo is set. The call that follows reads activeNetwork after
    // this one, so the capabilities attach to the network this call makes active.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    // A NetworkCapabilities that has both INTERNET and VALIDATED. With only one of them, a check
    // that needs both would see the device as offline.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    })
}

/**
 * Uses `server` from StandInTest. Preference state set by one launch stays in place for later
 * launches within the same test.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherTest : StandInTest() {
    /**
     * The preferences file that the launcher's routing reads and writes. Tests write keys here
     * before launch() to choose a route.
     */
    private fun prefs() = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("userDetails", Context.MODE_PRIVATE)

    /**
     * Returns the first activity the launcher starts and removes it from the shadow's queue, or
     * null. By default it uses a plain MAIN intent, as the home screen sends. With an app-link
     * intent it takes the deep-link path.
     */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): Intent? {
        // Created and resumed but not made visible: the splash's endless progress animation would
        // keep a fully idled looper busy for ever.
        val activity = Robolectric.buildActivity(LauncherActivity::class.java, intent).create().start().resume().get()
        // Stops at whichever comes first: a started screen or a showing dialog. Both outcomes are
        // possible, because a registered user who hasn't seen the terms gets dialogs before any
        // screen.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog()?.isShowing == true }
        // Nothing was started, so the dialog is taken as the terms dialog and both dialogs are
        // answered.
        if (shadowOf(activity).peekNextStartedActivity() == null) agreeToDialogs(activity)
        // nextStartedActivity removes the intent from the queue, while peekNextStartedActivity
        // above leaves it in place.
        return shadowOf(activity).nextStartedActivity
    }

    /** Accepts the terms, then closes what's new, and waits for the activity that follows. */
    private fun agreeToDialogs(activity: LauncherActivity) {
        // The cast fails the test if the latest dialog isn't a framework AlertDialog.
        val terms = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // Pressing the positive button accepts the terms.
        terms.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the click's posted work, which is expected to show the what's-new dialog.
        shadowOf(Looper.getMainLooper()).idle()
        val whatsNew = ShadowDialog.getLatestDialog()
        // A second, distinct dialog must be showing. If the terms dialog were still the latest,
        // this check would fail.
        assertTrue(whatsNew !== terms && whatsNew.isShowing)
        whatsNew.dismiss()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
    }

    @Test
    fun firstLaunchShowsOnboarding() {
        // Fresh preferences lead to onboarding.
        assertEquals(OnboardingActivity::class.java.name, launch()?.component?.className)
        // getBoolean defaults to true here, so this passes only if the first launch stored false
        // under the terms key.
        assertEquals(false, prefs().getBoolean("show_t_and_c_9", true))
    }

    @Test
    fun storedStateRoutesToItsScreen() {
        // With onboarding done and nothing else stored, the launch state is PhoneNumber, which
        // routes to PhoneVerification.
        prefs().edit().putBoolean("onboarding", false).apply()
        assertEquals(AppLaunchState.PhoneNumber, AppLaunchState.getLaunchState(ApplicationProvider.getApplicationContext()))
        assertEquals("au.com.dalrobex.signup.PhoneVerification", launch()?.component?.className)
    }

    @Test
    fun signUpStagesRouteToCodeVerificationThenSso() {
        // awaiting_verification 1 sends the user to code verification.
        prefs().edit().putBoolean("onboarding", false).putInt("awaiting_verification", 1).apply()
        assertEquals("au.com.dalrobex.signup.CodeVerification", launch()?.component?.className)
        // Moving the stage to 2 and storing a phone number routes to SSO, and that number is
        // passed along as an extra.
        prefs().edit().putInt("awaiting_verification", 2).putString("phoneNumber", "+61412345678").apply()
        val sso = launch()
        assertEquals("au.com.dalrobex.sso.SSOInitiateActivity", sso?.component?.className)
        assertEquals("+61412345678", sso?.getStringExtra("phoneNumber"))
    }

    @Test
    fun registeredUserGetsSettingsTermsWhatsNewThenTheMap() {
        // Sends the app's log output to standard out, where it can be read when this test fails.
        org.robolectric.shadows.ShadowLog.stream = System.out
        registerUser(server)
        val main = launch()
        assertEquals(MainActivity::class.java.name, main?.component?.className)
        // The default is 0, so a missing extra fails the check instead of passing by chance.
        assertEquals(R.id.bottom_menu_map, main?.getIntExtra("SELECTED_ITEM_ID_KEY", 0))
        // The settings load stores the terms URL.
        assertTrue(prefs().contains("TermsAndConditionsURL"))
        // Accepting the terms dialog clears its flag. The default of true means an unset key fails
        // the check.
        assertEquals(false, prefs().getBoolean("show_t_and_c_9", true))
    }

    @Test
    fun appLinkOfARegisteredUserOpensSetUpParking() {
        registerUser(server)
        // Both dialog flags are already false, so launch() finds a started screen without
        // answering any dialogs.
        prefs().edit().putBoolean("show_t_and_c_9", false).putBoolean("whats_new_5.1.0", false).apply()
        // The link carries the zone in its z query parameter.
        val link = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.parking-app.example/guestparking?z=1001"))
        val parking = launch(link)
        assertEquals("au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingActivity", parking?.component?.className)
    }

    @Test
    fun aResumeWhileSettingsLoadShowsTheTermsAndStartsTheMapOnce() {
        registerUser(server)
        // The activity is paused and resumed again before the settings call returns. This checks
        // that a second resume doesn't show a second terms dialog or start MainActivity twice.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_MAIN)).create().start().resume().pause().resume().get()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        settle()
        // Only one dialog in total was shown, even with two resumes.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        agreeToDialogs(launcher)
        // After the dialogs, MainActivity starts.
        assertEquals(MainActivity::class.java.name, shadowOf(launcher).nextStartedActivity?.component?.className)
        settle()
        // The queue is empty after everything settles, so MainActivity was started only once.
        assertNull(shadowOf(launcher).nextStartedActivity)
    }

    @Test
    fun pushMessageExtrasOpenTheNotificationDialog() {
        // Launch extras "title" and "body" mark a push message that was tapped.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java,
            Intent(Intent.ACTION_MAIN).putExtra("title", "Zone closed").putExtra("body", "Zone 1001 is closed today")).create().start().resume().get()
        // This is read without waiting, so the notification dialog has to be started by the end of
        // resume.
        val dialog = shadowOf(launcher).nextStartedActivity
        assertEquals("au.com.dalrobex.helper.RemoteNotificationDialog", dialog?.component?.className)
        // The push's fields arrive in a "notificationDetails" bundle.
        assertEquals("Zone closed", dialog?.getBundleExtra("notificationDetails")?.getString("title"))
        // The dialog replaces the launch: nothing starts after it.
        settle()
        assertNull(shadowOf(launcher).nextStartedActivity)
    }

    @Test
    fun appLinkOfAnUnregisteredUserIsKeptForLater() {
        // The user has passed onboarding but isn't registered, so the link can't be served yet.
        prefs().edit().putBoolean("onboarding", false).apply()
        val link = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.parking-app.example/guestparking?z=1001"))
        // The user goes to phone verification first.
        assertEquals("au.com.dalrobex.signup.PhoneVerification", launch(link)?.component?.className)
        // The link's parameters are kept in the preferences, where AppLinkParams reads z back as
        // "1001".
        assertEquals("1001", AppLinkParams.getParams(prefs())?.z)
    }
}

/**
 * Drives LauncherActivityViewModel directly with a fake repository that gives the same answer to
 * each call.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherActivityViewModelTest {
    /**
     * Counts calls to getActiveDetails, so a retry can be seen as a second fetch.
     */
    private var calls = 0

    /**
     * Every fetch returns `answer` and adds one to `calls`.
     */
    private fun viewModel(answer: AsyncState<ActiveDetails>): LauncherActivityViewModel {
        val activeDetails = object : ActiveDetailsRepository {
            override suspend fun getActiveDetails(forceRefresh: Boolean): AsyncState<ActiveDetails> { calls++; return answer }
            override suspend fun clearCachedActiveDetails() {}
        }
        // A dynamic proxy in which every AppRepository method throws, so any use of that
        // repository on these paths fails the test.
        val unused = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AppRepository::class.java)) { _, _, _ -> error("not used") } as AppRepository
        return LauncherActivityViewModel(activeDetails, unused)
    }

    @Test
    fun http412ForcesAnUpdate() {
        // An Error with code 412 maps to ForceUpdate.
        val model = viewModel(AsyncState.Error(412, "update", null))
        model.getActiveDetails()
        // Runs the work the fetch posted to the main looper before the state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LaunchUiState.ForceUpdate, model.launchUiState.value)
    }

    @Test
    fun otherFailuresOfferARetryThatFetchesAgain() {
        val model = viewModel(AsyncState.Error(500, "down", null))
        model.getActiveDetails()
        shadowOf(Looper.getMainLooper()).idle()
        val state = model.launchUiState.value
        assertTrue(state is LaunchUiState.Error)
        (state as LaunchUiState.Error).onRetry()
        shadowOf(Looper.getMainLooper()).idle()
        // One call for the first fetch and one for the retry.
        assertEquals(2, calls)
    }
}
