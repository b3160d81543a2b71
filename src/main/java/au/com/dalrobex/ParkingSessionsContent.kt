/*
 * Composes the sessions screen for ParkingFragment by feeding the view model's state into
 * SessionsScreen and building each click handler from the constructor arguments. Those handlers
 * are function objects created again on every recomposition, because nothing here is remembered.
 * Zone details are shared with ZoneSelectionHandler through zoneName and showBottomSheet: that
 * handler writes them, and this composable reads them to decide whether to show
 * ZoneInfoBottomSheet.
 */
package au.com.dalrobex

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import au.com.dalrobex.cleanarchitectureapp.core.DalroBexPermissionPreferencesManager
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreen
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.ZoneInfoBottomSheet
import kotlin.jvm.internal.Ref

/**
 * Keeps no state of its own. zoneName and showBottomSheet belong to the caller and should be the
 * same instances given to ZoneSelectionHandler, so that history clicks can open the sheet.
 */
class ParkingSessionsContent(
    private val model: SessionsScreenViewModel,
    private val fragment: ParkingFragment,
    private val onHistoryInfoClicked: (SessionHistoryInfoUIModel) -> Unit,
    private val onHistoryReceiptClicked: (String) -> Unit,
    private val onSessionInfoClicked: (SessionInfoUIModel) -> Unit,
    private val context: Context,
    private val activity: androidx.fragment.app.FragmentActivity,
    private val cameraPermissionState: com.google.accompanist.permissions.PermissionState,
    private val activityForResultLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val dalroBexPreferencesManager: DalroBexPermissionPreferencesManager,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val zoneName: MutableState<String?>,
    private val showBottomSheet: Ref.ObjectRef<MutableState<Boolean>>
) {
    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.fillMaxSize()) {
            // collectAsState subscribes to the view model's flow during composition, so each new
            // sessions view state recomposes the screen.
            SessionsScreen(
                selectedTabState = model.selectedTabState,
                snackbarHostState = model.snackbarHostState,
                sessionsViewState = model.sessionsViewState.collectAsState(),
                onHistoryInfoClicked = onHistoryInfoClicked,
                onHistoryReceiptClicked = onHistoryReceiptClicked,
                onSessionInfoClicked = onSessionInfoClicked,
                onDirectionsClicked = ParkingFragmentSessionLocation(context, activity),
                onSessionStopClicked = ParkingFragmentStopSessionClicked(model),
                // onFindParkingClicked stays null until the fragment assigns it
                onFindParkingClicked = try {
                    // A null handler is replaced with ParkingFragmentEmptyAction, so
                    // SessionsScreen always receives a callable action.
                    fragment.onFindParkingClicked ?: ParkingFragmentEmptyAction
                } catch (e: UninitializedPropertyAccessException) {
                    // If the property is read before it is set, it throws
                    // UninitializedPropertyAccessException. The same empty action is used in that
                    // case instead of failing the composition.
                    ParkingFragmentEmptyAction
                },
                onRetryCurrentSessions = ParkingFragmentLoadSessions(model),
                onAddPromotionClicked = ParkingFragmentSessionClicked(
                    sessionsScreenViewModel = model,
                    cameraPermissionState = cameraPermissionState,
                    activityForResultLauncher = activityForResultLauncher,
                    context = context,
                    dalroBexPreferencesManager = dalroBexPreferencesManager,
                    cameraPermissionLauncher = cameraPermissionLauncher,
                    fragActivity = activity,
                    fragment = fragment
                )
            )
        }
        // The sheet is composed only after a zone name exists, so nothing extra is drawn before a
        // history item is clicked. Its visibility comes from the state held in
        // showBottomSheet.element.
        zoneName.value?.let {
            ZoneInfoBottomSheet(showBottomSheet.element, it)
        }
    }
}
