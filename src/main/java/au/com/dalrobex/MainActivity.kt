/*
 * Hosts the app's bottom-navigation shell: it swaps the map, permits and sessions fragments into
 * R.id.container, sends the account tab and drawer entries to other screens, and handles back
 * presses using state held in MainActivityViewModel. Lifecycle callbacks drive the side work.
 * onCreate restores the selected tab and starts a Play in-app update check. onResume registers the
 * connectivity and car-app refresh receivers and uses up one-shot intent extras, and onPause
 * unregisters them again. Location permission is requested before notifications on the map tab. A
 * server version check runs after each resume, throttled by a timestamp kept in the userDetails
 * preferences.
 */
package au.com.dalrobex

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import au.com.dalrobex.api.DalroBexApi
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.DragAnchors
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSelectedBottomSheetType
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingStartedParcel
import au.com.dalrobex.helper.BottomNavigationViewHelper
import au.com.dalrobex.helper.NetworkStateChangeEvent
import au.com.dalrobex.helper.NetworkStateChangeReceiver
import au.com.dalrobex.helper.NotificationFragment
import au.com.dalrobex.helper.NotificationHelper
import au.com.dalrobex.helper.ShortCutUtils
import au.com.dalrobex.helper.Utils
import au.com.dalrobex.models.Setting
import au.com.dalrobex.signup.PhoneVerification
import com.android.volley.Response
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.atomic.AtomicBoolean
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.notification.DalroBexNotification
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.notification.DalroBexNotification.Companion.notify

/**
 * Implements the drawer, bottom bar and fragment callbacks, so the hosted fragments reach tab
 * switching, permission prompts and notifications through this one activity.
 */
@AndroidEntryPoint(PTBaseActivity::class)
class MainActivity : Hilt_MainActivity(), NavigationDrawerFragment.NavigationDrawerCallbacks, OnFragmentInteractionListener,
    NavigationBarView.OnItemSelectedListener, LocatorMapFragment.FilterUserSelected, FindParkingFragmentListener,
    ParkingFragmentListener {
    /**
     * Created once in onCreate and reused. It is registered in every onResume and unregistered in
     * every onPause, so it only gets connectivity broadcasts while the activity is in the
     * foreground.
     */
    private var networkStateChangeReceiver: NetworkStateChangeReceiver? = null
    /**
     * Rebuilt on each onResume and set back to null in onPause after unregistering, so each
     * instance is registered exactly once.
     */
    private var carAppRefreshReceiver: BroadcastReceiver? = null
    private var mNavigationDrawerFragment: NavigationDrawerFragment? = null
    private var mSearchDrawerFragment: SearchDrawerFragment? = null
    private var mBottomNavigationView: BottomNavigationView? = null
    private var mDrawerLayout: DrawerLayout? = null
    /**
     * Last connectivity state recorded by checkConnection. It starts false, so the first broadcast
     * while connected just records true and shows no notice.
     */
    private val lastConnectionStateOnRefresh = AtomicBoolean(false)
    private var prefs: SharedPreferences? = null
    /**
     * Set when the account menu is opened from the bottom bar. The next onResume clears it and
     * sends INTENT_ACTION_AUTO_REFRESH_CAR_AUTO once.
     */
    private var accountWebViewOpen = false

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is STARTED. A denial on API 33 or later, when a rationale should be
     * shown, opens the explanation dialog, whose OK button launches this same request again. A
     * grant needs no further action.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (!isGranted) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ) {
                    showNotificationRationaleDialogue()
                }
            }
        }

    /**
     * Cancel only dismisses the dialog and makes no new request, so notifications stay off until a
     * later check asks again.
     */
    private fun showNotificationRationaleDialogue() {
        val builder = AlertDialog.Builder(this, R.style.RoundedAlertDialogStyle)

        builder.setTitle(getString(R.string.permission_rationale_notification_title))
            .setMessage(getString(R.string.permission_rationale_notification))
            .setPositiveButton(getString(android.R.string.ok)) { _, _ ->
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            .setNegativeButton(android.R.string.cancel, null)

        builder.create().show()
    }

    /**
     * Asks only while POST_NOTIFICATIONS is not granted, so switching tabs does not prompt a user
     * who already allowed it.
     */
    private fun checkForNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The runtime prompt only exists from API 33.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Created in checkForAppUpdate during onCreate. onResume reaches it through
     * checkUpdateForStalledState with !!, so it must be set before onResume runs.
     */
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Records that a flexible download was started, so onResume registers appUpdatedListener again
     * after onPause has removed it.
     */
    private var flexibleUpdateStarted = false
    /**
     * Follows a flexible update. DOWNLOADED offers the restart snackbar, and INSTALLED makes the
     * listener remove itself. Other statuses, such as downloading, are ignored.
     */
    private var appUpdatedListener: InstallStateUpdatedListener? =
        object : InstallStateUpdatedListener {
            override fun onStateUpdate(state: InstallState) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate()
                } else if (state.installStatus() == InstallStatus.INSTALLED) {
                    appUpdateManager!!.unregisterListener(this)
                }
            }
        }

    /**
     * Saves the current tab id so onCreate can put it back into the intent after the activity is
     * recreated. Nothing is saved if the bottom bar was never found.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (mBottomNavigationView != null) {
            outState.putInt(SELECTED_ITEM_ID_KEY, mBottomNavigationView!!.selectedItemId)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            //stores the data for BNV in intent
            val selectedItemId = savedInstanceState.getInt(SELECTED_ITEM_ID_KEY)
            // Passing the restored id through the intent lets checkSelectedItem treat it like any
            // other requested tab. It also stops the map default further down from overriding it.
            intent.putExtra(SELECTED_ITEM_ID_KEY, selectedItemId)
        }

        // userDetails holds the login ids, the cached app version and its fetch time, and the
        // flags read elsewhere in this activity.
        prefs = applicationContext.getSharedPreferences("userDetails", Context.MODE_PRIVATE)
        // Passes the stored flag, or true when the key is missing.
        Utils.resetMapSearchPreferences(this, prefs?.getBoolean("whats_new_5.1.0", true) ?: true)
        setContentView(R.layout.activity_main)
        ShortCutUtils.addNavigationShortCut(this)
        networkStateChangeReceiver = NetworkStateChangeReceiver()
        // NetworkChangeHandler only reacts when connectivity differs from
        // lastConnectionStateOnRefresh.
        networkStateChangeReceiver?.addListener(NetworkChangeHandler())
        mDrawerLayout = findViewById(R.id.drawer_layout)
        mBottomNavigationView = findViewById(R.id.bottom_navigation)

        // Bottom navigation setup
        BottomNavigationViewHelper.disableShiftMode(mBottomNavigationView)
        // The listener is registered before the default selection below, so selecting a tab runs
        // onNavigationItemSelected and loads that tab's fragment.
        mBottomNavigationView?.setOnItemSelectedListener(this)

        //this is set to find parking
        if (!checkSelectedItem()) {
            // The map tab becomes the default only when the intent carried no tab and no started
            // parking.
            mBottomNavigationView?.selectedItemId = R.id.bottom_menu_map
        }

        // Runs on every layout pass of the drawer, so the bottom bar is hidden and shown again as
        // the soft keyboard opens and closes.
        mDrawerLayout?.viewTreeObserver?.addOnGlobalLayoutListener {
            // detect if keyboard is open
            val view = window.decorView.rootView
            // Extra height the window's root view has over the drawer. It grows when the soft
            // keyboard shrinks the content area.
            val diff = view.height - (mDrawerLayout?.height ?: 0)
            // Threshold is 200 scaled by horizontal dpi over 160. For example, an xdpi of 320
            // gives 400 px, so a 500 px gap hides the bar and a 100 px gap shows it.
            val diffValue = Math.round(200 * (resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))

            if (diff > diffValue) {
                // When keyboard is open. This hides bottom nav view
                mBottomNavigationView?.visibility = View.GONE
            } else {
                mBottomNavigationView?.visibility = View.VISIBLE
            }
        }

        checkForAppUpdate()
    }

    /**
     * Asks Play for update info and picks at most one flow, based on the priority the release was
     * given.
     */
    private fun checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)

// Requests the current update info.
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo

// Checks that the platform will allow the specified type of update.
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateManager != null) {
                // A value of -1 means no flow. Priority 5 or more with IMMEDIATE allowed gives
                // IMMEDIATE, and priority below 5 with FLEXIBLE allowed gives FLEXIBLE. Priority 5
                // with only FLEXIBLE allowed matches neither branch and starts nothing, and so
                // does any case where no update is available.
                var updateType = -1
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.updatePriority() >= HIGH_PRIORITY_UPDATE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ) {
                    updateType = AppUpdateType.IMMEDIATE
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.updatePriority() < HIGH_PRIORITY_UPDATE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                ) {
                    updateType = AppUpdateType.FLEXIBLE
                }
                // The install listener is registered before the flow starts, so it is already in
                // place when the download changes state.
                if (updateType == AppUpdateType.FLEXIBLE) {
                    flexibleUpdateStarted = true
                    appUpdateManager!!.registerListener(appUpdatedListener!!)
                }
                // The outcome of the flow comes back to onActivityResult under
                // APP_UPDATE_REQUEST_CODE.
                if (updateType != -1) {
                    try {
                        appUpdateManager!!.startUpdateFlowForResult(
                            appUpdateInfo,
                            updateType,
                            this@MainActivity,
                            APP_UPDATE_REQUEST_CODE
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        // A failure to launch the flow is only printed, and no retry is made here.
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Shows a long snackbar over the content view. It dismisses on its own, and
     * checkUpdateForStalledState shows it again on the next resume while the status is still
     * DOWNLOADED.
     */
    private fun popupSnackbarForCompleteUpdate() {
        if (window != null && window.decorView != null) {
            val snackbar = Snackbar.make(
                window.decorView.findViewById(android.R.id.content),
                "An update has just been downloaded.",
                Snackbar.LENGTH_LONG
            )
            if (Utils.isAucklandVersion()) {
                snackbar.setBackgroundTint(resources.getColor(R.color.white))
            }
            // completeUpdate installs the downloaded update and restarts the app.
            snackbar.setAction("RESTART") { appUpdateManager!!.completeUpdate() }
            snackbar.setActionTextColor(resources.getColor(R.color.accent))
            snackbar.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // The displayError extra is not removed here, so the notice appears on each resume for as
        // long as the current intent carries it.
        if (intent.getBooleanExtra("displayError", false)) {
            NotificationHelper.showNotification(
                this,
                getString(R.string.alert_generic_title),
                getString(R.string.alert_number_not_in_system), NotificationFragment.TYPE_FAIL
            )
        }

        // Returning from the account menu opened through the bottom bar sends one refresh
        // broadcast for the car integration.
        if (accountWebViewOpen) {
            accountWebViewOpen = false
            sendBroadcast(Intent(INTENT_ACTION_AUTO_REFRESH_CAR_AUTO))
        }

        // Any AUTO_REFRESH_CAR_APP broadcast drops the view model's cached active details so they
        // are fetched again.
        carAppRefreshReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                mainViewModel.clearCachedActiveDetails()
            }
        }

        // From API 33 the registration goes through ContextCompat with an explicit exported flag.
        // Older versions use the plain registerReceiver call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            ContextCompat.registerReceiver(
                this,
                networkStateChangeReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                ContextCompat.RECEIVER_EXPORTED
            )

            ContextCompat.registerReceiver(
                this,
                carAppRefreshReceiver,
                IntentFilter(INTENT_ACTION_AUTO_REFRESH_CAR_APP),
                ContextCompat.RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(
                networkStateChangeReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
            registerReceiver(carAppRefreshReceiver, IntentFilter(INTENT_ACTION_AUTO_REFRESH_CAR_APP))

        }

        // Clears the action-bar title each time the activity returns to the foreground.
        title = null
        // Puts back the install listener that onPause removed, but only if a flexible download was
        // started.
        if (flexibleUpdateStarted) appUpdatedListener?.let { appUpdateManager?.registerListener(it) }
        checkUpdateForStalledState()
        // Applies a tab or started-parking extra delivered through onNewIntent while the activity
        // was alive. Without such an extra the current tab stays as it is.
        checkSelectedItem()
    }

    private fun checkSelectedItem(): Boolean {
        // Selects the tab or shows the started parking passed in the intent; returns whether one was handled
        if (intent.hasExtra(SELECTED_ITEM_ID_KEY)) {
            val extras = intent.extras
            val selectedItemId = extras?.getInt(SELECTED_ITEM_ID_KEY)
            if (selectedItemId != null) {
                // Each extra is removed once it is used, so later resumes do not apply it again
                // after the user has moved to another tab.
                intent.removeExtra(SELECTED_ITEM_ID_KEY)
                mBottomNavigationView?.selectedItemId = selectedItemId
                return true
            }
        } else if (intent.hasExtra(ParkingStartedParcel.KEY_PARKING_STARTED_PARCEL)) {
            // On API 33 and later the typed getParcelableExtra is used. Older versions use the
            // untyped call with a safe cast, so a value of another type becomes null and the
            // method returns false.
            val parkingStartedParcel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(
                    ParkingStartedParcel.KEY_PARKING_STARTED_PARCEL,
                    ParkingStartedParcel::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(ParkingStartedParcel.KEY_PARKING_STARTED_PARCEL) as? ParkingStartedParcel
            }
            if (parkingStartedParcel != null) {
                intent.removeExtra(ParkingStartedParcel.KEY_PARKING_STARTED_PARCEL)
                onParkingStarted(parkingStartedParcel)
                return true
            }
        }
        return false
    }

    /**
     * Runs on each resume. An update left in the DOWNLOADED state shows the restart snackbar
     * again. An update already in progress is resumed as an immediate flow only when its priority
     * is 5 or more; lower priorities are left alone.
     */
    private fun checkUpdateForStalledState() {
        appUpdateManager!!.appUpdateInfo.addOnSuccessListener {
            if (it.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate()
            } else if (it.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    if (it.updatePriority() >= HIGH_PRIORITY_UPDATE) {
                        appUpdateManager!!.startUpdateFlowForResult(
                            it, AppUpdateType.IMMEDIATE,
                            this@MainActivity, APP_UPDATE_REQUEST_CODE
                        )
                    }

                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Both null checks matter because onDestroy clears these fields.
     */
    private fun unregisterListener() {
        if (appUpdateManager != null && appUpdatedListener != null) {
            appUpdateManager!!.unregisterListener(appUpdatedListener!!)
        }
    }

    /**
     * Runs after every resume, so the version check follows each return to the activity, subject
     * to the throttle in fetchAppVersion.
     */
    override fun onPostResume() {
        super.onPostResume()
        fetchAppVersion()
    }

    /**
     * Mirrors onResume: both receivers and the install listener are removed, so none of them fire
     * while the activity is paused.
     */
    override fun onPause() {
        if (networkStateChangeReceiver != null) {
            unregisterReceiver(networkStateChangeReceiver)
        }
        if (carAppRefreshReceiver != null) {
            unregisterReceiver(carAppRefreshReceiver)
            carAppRefreshReceiver = null
        }
        unregisterListener()
        super.onPause()
    }

    override fun onDestroy() {
        networkStateChangeReceiver = null
        appUpdatedListener = null
        appUpdateManager = null
        unregisterListener()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            // The in-app update flow reports a failure with RESULT_FIRST_USER
            if (resultCode == RESULT_FIRST_USER) {
                // Any other result code, including a user cancel, shows nothing.
                Toast.makeText(
                    this,
                    "App Update failed, please try again on the next app launch.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Connects NetworkStateChangeReceiver to checkConnection and skips broadcasts that leave the
     * connected state unchanged, so a repeated disconnect broadcast does not show the notice
     * twice.
     */
    private inner class NetworkChangeHandler : NetworkStateChangeEvent {
        override fun onNetworkStateChange(context: Context, intent: Intent) {
            if (isConnectedToNetwork() != lastConnectionStateOnRefresh.get()) {
                checkConnection()
            }
        }
    }

    /**
     * Records the new state before testing it. Only a change to disconnected shows the failure
     * notice; reconnecting is silent.
     */
    private fun checkConnection() {
        lastConnectionStateOnRefresh.set(isConnectedToNetwork())
        if (!lastConnectionStateOnRefresh.get()) {
            NotificationHelper.showNotification(
                this, getString(R.string.alert_generic_error_title),
                getString(R.string.alert_generic_error_body), NotificationFragment.TYPE_FAIL
            )
        }
    }

    /**
     * Closes the drawer, hides progress, resets the drawer selection to its first item and
     * switches to the sessions tab. The location argument is not read.
     */
    fun openDalroBexFragment(location: DoubleArray?) {
        mDrawerLayout!!.closeDrawers()
        setProgressVisibility(false)
        mNavigationDrawerFragment?.setItem(0)

        val mParkingFragment = supportFragmentManager
            .findFragmentByTag(ParkingFragment::class.java.name)
                as ParkingFragment?

        mBottomNavigationView!!.selectedItemId = R.id.bottom_menu_sessions
    }

    /**
     * Selecting the map tab runs onNavigationItemSelected, which commits and runs the transaction
     * at once. A search then starts only if a LocatorMapFragment is found under its class-name
     * tag.
     */
    fun openParkingLocatorFragmentAndInitiateSearch() {
        mDrawerLayout!!.closeDrawers()
        setProgressVisibility(false)
        mNavigationDrawerFragment?.setItem(0)

        mBottomNavigationView!!.selectedItemId = R.id.bottom_menu_map

        val mLocatorMapFragment = supportFragmentManager
            .findFragmentByTag(LocatorMapFragment::class.java.name)

        if (mLocatorMapFragment != null) {
            (mLocatorMapFragment as LocatorMapFragment).getParkingLocations()
        }
    }

    /**
     * Returning true lets the bar mark the item as selected. The account item returns false, so
     * the previous tab stays highlighted while another screen opens.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        setProgressVisibility(false)
        BottomNavigationViewHelper.disableShiftMode(mBottomNavigationView)
        mNavigationDrawerFragment?.setItem(0)
        // On the map tab, location comes first. If either location permission is missing, both are
        // requested, and the notification prompt waits for onRequestPermissionsResult. Every other
        // tab asks for notifications straight away.
        if (item.itemId == R.id.bottom_menu_map) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    PERMISSION_REQUEST_LOCATION_FOR_PARKING_LOCATOR
                )
            } else {
                checkForNotificationPermission()
            }
        } else {
            checkForNotificationPermission()
        }
        when (item.itemId) {
            R.id.bottom_menu_account -> {
                // A user with neither userID nor deviceUniqueId stored is sent to phone
                // verification with destination profile instead of the account menu.
                if (!prefs!!.contains("userID") && !prefs!!.contains("deviceUniqueId")) {
                    prefs!!.edit().putBoolean("show_t_and_c_9", false).apply()
                    val mIntent = Intent(this, PhoneVerification::class.java)
                    mIntent.putExtra("destination", "profile")
                    startActivity(mIntent)
                    return false
                }
                val intent = Intent(this, ProfileMenu::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("destination", "profile")
                // Makes the next onResume send the car refresh broadcast. The cached active
                // details are cleared now, so they reload after the account menu closes.
                accountWebViewOpen = true
                mainViewModel.clearCachedActiveDetails()
                Utils.launchAccountMenu(this, null)
                return false
            }

            R.id.bottom_menu_map -> {
                // Reuses a fragment already registered under its class-name tag, or creates one.
                // The tag keeps later lookups pointing at the same instance.
                var fragment = supportFragmentManager.findFragmentByTag(FindParkingFragment::class.java.name)
                if (fragment == null) {
                    fragment = FindParkingFragment()
                }
                // commitAllowingStateLoss avoids the exception a plain commit throws after state
                // is saved. executePendingTransactions applies the swap at once, so code that runs
                // right after selecting a tab sees the new fragment.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, FindParkingFragment::class.java.name)
                    .addToBackStack(FindParkingFragment::class.java.name)
                    .commitAllowingStateLoss()
                supportFragmentManager.executePendingTransactions()
            }

            R.id.bottom_menu_permits -> {
                // Same reuse-and-replace pattern as the map tab, here for permits.
                var fragment = supportFragmentManager.findFragmentByTag(PermitFragment::class.java.name)
                if (fragment == null) {
                    fragment = PermitFragment()
                }
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, PermitFragment::class.java.name)
                    .addToBackStack(PermitFragment::class.java.name)
                    .commitAllowingStateLoss()
                supportFragmentManager.executePendingTransactions()
            }

            R.id.bottom_menu_sessions -> {
                // Same reuse-and-replace pattern, here for the sessions tab.
                var fragment = supportFragmentManager.findFragmentByTag(ParkingFragment::class.java.name)
                if (fragment == null) {
                    fragment = ParkingFragment()
                }
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, ParkingFragment::class.java.name)
                    .addToBackStack(ParkingFragment::class.java.name)
                    .commitAllowingStateLoss()
                supportFragmentManager.executePendingTransactions()
            }
        }
        return true
    }

    /**
     * Switching to sessions runs onNavigationItemSelected. The view model is then flagged to reset
     * that tab, and a notification is shown with the vehicle, zone and street. A null parcel or
     * null fields appear as empty strings.
     */
    override fun onParkingStarted(parkingStartedParcel: ParkingStartedParcel?) {
        mBottomNavigationView?.selectedItemId = R.id.bottom_menu_sessions
        mainViewModel.resetSessionsTab.value = true
        notify(
            DalroBexNotification(
                title = TextSource.Res(
                    R.string.parking_started, listOf(parkingStartedParcel?.regoName ?: "")
                ),
                message = TextSource.Res(
                    R.string.parking_started_toast_message,
                    listOf(
                        parkingStartedParcel?.zoneName ?: "",
                        parkingStartedParcel?.streetName ?: ""
                    )
                ),
            )
        )
    }

    /**
     * The sessions screen's find-parking button switches to the map tab.
     */
    override fun onFindParkingClicked() {
        mBottomNavigationView?.selectedItemId = R.id.bottom_menu_map
    }

    override fun onFragmentInteraction(uri: Uri) {

    }

    /**
     * Maps drawer ids 0 to 5 to history, account, promotions, help, sharing and congestion
     * payment; other ids do nothing. The account paths return false and every other path returns
     * true.
     */
    override fun onNavigationDrawerItemSelected(position: Int, id: Int): Boolean {

        setProgressVisibility(false)
        if (id == 0) {
            val mIntent = Intent(this, ParkingHistoryActivity::class.java)
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(mIntent)
        } else if (id == 1) {
            // Same login check as the account tab: without userID or deviceUniqueId, phone
            // verification opens instead.
            if (!prefs!!.contains("userID") && !prefs!!.contains("deviceUniqueId")) {
                prefs!!.edit().putBoolean("show_t_and_c_9", false).apply()
                val mIntent = Intent(this, PhoneVerification::class.java)
                mIntent.putExtra("destination", "profile")
                startActivity(mIntent)
                return false
            }

            val account = Intent(this, ProfileMenu::class.java)
            account.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            account.putExtra("destination", "profile")
            Utils.launchAccountMenu(this, null)
            return false
        } else if (id == 2) {
            // Utils.HandleURL builds the intent for a web page from a base address plus an
            // endpoint string resource.
            startActivity(
                Utils.HandleURL(
                    "https://www.parkingapp.example/" + resources.getString(R.string.PromotionEndPoint), this, "Promotions"
                )
            )
        } else if (id == 3) {
            val helpIntent = Intent(this, HelpActivity::class.java)
            helpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(helpIntent)
        } else if (id == 4) {
            // Shares the app message through the system chooser, then logs a share_app analytics
            // event with value android.
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.app_share_message)
            )
            startActivity(
                Intent.createChooser(
                    sharingIntent,
                    getString(R.string.app_name)
                )
            )
            val params = Bundle()
            params.putString("value", "android")
            val ptApplication = application as PTApplication
            ptApplication.firebaseAnalytics.logEvent("share_app", params)
        } else if (id == 5) {
            startActivity(Utils.HandleURL("https://www.parkingapp.example/" + resources.getString(R.string.CongestionPaymentEndPoint), this, "Congestion Payment"))
        }
        return true
    }

    /**
     * Fixed label this activity reports as its screen name.
     */
    override fun getScreenName(): String = "Main Activity"

    /**
     * Opens the search drawer when the locator map reports a filter tap. Nothing happens while
     * that drawer fragment is null.
     */
    override fun filterSelected() {
        mSearchDrawerFragment?.openDrawer()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the location request made from the map tab leads on to the notification check,
        // whatever the user answered.
        if (requestCode == PERMISSION_REQUEST_LOCATION_FOR_PARKING_LOCATOR) {
            checkForNotificationPermission()
        }
    }

    /**
     * On the map tab, back steps out of the zone-number sheet in stages. A non-empty query is
     * cancelled first, then a sheet at the End anchor moves to Center, and only after that does
     * the activity finish. Any other sheet type cancels the place search instead, and other tabs
     * finish directly.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (mBottomNavigationView?.selectedItemId == R.id.bottom_menu_map) {
            if (mainViewModel.currentBottomSheetType.value == FindParkingSelectedBottomSheetType.SEARCH_ZONE_NUMBER) {
                if (mainViewModel.currentSearchZonesQuery.value.isNotEmpty()) {
                    mainViewModel.cancelSearchZones.value = true
                } else if (mainViewModel.currentDragAnchorsState.value == DragAnchors.End) {
                    mainViewModel.targetDragAnchorsState.value = DragAnchors.Center
                } else {
                    finish()
                }
            } else {
                mainViewModel.cancelSearchPlaces.value = true
            }
        } else {
            finish()
        }
    }

    /**
     * Skips the request when a cached version exists and was fetched within
     * BuildConfig.APP_UPDATE_CHECK_FREQUENCY milliseconds. For example, with a frequency of
     * 3600000 and a fetch ten minutes ago, nothing is sent. An empty cache or a zero timestamp
     * always sends the request.
     */
    private fun fetchAppVersion() {
        val prefs = applicationContext.getSharedPreferences("userDetails", Context.MODE_PRIVATE)
        val appVersion = prefs.getString("appVersion", "")
        if (!TextUtils.isEmpty(appVersion)) {
            val lastFetched = prefs.getLong("versionFetchedTs", 0)
            if (lastFetched != 0L && (System.currentTimeMillis() - lastFetched) <= BuildConfig.APP_UPDATE_CHECK_FREQUENCY) {
                return
            }
        }
        // Uses the stored session token, or an empty one if none is stored. The request is tagged
        // with this class name.
        val sessionToken = prefs.getString("sessionToken", "")
        val mDalroBexApi = DalroBexApi(sessionToken)
        val successListener = GetAppVersionSuccessListener()
        val errorListener = GetAppVersionErrorListener()
        val appVersionRequest = mDalroBexApi.getAppVersion(successListener, errorListener)
        appVersionRequest.tag = javaClass.name
        sendRequest(appVersionRequest, successListener, errorListener, Setting::class.java, DEVICE_SESSION)
    }

    /**
     * Caches the returned value and the fetch time, which renews the throttle. The update dialog
     * is shown only when the value parses as an integer greater than 165; a value that does not
     * parse is still cached.
     */
    private fun GetAppVersionSuccessListener(): Response.Listener<Setting> = Response.Listener { response ->

        if (response.value != null) {
            val preferences = applicationContext.getSharedPreferences("userDetails", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString("appVersion", response.value)
            editor.putLong("versionFetchedTs", System.currentTimeMillis())
            editor.apply()

            try {
                val version = response.value!!.toInt()
                if (version > 165) {
                    showAppVersionUpdateDialog()
                }
            } catch (ignored: Exception) {

            }
        }
    }

    /**
     * Shown through the fragment manager under a fixed tag.
     */
    private fun showAppVersionUpdateDialog() {
        val versionUpdateInfoFragment = VersionUpdateInfoFragment.newInstance(
            getString(R.string.version_update_dialog_title),
            getString(R.string.version_update_dialog_message), null
        )
        versionUpdateInfoFragment.show(supportFragmentManager, "fragment_app_version_update")
    }

    /**
     * Errors are dropped. Because no timestamp is saved, the throttle is not renewed by a failed
     * request.
     */
    private fun GetAppVersionErrorListener(): Response.ErrorListener = Response.ErrorListener { _ -> }

    /**
     * Replaces the stored intent, so the following onResume reads the new extras in
     * checkSelectedItem and in the displayError check.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to continue on to the notification
         * check.
         */
        private const val PERMISSION_REQUEST_LOCATION_FOR_PARKING_LOCATOR = 0
        const val SELECTED_ITEM_ID_KEY = "SELECTED_ITEM_ID_KEY"
        private const val APP_UPDATE_REQUEST_CODE = 1012
        /**
         * Update priority at or above which an immediate flow is used; below it, a flexible flow
         * is used.
         */
        private const val HIGH_PRIORITY_UPDATE = 5
        const val INTENT_ACTION_AUTO_REFRESH = "au.com.dalrobex.AUTO_REFRESH"
        /**
         * Broadcast actions: CAR_APP is received here to clear cached details, and CAR_AUTO is
         * sent after the account menu closes.
         */
        const val INTENT_ACTION_AUTO_REFRESH_CAR_APP = "au.com.dalrobex.AUTO_REFRESH_CAR_APP"
        const val INTENT_ACTION_AUTO_REFRESH_CAR_AUTO = "au.com.dalrobex.AUTO_REFRESH_CAR_AUTO"
    }

    /**
     * Created lazily on first access and scoped to this activity. It is read by the receivers, the
     * tab handlers and the back handling here.
     */
    private val mainViewModel by viewModels<MainActivityViewModel>()
}
