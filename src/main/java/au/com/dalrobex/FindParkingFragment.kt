/*
 * Hosts the find-parking screen as a fragment whose inflated layout carries a Compose view, and
 * wires a draggable bottom sheet to both the screen's Hilt view model and the view model it shares
 * with its activity. The composition builds one AnchoredDraggableState, then uses keyed effects to
 * push the sheet's settled anchor to the activity model and to run helper objects when the target
 * anchor, the sheet type, the search queries or the cancel flags change. All view-model state and
 * callback objects are packed into FindParkingScreenParams, which goes to FindParkingSheetContent
 * with the sheet state. The anchors depend on screen height, the drag handle's measured height and
 * keyboard visibility.
 */
package au.com.dalrobex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import au.com.dalrobex.cleanarchitectureapp.core.KeyboardUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.DragAnchors
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingStartedParcel
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

/**
 * The activity reaches the sheet only through mainActivityViewModel, and is told about parking
 * through onParkingStarted.
 */
class FindParkingFragment : Fragment() {

    /**
     * Stays null unless the host activity implements FindParkingFragmentListener; it is set on
     * each run of the content lambda, not in onCreate.
     */
    var onParkingStarted:((ParkingStartedParcel?) -> Unit)? = null
    /**
     * activityViewModels gives the same instance the activity and its other fragments hold, so
     * anchor requests and cancel flags cross the fragment boundary through it.
     */
    val mainActivityViewModel by activityViewModels<MainActivityViewModel>()

    /**
     * AnchoredDraggableState is an experimental foundation API, so the opt-in covers the whole
     * method.
     */
    @OptIn(ExperimentalFoundationApi::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.compose_layout, container, false)
        view.findViewById<ComposeView>(R.id.compose_view).apply {
            // Ties disposal to the fragment's view lifecycle, so the composition is torn down with
            // the view, not when the window detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val activity = requireActivity()
                // Activities that do not implement the listener leave onParkingStarted unchanged.
                when (activity) {
                    is FindParkingFragmentListener -> {
                        onParkingStarted = (activity::onParkingStarted)
                    }
                }

                // Need to hoist viewModel here to pass to params
                val vm = hiltViewModel<FindParkingScreenViewModel>()

                // The launcher is registered inside composition; its results go to
                // ParkingResultHandler with this view model and fragment.
                val openSettingsForResult = rememberLauncherForActivityResult(
                    ActivityResultContracts.StartActivityForResult(),
                    ParkingResultHandler(viewModel = vm, fragment = this@FindParkingFragment)
                )

                val context = LocalContext.current
                val bottomSheetState = vm.selectedBottomSheetState.collectAsState()
                val keyboardController = LocalSoftwareKeyboardController.current

                val density = LocalDensity.current
                // Converts the configuration height to pixels, e.g. 800 dp at density 2.5 gives
                // 2000 px.
                val screenHeightPx = with(density){ LocalConfiguration.current.screenHeightDp.dp.toPx() }

                var statusBarHeight by remember { mutableFloatStateOf(0f) }

                val isKeyboardOpen by KeyboardUtils.keyboardAsState()

                // remember builds the anchors once, from the values at first composition, when
                // statusBarHeight is still 0f; later changes reach the state only through
                // updateAnchors.
                val state = remember {
                    AnchoredDraggableState(
                        initialValue = DragAnchors.Center,
                        anchors = DragAnchors.getAnchors(screenHeightPx, statusBarHeight, isKeyboardOpen),
                        positionalThreshold = { distance: Float -> distance * 0.5f },
                        velocityThreshold = { with(density) { 125.dp.toPx() } },
                        snapAnimationSpec = spring(),
                        decayAnimationSpec = exponentialDecay()
                    )
                }

                // Publish the sheet's current anchor to the activity view model
                LaunchedEffect(state.currentValue) {
                    // The effect restarts each time the sheet settles on a different anchor, so
                    // the activity model holds the latest settled one.
                    mainActivityViewModel.currentDragAnchorsState.value = state.currentValue
                }

                // Move the sheet when the activity view model asks for another anchor
                LaunchedEffect(mainActivityViewModel.targetDragAnchorsState.value) {
                    // Restarting on a new key cancels any snap still running, so the newest target
                    // wins.
                    SnapToTargetDragAnchors(fragment = this@FindParkingFragment, state).snapToTarget()
                }

                // Like the effects after it, this rebuilds its helper with the fragment and view
                // model whenever its key differs from the last composition, and runs it.
                LaunchedEffect(bottomSheetState.value) {
                    SetCurrentBottomSheetType(this@FindParkingFragment, bottomSheetState).run()
                }

                LaunchedEffect(mainActivityViewModel.cancelSearchPlaces.value) {
                    SyncCancelSearchPlaces(fragment = this@FindParkingFragment, findParkingScreenViewModel = vm).run()
                }

                LaunchedEffect(vm.searchZonesQuery.value) {
                    SyncCurrentSearchZonesQuery(fragment = this@FindParkingFragment, findParkingScreenViewModel = vm).run()
                }

                LaunchedEffect(mainActivityViewModel.cancelSearchZones.value) {
                    SyncCancelSearchZones(fragment = this@FindParkingFragment, findParkingScreenViewModel = vm).run()
                }

                // Arguments are positional, so their order must match the FindParkingScreenParams
                // constructor exactly; shifting one would hand a value to the wrong slot.
                val params = FindParkingScreenParams(
                    vm.viewState.collectAsState(),
                    FindParkingCameraPositionListener(viewModel = vm),
                    vm.locationState.collectAsStateWithLifecycle(),
                    vm.searchZonesQuery,
                    vm.searchPlacesQuery,
                    vm.parkingZonesForBottomSheet.collectAsState(),
                    vm.placesForBottomSheet.collectAsState(),
                    vm.parkingZonesForMap.collectAsState(),
                    vm.selectedZone,
                    bottomSheetState,
                    vm.findParkingSearchResultsType.collectAsState(),
                    vm.placeLocationForMarker.collectAsState(),
                    vm.selectedMinStayFilter,
                    vm.selectedCostFilter,
                    vm.selectedAvailabilityFilter,
                    vm.selectedIncludePublicParkingFilter,
                    vm.selectedIncludeAccessibilityZonesFilter,
                    vm.selectedIncludeLoadingZonesFilter,
                    vm.selectedIncludeClearwayFilter,
                    vm.selectedDateTimeFilterString,
                    rememberLazyListState(),
                    MightUpdateLocationAndLoadZonesFunction(viewModel = vm),
                    OnSearchZonesClickedFunction(viewModel = vm),
                    OnSearchZonesValueChangedFunction(viewModel = vm),
                    PlaceSelectedHandler(keyboardController, this@FindParkingFragment, vm),
                    vm.focusSearchPlaces,
                    SearchPlacesClickHandler(vm),
                    OnSearchPlacesValueChangedFunction(vm),
                    OnSearchPlacesClearedFunction(vm),
                    SearchPlacesCancelHandler(fragment = this@FindParkingFragment, vm),
                    LocationSettingsOpener(context),
                    FindLocationClickListener(vm),
                    ParkingZoneSelectionHandler(vm, activity, context, openSettingsForResult),
                    OnFilterTriggeredFunction(vm),
                    SearchZonesResultsClearedListener(vm),
                    ShowIncludeFilterBottomSheetFunction(vm),
                    OnApplyIncludeFilterClickedFunction(viewModel = vm),
                    ShowDateTimePickerListener(viewModel = vm),
                    MapReadyListener(viewModel = vm),
                )

                // Height of the sheet's drag handle in px, written by the handle once measured.
                val dragHandleHeightF = remember { mutableFloatStateOf(0f) }

                // The handle rebuilds the anchors when it is measured; a keyboard change alone
                // rebuilds them here.
                LaunchedEffect(isKeyboardOpen) {
                    // A height of 0f means the handle has not been measured, and anchors built
                    // from it would leave out the handle.
                    if (dragHandleHeightF.floatValue > 0f) {
                        state.updateAnchors(DragAnchors.getAnchors(screenHeightPx, dragHandleHeightF.floatValue, isKeyboardOpen))
                    }
                }

                DalroBexTheme {
                    // The trailing call invokes what the constructor returns, inside this theme's
                    // composition.
                    FindParkingSheetContent(params, state, dragHandleHeightF, vm, this@FindParkingFragment)()

                    // Keyed on Unit, so it runs once for the life of this composition.
                    LaunchedEffect(Unit) {
                        val statusBarInsets = ViewCompat.getRootWindowInsets(requireView())
                            ?.getInsets(WindowInsetsCompat.Type.statusBars())
                        // Stays null when no root insets are available, and statusBarHeight then
                        // keeps 0f.
                        val statusBarTopPx = statusBarInsets?.top

                        if (statusBarTopPx != null) {
                            // Stored divided by density, e.g. a 66 px top inset at density 2.75
                            // gives 24f.
                            statusBarHeight = statusBarTopPx.toFloat() / density.density
                        }
                    }
                }
            }
        }

        // Returns the inflated root, not the ComposeView found inside it.
        return view
    }
}
