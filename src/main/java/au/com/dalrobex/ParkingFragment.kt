/*
 * Builds the parking sessions screen by inflating a layout that holds a ComposeView and filling it
 * with a Compose tree backed by a Hilt-provided SessionsScreenViewModel. Each time the screen
 * resumes, the composition applies any tab reset requested through the activity-scoped
 * MainActivityViewModel, reloads sessions and registers a broadcast receiver that forces another
 * reload. On pause it cancels the running load and unregisters that receiver. Click, permission
 * and activity-result callbacks are wrapped in handler objects and passed, together with the view
 * model, into ParkingSessionsContent.
 */
package au.com.dalrobex

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils.findActivity
import au.com.dalrobex.cleanarchitectureapp.core.DalroBexPermissionPreferencesManager
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.DalroBexAbstractComposeViewer.Companion.ViewFlowEffect
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlertOnClick
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.helper.NetworkStateChangeReceiver
import au.com.dalrobex.helper.Utils
import au.com.dalrobex.models.ConciseZone
import au.com.dalrobex.models.ParkedVehicle
import au.com.dalrobex.models.RecentZone
import au.com.dalrobex.models.Vehicle
import com.android.volley.VolleyError
import com.google.accompanist.permissions.rememberPermissionState
import com.google.android.gms.maps.model.LatLng
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import org.json.JSONArray

class ParkingFragment : Fragment() {

    /**
     * Set once in onCreate from the context's connectivity system service.
     */
    private var mCm: ConnectivityManager? = null
    private var mIsConnected: Boolean = false

    private var isTopUpFailureDisplayed = false
    private var motoristId = 0
    private var primaryVehicleId = 0

    private var mTermsAndConditionsDialog: Dialog? = null
    private var mWhatsnewDialog: Dialog? = null
    private var mMenu: Menu? = null

    private var parkButton: Button? = null
    private var balanceTextView: TextView? = null

    private var selectedVehicle: Vehicle? = null
    private var selectedAuthZone: ConciseZone? = null
    var alertDialog: AlertDialog? = null
    private var parkFrag: ParkingAuthFragment? = null

    private var vehiclesList: MutableList<Vehicle>? = null

    private var networkStateChangeReceiver: NetworkStateChangeReceiver? = null
    private var validTickets: JSONArray? = null
    private var mProgress = false
    private var currentLocation: LatLng? = null
    private var appContext: Context? = null

    /**
     * Opened in onCreate on the private "userDetails" file and exposed to Java as a plain field.
     */
    @JvmField var prefs: SharedPreferences? = null
    @JvmField var toStop: ParkedVehicle? = null
    var locationToInitiateSearch: DoubleArray? = null
    /**
     * Assigned in onCreateView only when the host activity implements ParkingFragmentListener;
     * otherwise it stays null, so callers must invoke it null-safely.
     */
    var onFindParkingClicked: (() -> Unit)? = null


    /* ListView Data Storage Variables */
    private var mListAdapter: ParkedListAdapter? = null
    private var mView: View? = null

    val mainActivityViewModel: MainActivityViewModel by activityViewModels()
    private val vehiclesAndRecentZones: HashMap<Int, Set<RecentZone>> = HashMap()
    private var doRefresh = true

    companion object {
        private val TAG: String = "ParkingFragment"
        /**
         * JvmField makes these static fields that Java can read and write without going through
         * Companion.
         */
        @JvmField var sendNotification: Boolean = false
        @JvmField var SHOW_PRIMARY_VEHICLE_FIRST_TIME: String = "is_primary_vehicle_dialog_shown"
    }

    // Keep the car sessions up-to-date
    var carAppRefreshReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        networkStateChangeReceiver = NetworkStateChangeReceiver()
        // The application context outlives the activity, so holding it does not keep the activity
        // alive.
        appContext = requireActivity().applicationContext
        mCm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        prefs = requireContext().getSharedPreferences(
            "userDetails", Context.MODE_PRIVATE
        )
    }//end of onCreate

    /**
     * Timer runs the task on its own background thread. Handler() with no arguments binds to the
     * looper of the thread that calls this method, so each run posts back to that thread before
     * fetching settings with callbacks that do nothing. Exceptions are caught and printed,
     * including the IllegalStateException that requireActivity throws once the fragment is
     * detached.
     */
    private fun AsyncGetSetting() {
        val handler = Handler()
        val timer = Timer()

        //Set the time that we want the app to hit the server again
        val doAsynchronousTask = object : TimerTask() {
            override fun run() {
                handler.post {
                    try {
                        Utils.GetAppSettings(
                            requireActivity() as BaseActivity, { preferences: SharedPreferences? -> },
                            { error: VolleyError? -> })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // First run is immediate, then it repeats every 1000*60*180 = 10,800,000 ms, which is
        // three hours; the Int product fits well below Int.MAX_VALUE.
        timer.schedule(doAsynchronousTask, 0, (1000 * 60 * 180).toLong())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mView = inflater.inflate(R.layout.compose_layout, container, false)
        val activity = requireActivity()
        // The callback only forwards to the activity when it implements the listener interface.
        if (activity is ParkingFragmentListener) {
            onFindParkingClicked = {
                activity.onFindParkingClicked()
            }
        }
        val composeView = mView.findViewById<ComposeView>(R.id.compose_view)
        // Disposes the composition when the fragment's view lifecycle is destroyed rather than
        // when the view leaves the window, so state survives the view being detached and
        // reattached.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            val context = LocalContext.current
            var sessionIdFromDeepLink by remember { mutableStateOf<String?>(null) }
            val viewModel = hiltViewModel<SessionsScreenViewModel>()
            context.findActivity().ViewFlowEffect(
                viewFlow = viewModel.viewFlow
            )
            // Confirming the network alert opens the system wireless settings screen.
            viewModel.onNetworkSettingClick =
                DalroBexAlertOnClick(
                    onConfirm = {
                        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                        startActivity(intent)
                    }
                )
            // The body runs on every ON_RESUME and onPauseOrDispose runs on ON_PAUSE or when
            // leaving composition, so registration and unregistration stay paired across repeated
            // resume and pause cycles.
            LifecycleResumeEffect(Unit) {
                // The reset flag is consumed once: the first tab is selected and the flag is
                // cleared, so later resumes keep whichever tab the user picked.
                if (mainActivityViewModel.resetSessionsTab.value == true) {
                    viewModel.selectedTabState.value = 0
                    mainActivityViewModel.resetSessionsTab.value = false
                }
                viewModel.loadSessions()
                carAppRefreshReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent) {
                            viewModel.loadSessions(true)
                    }
                }
                // From API 33, registering for non-system broadcasts requires an explicit export
                // flag; RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver.
                // Older versions take no flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(
                        carAppRefreshReceiver,
                        IntentFilter("au.com.dalrobex.AUTO_REFRESH_CAR_APP"),
                        Context.RECEIVER_EXPORTED
                    )
                } else {
                    context.registerReceiver(
                        carAppRefreshReceiver,
                        IntentFilter("au.com.dalrobex.AUTO_REFRESH_CAR_APP")
                    )
                }
                onPauseOrDispose {
                    // Cancelling the in-flight load stops it from finishing after the screen is
                    // paused.
                    viewModel.loadSessionJob?.cancel()
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException; the null check and reset keep a second pause or
                    // dispose from doing that.
                    carAppRefreshReceiver?.let {
                        context.unregisterReceiver(it)
                        carAppRefreshReceiver = null
                    }
                }
            }
            val rememberPermissionState = rememberPermissionState(
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val dalrobexPermissionPreferencesManager =
                DalroBexPermissionPreferencesManager(context)
            val pdfViewLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.StartActivityForResult()
            ) {
                // A new handler is built for each result and invoked at once with the returned
                // ActivityResult.
                PdfViewResultHandler(viewModel)(it)
            }
            // Captures pdfViewLauncher, so a downloaded receipt is opened through that launcher
            // and its result comes back to PdfViewResultHandler.
            val downloadReceipt: (String) -> Unit = { historyId ->
                ReceiptDownloadHandler(
                    viewModel,
                    activity,
                    context,
                    pdfViewLauncher
                )(historyId)
            }
            var isAutoExpandOnce: Boolean by remember { mutableStateOf(false) }
            // Zone name and visibility of the zone info sheet that both info buttons open.
            val zoneName = remember { mutableStateOf<String?>(null) }
            // The Ref box lets both info handlers and the content share one reference to the same
            // remembered state, so either info button can open the sheet. The element is
            // reassigned on every recomposition, but remember returns the same state each time.
            val showBottomSheet = Ref.ObjectRef<MutableState<Boolean>>()
            showBottomSheet.element = remember { mutableStateOf(false) }
            val onHistoryInfoClicked: (SessionHistoryInfoUIModel) -> Unit = {
                ZoneSelectionHandler(showBottomSheet, zoneName)(it)
            }
            val onSessionInfoClicked: (SessionInfoUIModel) -> Unit = {
                SessionInfoClickHandler(showBottomSheet, zoneName)(it)
            }
            // The receipt click gets the storage permission state, the download lambda and the
            // permission preferences manager, so the handler decides between downloading and
            // asking for permission.
            val onHistoryReceiptClicked: (String) -> Unit = { historyId ->
                HistoryReceiptClickHandler(
                    rememberPermissionState,
                    downloadReceipt,
                    dalrobexPermissionPreferencesManager,
                    activity,
                    viewModel,
                    this@ParkingFragment,
                    context
                )(historyId)
            }
            val cameraPermissionState = rememberPermissionState(
                permission = Manifest.permission.CAMERA
            )
            val cameraLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.StartActivityForResult()
            ) {
                QrCodeResultHandler(viewModel)(it)
            }
            // Chain for scanning: the permission result goes to CameraPermissionResultHandler with
            // cameraLauncher, and that launcher's result goes to QrCodeResultHandler.
            val askCameraPermission =
                rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.RequestPermission()
                ) { isGranted ->
                    CameraPermissionResultHandler(
                        cameraLauncher,
                        context
                    )(isGranted)
                }
            DalroBexTheme {
                // Builds the content object and then invokes it, which emits its UI inside the
                // theme.
                ParkingSessionsContent(
                    model = viewModel,
                    fragment = this@ParkingFragment,
                    onHistoryInfoClicked = onHistoryInfoClicked,
                    onHistoryReceiptClicked = onHistoryReceiptClicked,
                    onSessionInfoClicked = onSessionInfoClicked,
                    cameraPermissionState = cameraPermissionState,
                    activityForResultLauncher = cameraLauncher,
                    context = context,
                    activity = activity,
                    dalroBexPreferencesManager = dalrobexPermissionPreferencesManager,
                    cameraPermissionLauncher = askCameraPermission,
                    zoneName = zoneName,
                    showBottomSheet = showBottomSheet,
                )()
            }
        }
        // Returns the inflated root, whose ComposeView now holds the content set above.
        return mView
    }
}
