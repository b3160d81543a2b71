/*
 * Hosts the parking set-up screen: it builds a Compose tree from the view model's state holders
 * and a set of handler objects, and it runs the permission chain that comes before starting
 * parking. `prepareStartParking` reads the reminder switches from the view model and a stored
 * `PermissionAskedState`. Depending on these it shows an alert, starts parking at once, or does
 * nothing. The chain then moves through notification, exact-alarm and physical-activity checks,
 * and every path that finishes ends in `setUpParkingViewModel.startParking()`. Back navigation and
 * the view model's alert click actions are both wired to `backToMain` or `finish`.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import au.com.dalrobex.BaseActivity
import au.com.dalrobex.MainActivity
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils
import au.com.dalrobex.cleanarchitectureapp.core.DalroBexPermissionPreferencesManager
import au.com.dalrobex.cleanarchitectureapp.core.PermissionUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.DalroBexAbstractComposeViewer
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlertOnClick
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingStartedParcel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.PermissionAskedState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.helper.Utils
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.lifecycle.withCreationCallback

@AndroidEntryPoint(BaseActivity::class)
class SetUpParkingActivity : Hilt_SetUpParkingActivity() {
    /**
     * The view model is built with `ParkingViewModelCreator(this)` passed as the Hilt creation
     * callback in the default creation extras. The lazy delegate creates it on first access and
     * keeps it for the activity's lifetime.
     */
    internal val setUpParkingViewModel: SetUpParkingViewModel by viewModels(
        extrasProducer = {
            defaultViewModelCreationExtras.withCreationCallback(ParkingViewModelCreator(this))
        }
    )

    /**
     * Registered as a field so registration happens before the activity starts. If the user grants
     * notifications, the chain moves on to the alarm step. If they deny, they get the settings
     * rationale dialog instead.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                requestAlarmPermission()
            } else {
                showNotificationRationaleDialog()
            }
        }

    /**
     * Last runtime request in the chain. The result is ignored, so granting and denying both start
     * parking.
     */
    private val physicalActivityPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            setUpParkingViewModel.startParking()
        }


    /**
     * Name returned to `BaseActivity` for this screen.
     */
    override fun getScreenName(): String = "SetUpParking"

    @OptIn(ExperimentalPermissionsApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Adds the back callback that sends system back through `backToMain` instead of a
            // plain finish.
            handleOnBackPressed()
            // Attaches the network, card-details and recently-started alert actions to the view
            // model before the screen can show those alerts.
            setAlertDialogOnclick()
            // Collection stops while the lifecycle is below STARTED. The `State` object itself,
            // not its value, is handed to the handlers, so they read whatever is current when they
            // run.
            val setUpParkingUiState = setUpParkingViewModel.setUpParkingUiState.collectAsStateWithLifecycle()
            with(DalroBexAbstractComposeViewer) { ViewFlowEffect(setUpParkingViewModel.viewFlow) }

            // Keyed on the UI state, the initial ticket cost flag and the creating-ticket flag, so
            // a change to any of them relaunches the effect and updates the progress indicator.
            LaunchedEffect(
                setUpParkingUiState.value,
                setUpParkingViewModel.fetchedInitialValidTicketCost.value,
                setUpParkingViewModel.isCreatingTicket.value
            ) {
                // The handler is given the `State` holder, so it reads the UI state at the moment
                // the effect runs rather than the key captured at launch.
                ProgressVisibilityUpdater(setUpParkingUiState, this@SetUpParkingActivity).invoke()
            }
            // Runs each time a scroll target is posted. Example: position 30 with `minDuration` 15
            // scrolls to item 16, and on a 1080 px wide screen the offset is -540 px.
            LaunchedEffect(setUpParkingViewModel.pendingScrollPosition.value) {
                setUpParkingViewModel.pendingScrollPosition.value?.let { (position, _) ->
                    // The duration's slot follows the leading spacer, centred as the timer view places it
                    setUpParkingViewModel.timeSelectorListState.animateScrollToItem(
                        position - setUpParkingViewModel.minDuration.value + 1, -(resources.displayMetrics.widthPixels / 2))
                    // Clearing to null changes the effect key. Without this, posting the same
                    // target again would not relaunch the effect and the list would not scroll.
                    setUpParkingViewModel.pendingScrollPosition.value = null
                }
            }

            // Reassigned on every recomposition, so the success action always holds this activity
            // and the current UI state holder.
            setUpParkingViewModel.onStartParkingSuccessCallback =
                ParkingStartedAction(this@SetUpParkingActivity, setUpParkingUiState)

            // Camera permission state is remembered across recompositions and handed to
            // `LaunchCameraPermissionHandler`, which decides whether to scan directly or ask
            // first.
            val cameraPermissionState = rememberPermissionState(
                permission = Manifest.permission.CAMERA
            )

            // One launcher is shared by the URL handler and both camera paths. Every result it
            // returns, whichever path started it, is passed to `QrCodeResultHandler`.
            val promotionValidationLauncher =
                rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                    QrCodeResultHandler(this@SetUpParkingActivity).invoke(result)
                }

            // `CameraPermissionHandler` receives the grant result together with the promotion
            // launcher so it can continue to the scan.
            val cameraPermissionLauncher =
                rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                    CameraPermissionHandler(promotionValidationLauncher, this@SetUpParkingActivity)
                        .invoke(isGranted)
                }

            val dalroBexPermissionPreferencesManager =
                DalroBexPermissionPreferencesManager(this@SetUpParkingActivity)

            // Passes the screen everything in positional order. Some arguments are collected
            // `State` values, some are the view model's own holders (so the screen can write to
            // them), and some are handler objects that call back into this activity or the view
            // model.
            val setUpParkingScreenParams = SetUpParkingScreenParams(
                setUpParkingViewModel.permittedDurationsDisplay,
                setUpParkingViewModel.allowDurationSelect,
                setUpParkingViewModel.isMultiDayParking,
                setUpParkingViewModel.reminders,
                setUpParkingViewModel.providerDetails.collectAsStateWithLifecycle(),
                setUpParkingViewModel.isCreatingTicket,
                setUpParkingViewModel.parkingCostItemState.collectAsStateWithLifecycle(),
                setUpParkingUiState,
                setUpParkingViewModel.applicablePromotions.collectAsStateWithLifecycle(),
                setUpParkingViewModel.selectedVehicleState,
                setUpParkingViewModel.timePickerDialogState,
                setUpParkingViewModel.durationPickerDialogState,
                setUpParkingViewModel.isPrebookedZone,
                setUpParkingViewModel.endTimeString,
                setUpParkingViewModel.minDuration,
                setUpParkingViewModel.maxDuration,
                setUpParkingViewModel.timeSelectorListState,
                setUpParkingViewModel.pendingScrollPosition,
                setUpParkingViewModel.prebookStartDateTime,
                setUpParkingViewModel.tariffStartDateTime,
                setUpParkingViewModel.timeSelectedStringState.collectAsState(
                    initial = ""
                ),
                setUpParkingViewModel.vehicles,
                setUpParkingViewModel.timeSelectedState,
                setUpParkingViewModel.ratesList.collectAsStateWithLifecycle(),
                setUpParkingViewModel.isScanPromotionAvailable.collectAsStateWithLifecycle(),
                TimeSliderChangeHandler(setUpParkingViewModel),
                OpenVehiclesMenuHandler(this@SetUpParkingActivity),
                PrepareStartParkingHandler(this@SetUpParkingActivity),
                ReloadZoneAndActiveDetailsHandler(setUpParkingViewModel),
                OpenUrlHandler(promotionValidationLauncher),
                LaunchCameraPermissionHandler(
                    cameraPermissionState,
                    promotionValidationLauncher,
                    this@SetUpParkingActivity,
                    dalroBexPermissionPreferencesManager,
                    cameraPermissionLauncher
                ),
                RemoveDiscountHandler(setUpParkingViewModel),
                BackToMainHandler(this@SetUpParkingActivity),
                RefreshTicketCostHandler(this@SetUpParkingActivity)
            )

            // Applies the app theme and renders the screen content with the assembled parameters.
            DalroBexTheme {
                SetUpParkingContent(this@SetUpParkingActivity, setUpParkingScreenParams).invoke()
            }
        }
    }

    /**
     * Launches `MainActivity` and then finishes, so this screen drops off the back stack. The
     * parcel is attached under its key only when it is non-null. Back presses pass null.
     */
    fun backToMain(parkingStartedParcel: ParkingStartedParcel? = null) {
        val intent = Intent(this@SetUpParkingActivity, MainActivity::class.java)
        if (parkingStartedParcel != null) {
            intent.putExtra(ParkingStartedParcel.KEY_PARKING_STARTED_PARCEL, parkingStartedParcel)
        }
        startActivity(intent)
        finish()
    }

    /**
     * When no enabled reminder is missing its permission, parking starts straight away. Otherwise
     * the stored state picks the path: `Initial` shows the two-button alert, `FirstAsked` shows
     * the three-button alert, and `NeverAgain` skips asking. Any other state returns without
     * starting parking.
     */
    internal fun prepareStartParking() {
        if (shouldShowPermissionsAlert()) {
            val state = PermissionAskedState.getState(this@SetUpParkingActivity)
            when (state) {
                PermissionAskedState.Initial -> showInitialPermissionAlert()
                PermissionAskedState.FirstAsked -> show3ButtonPermissionAlert()
                PermissionAskedState.NeverAgain -> {
                    setUpParkingViewModel.startParking()
                }

                else -> {
                    // Nothing to do
                }
            }
        } else {
            setUpParkingViewModel.startParking()
        }
    }

    /**
     * The positive button starts parking. The negative button enters the permission chain. The
     * state is set to `FirstAsked` as soon as the dialog is shown, not on a click, so the next
     * attempt shows the three-button alert even if this one is cancelled. Cancelling runs neither
     * action.
     */
    private fun showInitialPermissionAlert() {
        val context: Context = this
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
        builder.setTitle(getString(R.string.permission_required_title))
            .setMessage(getString(R.string.permission_required_description))
            .setPositiveButton(getString(R.string.start_parking)) { _, _ ->
                setUpParkingViewModel.startParking()
            }
            .setNegativeButton(
                R.string.permission_required_secondary_btn
            ) { _: DialogInterface?, _: Int ->
                displayReminderPermissions()
            }.setCancelable(true)
        builder.create().show()
        PermissionAskedState.setState(context, PermissionAskedState.FirstAsked)
    }

    /**
     * Neutral enters the permission chain and negative just starts parking. Positive stores
     * `NeverAgain` before starting parking, so later calls to `prepareStartParking` skip the
     * alerts.
     */
    private fun show3ButtonPermissionAlert() {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
        builder.setTitle(getString(R.string.permission_required_title))
            .setMessage(getString(R.string.permission_required_description))
            .setNeutralButton(
                R.string.permission_required_secondary_btn
            ) { _: DialogInterface?, _: Int -> displayReminderPermissions() }
            .setNegativeButton(R.string.start_parking) { _, _ ->
                setUpParkingViewModel.startParking()
            }.setPositiveButton(
                getString(R.string.permission_required_tertiary_btn)
            ) { _, _ ->
                PermissionAskedState.setState(this, PermissionAskedState.NeverAgain)
                setUpParkingViewModel.startParking()
            }.setCancelable(true)
        val dialog = builder.create()
        // `AlertDialog.getButton` returns the buttons only once the dialog has been created and
        // shown, so the padding has to be set here. The value 30 is in raw pixels.
        dialog.setOnShowListener {
            // Give each of the three buttons vertical padding
            val neutralButton: Button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
            neutralButton.setPaddingRelative(0, 30, 0, 30)
            val negativeButton: Button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            negativeButton.setPaddingRelative(0, 30, 0, 30)
            val positiveButton: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setPaddingRelative(0, 30, 0, 30)
        }
        dialog.show()
    }

    /**
     * First step of the permission chain. On API 33 and above, notifications are a runtime
     * permission: if a rationale is due, a dialog offers the request or a direct start (which
     * skips the alarm and activity steps), otherwise the request launches at once. Below API 33
     * there is nothing to request, so the settings dialog is shown. When notifications are not
     * needed, the chain goes straight to the alarm step.
     */
    private fun displayReminderPermissions() {
        if (shouldRequestNotificationPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val shouldShowRequestRationale = shouldShowRequestPermissionRationale(
                    Manifest.permission.POST_NOTIFICATIONS
                )
                if (shouldShowRequestRationale) {
                    val title = getString(R.string.permission_rationale_notification_title)
                    val message = getString(R.string.permission_rationale_notification)
                    val positiveButtonText = getString(R.string.permission_required_settings)
                    val negativeButtonText = getString(R.string.permission_required_ignore)
                    showRationaleDialogue(
                        title,
                        message,
                        positiveButtonText,
                        negativeButtonText,
                        { notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) },
                        { setUpParkingViewModel.startParking() }
                    )
                } else {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            } else {
                showNotificationRationaleDialog()
            }
        } else {
            requestAlarmPermission()
        }
    }

    /**
     * If the user is sent to settings, parking is not started here. The chain continues only when
     * `goToNotificationSettings` returns false or the user picks ignore, and both of those start
     * parking directly without the alarm or activity steps.
     */
    private fun showNotificationRationaleDialog() {
        // Show permission rationale dialogue with button to take them to the settings to allow notifications
        val title = getString(R.string.permission_rationale_notification_title)
        val message = getString(R.string.permission_rationale_notification)
        val positiveButtonText = getString(R.string.permission_required_settings)
        val negativeButtonText = getString(R.string.permission_required_ignore)
        showRationaleDialogue(
            title,
            message,
            positiveButtonText,
            negativeButtonText,
            onPositiveButtonClickListener = {
                // try to navigate to notification settings. If impossible, then start parking
                if (!with(ActivityUtils) { goToNotificationSettings() }) {
                    setUpParkingViewModel.startParking()
                }
            },
            onNegativeButtonClickListener = { setUpParkingViewModel.startParking() }
        )
    }

    /**
     * Only reached when notifications need nothing, or after the user grants them. Exact alarms
     * are asked for only when the parking reminder is on and exact alarms are not yet allowed.
     * Both buttons, and a failed settings launch, lead to the physical-activity step.
     */
    private fun requestAlarmPermission() {
        if (shouldRequestAlarmPermission()) {
            val title = getString(R.string.permission_rationale_reminders_title)
            val message = getString(R.string.permission_rationale_short_schedule_alarm)
            val positiveButtonText = getString(R.string.permission_required_settings)
            val negativeButtonText = getString(R.string.permission_required_ignore)
            showRationaleDialogue(
                title,
                message,
                positiveButtonText,
                negativeButtonText,
                onPositiveButtonClickListener = {
                    // try to navigate to alarm settings. If impossible, then move on to the physical activity permission
                    if (!with(ActivityUtils) { goToAlarmSetting() }) {
                        requestPhysicalActivityPermission()
                    }
                },
                onNegativeButtonClickListener = { requestPhysicalActivityPermission() }
            )
        } else {
            requestPhysicalActivityPermission()
        }
    }

    /**
     * Only checked when the driving reminder is on and its permission is missing. With a rationale
     * due, the dialog either launches the request or starts parking. Without one, the request
     * launches directly. The launcher's callback starts parking whatever the result.
     */
    private fun requestPhysicalActivityPermission() {
        if (shouldRequestPhysicalActivityPermission()) {
            val shouldRequestPhysicalActivityPermission =
                shouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION)
            when (shouldRequestPhysicalActivityPermission) {
                true -> {
                    val title = getString(R.string.permission_required_title)
                    val message =
                        getString(R.string.permission_rationale_physical_activity)
                    val positiveButtonText =
                        getString(R.string.permission_required_settings)
                    val negativeButtonText = getString(R.string.permission_required_ignore)
                    showRationaleDialogue(
                        title,
                        message,
                        positiveButtonText,
                        negativeButtonText,
                        { physicalActivityPermissionLauncher.launch(Manifest.permission.ACTIVITY_RECOGNITION) },
                        { setUpParkingViewModel.startParking() }
                    )
                }

                else -> {
                    physicalActivityPermissionLauncher.launch(Manifest.permission.ACTIVITY_RECOGNITION)
                }
            }
        } else {
            setUpParkingViewModel.startParking()
        }
    }

    /**
     * Shared two-button dialog used by each chain step. It stays cancellable by default, and
     * cancelling runs neither listener, which ends the chain without starting parking.
     */
    private fun showRationaleDialogue(
        title: String,
        message: String,
        positiveButtonText: String,
        negativeButtonText: String,
        onPositiveButtonClickListener: () -> Unit,
        onNegativeButtonClickListener: () -> Unit
    ) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
        builder.setTitle(title).setMessage(message).setPositiveButton(
            positiveButtonText
        ) { _, _ ->
            onPositiveButtonClickListener()
        }.setNegativeButton(
            negativeButtonText
        ) { _, _ ->
            onNegativeButtonClickListener()
        }
        builder.create().show()
    }

    /**
     * `&&` binds tighter than `||`, so this is true when either reminder is switched on while its
     * own enabled check fails. Example: driving on but not enabled gives true whatever the parking
     * values are.
     */
    private fun shouldShowPermissionsAlert(): Boolean {
        return (setUpParkingViewModel.drivingReminderState.value && !PermissionUtils.isDrivingReminderEnabled() || setUpParkingViewModel.parkingReminderState.value && !PermissionUtils.isParkingReminderEnabled())
    }

    private fun shouldRequestNotificationPermission(): Boolean {
        // Equivalent to requiring that at least one reminder is on while notifications are off.
        return (setUpParkingViewModel.drivingReminderState.value && !PermissionUtils.areNotificationsEnabled || setUpParkingViewModel.parkingReminderState.value && !PermissionUtils.areNotificationsEnabled)
    }

    /**
     * Exact alarms matter only for the parking reminder.
     */
    private fun shouldRequestAlarmPermission(): Boolean {
        return setUpParkingViewModel.parkingReminderState.value && !PermissionUtils.canScheduleExactAlarms
    }

    /**
     * The physical-activity permission matters only for the driving reminder.
     */
    private fun shouldRequestPhysicalActivityPermission(): Boolean {
        return setUpParkingViewModel.drivingReminderState.value && !PermissionUtils.isDrivingReminderPermissionGranted
    }

    /**
     * Stores three click actions on the view model, which holds them until its alerts fire. Each
     * one captures this activity.
     */
    private fun setAlertDialogOnclick() {
        setUpParkingViewModel.onNetworkSettingClick =
            DalroBexAlertOnClick(onConfirm = {
                startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            })
        // Cached active details are cleared before the account menu opens. Dismissing this alert
        // finishes the activity.
        setUpParkingViewModel.onUpdateCardDetailsClick =
            DalroBexAlertOnClick(onConfirm = {
                setUpParkingViewModel.clearCachedActiveDetails()
                Utils.launchAccountMenu(
                    this,
                    getString(R.string.settings_account_payment_details_name)
                )
            }, onDismiss = {
                finish()
            })
        // Broadcasts the refresh action through the application context, then closes this screen.
        setUpParkingViewModel.onTicketRecentlyStarted =
            DalroBexAlertOnClick(onConfirm = {
                applicationContext.sendBroadcast(
                    Intent("au.com.dalrobex.AUTO_REFRESH_CAR_AUTO")
                )
                finish()
            })
    }

    /**
     * The callback is bound to this activity's lifecycle and created enabled, so it intercepts
     * every back press while the activity is at least started.
     */
    private fun handleOnBackPressed() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backToMain()
            }
        })
    }

    /**
     * Shared constants. None of them is read within this class.
     */
    companion object {
        const val RESULT_PARKING_STARTED = 500
        const val PARKING_METER_ID_KEY = "PARKING_METER_ID_KEY"
        const val PARKING_INITIALISATION_TYPE_KEY = "PARKING_INITIALISATION_TYPE_KEY"
        const val PARKING_ZONE_NAME_KEY = "PARKING_ZONE_NAME_KEY"
    }
}
