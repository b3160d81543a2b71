/*
 * Builds the find-parking screen: a map behind a bottom sheet of search results, with floating
 * action buttons at the end side. The drag handle, sheet content and buttons report their measured
 * sizes through callbacks into local state. That state then sets the sheet's peek height, the
 * button offset and the map's bottom padding. Zones are loaded once location services are on and a
 * location permission is granted, but only while the view state is still NoLocation.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetScaffoldDefaults
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FabPosition
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.core.LocationUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.DragAnchors
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.FindParkingSheetDragHandle
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingAsyncState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSelectedBottomSheetType
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections.FindParkingFloatingActionButtons
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections.FindParkingMapContent
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections.FindParkingSearchResultsLazyContent
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getBackgroundPrimaryBase
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

/**
 * The sheet's visible height comes from the drag handle's anchored drag state and the reported
 * heights, not from the scaffold's own sheet gestures.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class,
    ExperimentalPermissionsApi::class
)
@Composable
fun FindParkingScreen(
    findParkingScreenParams: FindParkingScreenParams,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    anchoredDraggableState: AnchoredDraggableState<DragAnchors>,
    dragHandleHeightF: MutableFloatState,
    onSelectParkingZone: (zone: ParkingZoneParcel) -> Unit,
    onDeselectParkingZone: () -> Unit,
) {

    // Stays 0.dp until the drag handle reports its size, so the first peek height is the content
    // height alone.
    var dragHandleHeight by remember { mutableStateOf(0.dp) }
    // Stays 0.dp until the buttons report their size. Until then the offset below adds no lift and
    // the map padding counts the handle only.
    var fabHeight by remember { mutableStateOf(0.dp) }
    // Starts at the scaffold default and is replaced by each reported content height; the peek
    // height below is this plus the handle height.
    var bottomSheetContentHeight by remember { mutableStateOf(BottomSheetScaffoldDefaults.SheetPeekHeight) }
    // Starts true and is only switched by the drag handle's anchor callback, then passed to the
    // map content.
    var mapGesturesEnabled by remember { mutableStateOf(true) }

    // Its value is read when the combined flag below is computed.
    val locationEnabled = LocationUtils.locationEnabledAsState()

    // Either this or the coarse permission below is enough to enable location features.
    val fineLocationPermissionState = rememberPermissionState(
        android.Manifest.permission.ACCESS_FINE_LOCATION,
    )

    val coarseLocationPermissionState = rememberPermissionState(
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
    )

    // For example, location on with fine denied and coarse granted gives true, while location off
    // gives false whatever the permissions are.
    val locationEnabledAndPermissionsGranted =
        locationEnabled.value && (fineLocationPermissionState.status.isGranted || coarseLocationPermissionState.status.isGranted)

    // Keyed on the flag, so this runs on first composition and again each time the flag flips. The
    // NoLocation check stops a flip from reloading zones that have already left that state.
    LaunchedEffect(locationEnabledAndPermissionsGranted) {
        // When the flag flips to false, nothing is called here.
        if (locationEnabledAndPermissionsGranted && findParkingScreenParams.viewState.value is FindParkingAsyncState.NoLocation) {
            findParkingScreenParams.onLoadParkingZones(true)
        }
    }

    // Sheet gestures are off, so the sheet moves only through the drag handle's own anchored drag
    // state. The peek height is the sum of the content and handle heights, e.g. 200dp + 24dp gives
    // 224dp. The map's bottom padding adds the handle and button heights, e.g. 24dp + 56dp gives
    // 80dp, so map controls stay clear of the overlay.
    BottomSheetScaffold(
        sheetContent = {
            FindParkingSheetDragHandle(
                findParkingScreenParams = findParkingScreenParams,
                onDragHandleHeightChange = { dragHandleHeight = it.value.dp },
                onBottomSheetContentHeightChange = { bottomSheetContentHeight = it.value.dp },
                onAnchorStateChange = { mapGesturesEnabled = it != DragAnchors.End }, // map gestures are disabled while the sheet is at the End anchor
                anchoredDraggableState,
                dragHandleHeightF,
                onDeselectParkingZone,
            )
            // A failed search retries the typed query while in that search, else reloads the zones.
            Box(modifier = Modifier.fillMaxWidth().height(bottomSheetContentHeight)) {
                // The item content is built by FindParkingSearchResultsLazyContent, which receives
                // the surrounding Box scope and the two retry callbacks.
                LazyColumn(
                    content = FindParkingSearchResultsLazyContent(
                        findParkingScreenParams = findParkingScreenParams,
                        boxScope = this,
                        onSearchZonesRetry = {
                            if (findParkingScreenParams.selectedBottomSheetState.value == FindParkingSelectedBottomSheetType.SEARCH_ZONE_NUMBER &&
                                findParkingScreenParams.searchZonesQuery.value.isNotEmpty()
                            ) findParkingScreenParams.onSearchZonesValueChanged(findParkingScreenParams.searchZonesQuery.value)
                            else findParkingScreenParams.onLoadParkingZones(true)
                        },
                        onSearchPlacesRetry = {
                            if (findParkingScreenParams.selectedBottomSheetState.value == FindParkingSelectedBottomSheetType.SEARCH_PLACES &&
                                findParkingScreenParams.searchPlacesQuery.value.isNotEmpty()
                            ) findParkingScreenParams.onSearchPlacesValueChanged(findParkingScreenParams.searchPlacesQuery.value)
                            else findParkingScreenParams.onLoadParkingZones(true)
                        },
                    )
                )
            }
        },
        scaffoldState = bottomSheetScaffoldState,
        floatingActionButton = {
            FindParkingFloatingActionButtons(
                modifier = Modifier.offset {
                    // Moves the buttons 16dp along x, toward the end side where FabPosition.End
                    // places them.
                    val padding = 16.dp
                    // Negative y moves the buttons up. With a measured height of 56dp, y is -8dp -
                    // 28dp = -36dp; before measurement it is -8dp. Each dp value is converted to
                    // pixels and truncated to an Int.
                    IntOffset(
                        padding.toPx().toInt(),
                        ((-8).dp + (if (fabHeight != 0.dp) -fabHeight / 2 else 0.dp)).toPx().toInt() // lift the fab by half its height once it has been measured
                    )
                },
                onSearchPlacesButtonClicked = findParkingScreenParams.onSearchPlacesButtonClicked,
                onFindLocation = findParkingScreenParams.onFindLocation,
                onFabHeightChange = { fabHeight = it.value.dp },
                locationEnabledAndPermissionsGranted = locationEnabledAndPermissionsGranted
            )
        },
        floatingActionButtonPosition = FabPosition.End,
        sheetGesturesEnabled = false,
        sheetShape = BottomSheetDefaults.ExpandedShape,
        sheetElevation = 8.dp,
        sheetBackgroundColor = MaterialTheme.colorScheme.getBackgroundPrimaryBase(),
        sheetPeekHeight = bottomSheetContentHeight + dragHandleHeight,
        backgroundColor = MaterialTheme.colorScheme.getBackgroundPrimaryBase(),
        content = {
            FindParkingMapContent(
                locationEnabledAndPermissionsGranted = locationEnabledAndPermissionsGranted,
                findParkingScreenParams = findParkingScreenParams,
                contentPaddingProvider = { PaddingValues(bottom = dragHandleHeight + fabHeight) },
                mapGesturesEnabled = mapGesturesEnabled,
                onSelectParkingZone = onSelectParkingZone,
            )
        },
    )
}
