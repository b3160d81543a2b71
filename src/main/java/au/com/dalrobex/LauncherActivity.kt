/*
 * Picks the screen the app opens on and hands off to it while a splash UI is shown. On every
 * resume and new intent, handleIntent first checks for a notification payload, which replaces this
 * activity with a dialog. Otherwise it builds the target intent from the stored launch state plus
 * any app-link or NFC data, waits for connectivity, and refreshes settings when due. It then runs
 * the terms-and-conditions dialog and the what's-new dialog in that order before starting the
 * target. MainActivity and SetUpParkingActivity targets first wait for active details, which
 * choose the bottom-menu tab; settingsJob and activeDetailsJob each hold one collector, and a new
 * one cancels the old.
 */
package au.com.dalrobex

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import au.com.dalrobex.AppLinkParams.Companion.getParkingIntent
import au.com.dalrobex.AppLinkParams.Companion.hasZoneOrVMID
import au.com.dalrobex.cleanarchitectureapp.core.NetworkConnectivityChecker
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.getSuccessStateOrNull
import au.com.dalrobex.cleanarchitectureapp.domain.model.ActiveDetails.Companion.hasActiveSession
import au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.OnboardingActivity
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingActivity
import au.com.dalrobex.cleanarchitectureapp.presentation.features.splash.Splash
import au.com.dalrobex.cleanarchitectureapp.presentation.features.splash.component.LaunchError
import au.com.dalrobex.cleanarchitectureapp.presentation.features.splash.component.LaunchForceUpdate
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.helper.AppLaunchState
import au.com.dalrobex.helper.RemoteNotificationDialog
import au.com.dalrobex.helper.Utils
import au.com.dalrobex.signup.CodeVerification
import au.com.dalrobex.signup.PhoneVerification
import au.com.dalrobex.sso.SSOInitiateActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Hilt generates Hilt_LauncherActivity as the base class and fills prefs during super.onCreate, so
 * prefs must not be read before that call.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class LauncherActivity : Hilt_LauncherActivity() {

    /**
     * Scoped to this activity, so its settings, activeDetails and launchUiState flows survive a
     * configuration change.
     */
    private val viewModel: LauncherActivityViewModel by viewModels()
    // The collectors waiting for settings and for active details: a new one replaces the old.
    private var settingsJob: Job? = null
    private var activeDetailsJob: Job? = null
    @Inject
    lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {

        // The condition returns false, so the system splash leaves at the first frame and the
        // Compose Splash() below takes over.
        installSplashScreen().setKeepOnScreenCondition { false }

        super.onCreate(savedInstanceState)
        // Orientation is locked to portrait on every SDK level except O; on O it stays as the
        // manifest declares it.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // Splash() is always drawn. An error or force-update component is layered over it only
        // while launchUiState holds that state, and any other state adds nothing.
        setContent {
            val launchUiState by viewModel.launchUiState.collectAsStateWithLifecycle()
            DalroBexTheme {
                Splash()
                when (val state = launchUiState) {
                    is LaunchUiState.Error -> { LaunchError(state.onRetry) }
                    is LaunchUiState.ForceUpdate -> { LaunchForceUpdate() }
                    else -> {}
                }
            }
        }

        // Collection is switched on only outside dev mode; in dev mode this code leaves the
        // setting as it was.
        if (!Utils.isDevMode()) {
            FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = true
        }
    }

    /**
     * The whole flow reruns on each resume, so returning from the network settings screen checks
     * connectivity again.
     */
    override fun onResume() {
        super.onResume()
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        handleNotification(intent)
        // A notification's dialog has replaced this screen.
        if (isFinishing) return
        val launchIntent = getLaunchIntent()

        // This flag becomes checkNetwork's delay. MainActivity and SetUpParkingActivity targets
        // are checked at once, while any other target waits SPLASH_TIME_OUT (500 ms) first; the
        // check itself is never skipped.
        val mightSkipNetworkCheck = !(launchIntent.isForActivity(MainActivity::class.java.name) ||
                launchIntent.isForActivity(SetUpParkingActivity::class.java.name))

        checkNetwork(mightSkipNetworkCheck) {
            if (shouldFetchSettings()) {
                // Cancelling the previous collector stops two pending collectors from each calling
                // mightShowTermsAndConditions after repeated resumes.
                settingsJob?.cancel()
                settingsJob = lifecycleScope.launch {
                    // Loading and error states are ignored, so nothing moves on until a success
                    // state arrives. mightShowTermsAndConditions is called for the first one, which
                    // ends this collector.
                    viewModel.settings.collect { asyncState ->
                        if(asyncState.getSuccessStateOrNull() != null) {
                            mightShowTermsAndConditions(launchIntent)
                            cancel()
                        }
                    }
                }
                // The fetch is requested only after the collector above has been launched.
                viewModel.getSettings()
            } else {
                mightShowTermsAndConditions(launchIntent)
            }
        }
    }

    private fun Intent.isForActivity(activityName: String): Boolean = this.component?.className == activityName

    /**
     * Only MainActivity and SetUpParkingActivity targets pass through the terms and what's-new
     * dialogs. Any other target goes straight to launch, which starts it and finishes this
     * activity.
     */
    fun mightShowTermsAndConditions(launchIntent: Intent) {
        if (launchIntent.isForActivity(MainActivity::class.java.name) ||
            launchIntent.isForActivity(SetUpParkingActivity::class.java.name)) {
            showTermsAndConditions(launchIntent)
        } else {
            launch(launchIntent)
        }
    }

    /**
     * For the time check, with F as APP_UPDATE_CHECK_FREQUENCY: a fetch stamped at T and checked
     * at T+F+1 ms gives timeSince F+1 > F, so it is due, while at exactly T+F it is not. A missing
     * versionFetchedTs reads as 0 and also counts as due.
     */
    private fun shouldFetchSettings(): Boolean {
        // If no lastVersionFetchedTs is set, or if lastVersionFetchedTs is older than the APP_UPDATE_CHECK_FREQUENCY,
        // or if appVersion has previously not been set
        return if (TextUtils.isEmpty(prefs.getString("appVersion", ""))) {
            true
        } else {
            val lastVersionCheckTime = prefs.getLong("versionFetchedTs", 0)
            if (lastVersionCheckTime == 0L) {
                true
            } else {
                val timeSince =  System.currentTimeMillis() - lastVersionCheckTime
                timeSince > BuildConfig.APP_UPDATE_CHECK_FREQUENCY!!
            }
        } && prefs.contains("devicePassword") &&
                prefs.contains("deviceUniqueId")
    }

    /**
     * The flag defaults to true, so the dialog shows until something stores false; Auckland builds
     * never show it. The lambda handed to Utils continues the chain with showWhatsNew.
     */
    private fun showTermsAndConditions(launchIntent: Intent) {
        val showTermsAndConditions = prefs.getBoolean("show_t_and_c_9", true)
        if (!Utils.isAucklandVersion() && showTermsAndConditions) {
            Utils.showTermsAndConditionsDialog(this, prefs) { _, _ -> this.showWhatsNew(launchIntent) }
        } else {
            showWhatsNew(launchIntent)
        }
    }

    /**
     * Launching hangs off the dismiss listener, so any way of closing the dialog moves on to the
     * target.
     */
    private fun showWhatsNew(launchIntent: Intent) {
        val showWhatsNew = prefs.getBoolean("whats_new_5.1.0", true)
        if (showWhatsNew) {
            Utils.GetWhatsNewDialogBuilder(this, prefs).setOnDismissListener {
                this.launch(launchIntent)
            }.show()
        } else {
            launch(launchIntent)
        }
    }

    /**
     * MainActivity and SetUpParkingActivity wait for active details so the right tab can be
     * preselected; other targets start immediately and this launcher is finished.
     */
    private fun launch(launchIntent: Intent) {
        if (launchIntent.isForActivity(MainActivity::class.java.name) ||
            launchIntent.isForActivity(SetUpParkingActivity::class.java.name)) {
            getActiveDetailsAndStartActivity(launchIntent)
        } else {
            startActivity(launchIntent)
            finish()
        }
    }

    /**
     * Starts from the intent for the stored launch state. A VIEW or NDEF_DISCOVERED action then
     * reads AppLinkParams from the data URI: a Registered user goes to the parking intent when the
     * params carry a zone or VMID, and to MainActivity otherwise. Any other user is sent to
     * PhoneVerification in a cleared task, and the params are saved to userDetails for later.
     */
    private fun getLaunchIntent(): Intent {
        val preferences = getSharedPreferences("userDetails", MODE_PRIVATE)
        val action = getIntent().action
        val sharedPreferences = getSharedPreferences("userDetails", MODE_PRIVATE)
        val (landingState, landingIntent) = launchIntentForLoginStatus(sharedPreferences)
        var intent: Intent = landingIntent
        if (action == Intent.ACTION_MAIN) {
            // ACTION_MAIN keeps the state-based intent and only sets the fade transition.
            overridePendingTransition(R.anim.fadein, R.anim.fadeout)

        } else if (action == Intent.ACTION_VIEW || action == NfcAdapter.ACTION_NDEF_DISCOVERED) {
            val params = AppLinkParams.getParams(getIntent().data)
            if (landingState == AppLaunchState.Registered) {
                // Example: a Registered user opens a link whose params have a zone, and the
                // parking intent becomes the target; a link without zone or VMID falls back to
                // MainActivity.
                intent = params?.takeIf { it.hasZoneOrVMID() }
                    ?.let { params.getParkingIntent(this) }
                    ?: Intent(this, MainActivity::class.java)
            } else {
                val previous = Intent(this, PhoneVerification::class.java)
                previous.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                if (params != null) {
                    AppLinkParams.saveParams(preferences, params)
                }
                intent = previous
            }

        }

        // Handle any AppLinkParams saved due to done log in on app
        if (intent.isForActivity(MainActivity::class.java.name)) {
            // Params saved by an earlier unregistered launch are used here once the target is
            // MainActivity, then deleted so the same link does not reopen parking on later
            // launches.
            val _params = AppLinkParams.getParams(preferences)
            if (_params?.hasZoneOrVMID() == true) {
                intent = _params.getParkingIntent(this)
                AppLinkParams.deleteParams(preferences)
            }
        }

        return intent
    }

    /**
     * Active details pick the tab extra: the sessions tab when a session is active, the map tab
     * otherwise. Only the first success starts the activity, and collectLatest drops work for a
     * superseded state.
     */
    private fun getActiveDetailsAndStartActivity(launchIntent: Intent) {
        activeDetailsJob?.cancel()
        activeDetailsJob = lifecycleScope.launch {
            // Only a success state starts the activity, once. finish() then removes this launcher
            // from the back stack.
            viewModel.activeDetails.collectLatest { asyncState ->
                asyncState.getSuccessStateOrNull()?.let { activeDetailState  ->
                    if (activeDetailState.value.hasActiveSession()) {
                        launchIntent.putExtra("SELECTED_ITEM_ID_KEY", R.id.bottom_menu_sessions)
                    } else {
                        launchIntent.putExtra("SELECTED_ITEM_ID_KEY", R.id.bottom_menu_map)
                    }
                    startActivity(launchIntent)
                    finish()
                    cancel()
                }
            }
        }
        // Requested after the collector has been launched.
        viewModel.getActiveDetails(true)
    }

    /**
     * The check is posted to the main looper, after SPLASH_TIME_OUT ms when delay is true and with
     * no delay otherwise. When offline, action is not run, and the dialog offers only the wireless
     * settings screen; it is shown only while the activity is neither finishing nor destroyed, so
     * no dialog is attached to a dead window.
     */
    private fun checkNetwork(delay: Boolean, action: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed ({
            if (NetworkConnectivityChecker.isDeviceConnectedToInternet(this)) {
                action()
            } else {
                if (!isFinishing && !isDestroyed) {
                    val builder = AlertDialog.Builder(this, R.style.RoundedAlertDialogStyle)
                    builder.setTitle("No internet connection")
                        .setMessage("It looks like you're not connected to the internet. Make sure your mobile data or internet is enabled in settings.")
                        .setPositiveButton("Go to settings") { _, _ ->
                            startActivity(Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS))
                        }
                        .setCancelable(false)
                        .show()
                }
            }
        }, if (delay) SPLASH_TIME_OUT.toLong() else 0L)
    }

    /**
     * Both title and body must be non-null and non-empty. They are copied into a fresh bundle for
     * RemoteNotificationDialog, which starts in a new cleared task. This activity then finishes,
     * which makes handleIntent stop at its isFinishing check.
     */
    private fun handleNotification(intent: Intent) {
        intent.extras?.run {
            val title = this.getString("title")
            val body = this.getString("body")
            if (title != null && title.isNotEmpty() && body != null && body.isNotEmpty()) {
                val details = Bundle()
                details.putString("title", title)
                details.putString("body", body)

                val _intent = Intent(this@LauncherActivity, RemoteNotificationDialog::class.java)
                _intent.putExtra("notificationDetails", details)
                _intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(_intent)
                finish()
            }
        }
    }

    /**
     * Reads the deviceRegistered flag, which is false when absent.
     */
    private fun phoneVerificationComplete(prefs: SharedPreferences): Boolean =
        prefs.getBoolean("deviceRegistered", false)

    /**
     * Maps the state from AppLaunchState.getLaunchState to a target intent. Onboarding also stores
     * show_t_and_c_9 as false, so the terms dialog is skipped. Signup passes the stored
     * phoneNumber, which may be null, and VerificationCode forwards the ticketDetails bundle from
     * the intent that launched this activity.
     */
    private fun launchIntentForLoginStatus(prefs: SharedPreferences): Pair<AppLaunchState, Intent> =
        when (val state = AppLaunchState.getLaunchState(this)) {
            AppLaunchState.Onboarding -> {
                prefs.edit().putBoolean("show_t_and_c_9", false).apply()
                state to Intent(this, OnboardingActivity::class.java)
            }
            AppLaunchState.Signup -> {
                val phoneNumber: String? = prefs.getString("phoneNumber", null)
                state to Intent(this, SSOInitiateActivity::class.java).apply {
                    putExtra("phoneNumber", phoneNumber)
                }
            }
            AppLaunchState.PhoneNumber -> {
                state to Intent(this, PhoneVerification::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            }
            AppLaunchState.VerificationCode -> {
                state to Intent(this, CodeVerification::class.java).apply {
                    putExtra("ticketDetails", intent.getBundleExtra("ticketDetails"))
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            }

            AppLaunchState.Registered -> {
                state to Intent(this, MainActivity::class.java)
            }
        }

    /**
     * Chooses a target from prefs alone. With both device keys present, an awaiting_verification
     * of 0 leads to SSOInitiateActivity; a missing awaiting_verification deletes both keys and
     * leads to PhoneVerification. Without deviceUniqueId, an awaiting_verification of 1 leads to
     * CodeVerification. Otherwise the result is ProfileMenu when userID and deviceUniqueId exist,
     * and PhoneVerification when they do not. Any remaining combination returns null.
     */
    private fun launchIntentForLoginStatusOLD(prefs: SharedPreferences): Intent?  {
        if (prefs.contains("deviceUniqueId")) {
            if (prefs.contains("deviceUniqueId") && prefs.contains("devicePassword")) {
                if (prefs.contains("awaiting_verification")) {
                    if (prefs.getInt("awaiting_verification", 0) == 0) {
                        val phoneNumber: String? = prefs.getString("phoneNumber", null)
                        return Intent(this, SSOInitiateActivity::class.java).apply {
                            putExtra("destination", "home")
                            putExtra("phoneNumber", phoneNumber)
                        }
                    }
                } else {
                    val editor = prefs.edit()
                    editor.remove("deviceUniqueId")
                    editor.remove("devicePassword")
                    editor.apply()
                    return Intent(this, PhoneVerification::class.java).apply {
                        putExtra("destination", "home")
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                }
            }
        } else if (prefs.contains("awaiting_verification") && 1 == prefs.getInt("awaiting_verification", 0)) {
            prefs.edit().putBoolean("show_t_and_c_9", false).apply()
            return Intent(this, CodeVerification::class.java).apply {
                putExtra("ticketDetails", intent.getBundleExtra("ticketDetails"))
                putExtra("destination", "home")
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        } else {
            return if (prefs.contains("userID") && prefs.contains("deviceUniqueId")) {
                Intent(this, ProfileMenu::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("destination", "home")
                }
            } else {
                prefs.edit().putBoolean("show_t_and_c_9", false).apply()
                Intent(this, PhoneVerification::class.java).apply {
                    putExtra("destination", "home")
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            }
        }
        return null
    }

    companion object {
        /**
         * Milliseconds that checkNetwork waits before checking when its delay flag is true.
         */
        private const val SPLASH_TIME_OUT = 500
    }
}
