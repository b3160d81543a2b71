/*
 * Bundles everything a find-parking screen reads and triggers into one parameter object, so the
 * caller passes a single value instead of dozens of arguments. Values the screen only observes are
 * held as read-only Compose State, such as the view state, the located position, the zone and
 * place lists and the marker position. Values the screen itself writes are held as MutableState,
 * such as the search queries, the selected zone, every filter selection and the place-search focus
 * flag. User actions travel back to the caller through the function-typed fields.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.presentation.components.menus.DropDownMenuItemModel
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

/**
 * Reading any State field inside a composable subscribes that composable to it, so an update from
 * the caller recomposes only the parts that read it. Being a plain class rather than a data class,
 * it gets no generated equals or copy, and two instances compare by identity. The filter row's
 * LazyListState is passed in rather than created inside the screen, so the caller keeps the scroll
 * position. onLoadParkingZones takes a hasPermissions flag, so the caller decides whether location
 * permission is granted before asking for zones.
 */
class FindParkingScreenParams(
    val viewState: State<FindParkingAsyncState<Unit>>,
    val onCameraPositionChanged: (CameraPosition) -> Unit,
    val locationState: State<LatLng>,
    val searchZonesQuery: MutableState<String>,
    val searchPlacesQuery: MutableState<String>,
    val parkingZonesForBottomSheet: State<AsyncState<List<ParkingZoneParcel>>>,
    val placesForBottomSheet: State<AsyncState<List<FindParkingPlaceUIModel>>>,
    val parkingZonesForMap: State<List<ParkingZoneParcel>>,
    val selectedZone: MutableState<ParkingZoneParcel?>,
    val selectedBottomSheetState: State<FindParkingSelectedBottomSheetType>,
    val findParkingSearchResultsType: State<FindParkingSearchResultsType>,
    val placeLocationForMarker: State<LatLng?>,
    val selectedMinStayFilter: MutableState<DropDownMenuItemModel>,
    val selectedCostFilter: MutableState<DropDownMenuItemModel>,
    val selectedAvailabilityFilter: MutableState<DropDownMenuItemModel>,
    val selectedIncludePublicParkingFilter: MutableState<Boolean>,
    val selectedIncludeAccessibilityZonesFilter: MutableState<Boolean>,
    val selectedIncludeLoadingZonesFilter: MutableState<Boolean>,
    val selectedIncludeClearwayFilter: MutableState<Boolean>,
    val selectedDateTimeFilterString: MutableState<String>,
    val filterScrollState: LazyListState,
    val onLoadParkingZones: (hasPermissions: Boolean) -> Unit,
    val onSearchZonesClicked: (query: String) -> Unit,
    val onSearchZonesValueChanged: (query: String) -> Unit,
    val onPlaceClicked: (place: FindParkingPlaceUIModel) -> Unit,
    val focusSearchPlaces: MutableState<Boolean>,
    val onSearchPlacesButtonClicked: () -> Unit,
    val onSearchPlacesValueChanged: (query: String) -> Unit,
    val onSearchPlacesCleared: () -> Unit,
    val onSearchPlacesCancelled: () -> Unit,
    val onGoToSettings: () -> Unit,
    val onFindLocation: () -> Unit,
    val onParkingZoneClicked: (parkingZone: ParkingZoneParcel) -> Unit,
    val onFilterTriggered: () -> Unit,
    val onSearchZonesCleared: () -> Unit,
    val showIncludeFilterBottomSheet: () -> Unit,
    val onApplyIncludeFilterClicked: () -> Unit,
    val showDateTimePickerDialog: () -> Unit,
    val onMapReady: (googleMap: GoogleMap) -> Unit,
) {
    companion object {
        /**
         * Built once, when the companion is first used, and every caller then gets the same
         * instance. Its MutableState holders are therefore shared, so a write through one use,
         * such as setting selectedZone, is seen by all others. The view state is Success(Unit),
         * the zone and place lists hold their MOCK data, and selectedZone and
         * placeLocationForMarker start as null. Every include toggle and focusSearchPlaces starts
         * true, the dropdowns show only their label text, and the date-time filter reads "Now".
         * Every callback is an empty lambda, so user actions have no effect.
         */
        val MOCK = FindParkingScreenParams(
            viewState = mutableStateOf(FindParkingAsyncState.Success(Unit)),
            onCameraPositionChanged = { },
            locationState = mutableStateOf(LatLng(-37.8209964829508, 144.946204425084)),
            parkingZonesForBottomSheet = mutableStateOf(AsyncState.Success(ParkingZoneParcel.MOCK)),
            placesForBottomSheet = mutableStateOf(AsyncState.Success(FindParkingPlaceUIModel.MOCK)),
            searchZonesQuery = mutableStateOf(""),
            searchPlacesQuery = mutableStateOf(""),
            parkingZonesForMap = mutableStateOf(ParkingZoneParcel.MOCK),
            findParkingSearchResultsType = mutableStateOf(FindParkingSearchResultsType.ZONES),
            selectedZone = mutableStateOf(null),
            selectedBottomSheetState = mutableStateOf(FindParkingSelectedBottomSheetType.SEARCH_ZONE_NUMBER),
            placeLocationForMarker = mutableStateOf(null),
            onLoadParkingZones = { },
            onSearchZonesClicked = { },
            onSearchZonesValueChanged = { },
            onPlaceClicked = { },
            onSearchPlacesButtonClicked = { },
            onSearchPlacesValueChanged = { },
            onSearchPlacesCleared = { },
            onSearchPlacesCancelled = { },
            onGoToSettings = { },
            onFindLocation = { },
            onParkingZoneClicked = { },
            onFilterTriggered = { },
            onSearchZonesCleared = { },
            focusSearchPlaces = mutableStateOf(true),
            selectedMinStayFilter = mutableStateOf(DropDownMenuItemModel("Min Stay")),
            selectedCostFilter = mutableStateOf(DropDownMenuItemModel("Cost")),
            selectedAvailabilityFilter = mutableStateOf(DropDownMenuItemModel("Availability")),
            selectedIncludePublicParkingFilter = mutableStateOf(true),
            selectedIncludeAccessibilityZonesFilter = mutableStateOf(true),
            selectedIncludeLoadingZonesFilter = mutableStateOf(true),
            selectedIncludeClearwayFilter = mutableStateOf(true),
            selectedDateTimeFilterString = mutableStateOf("Now"),
            filterScrollState = LazyListState(),
            showIncludeFilterBottomSheet = { },
            onApplyIncludeFilterClicked = { },
            showDateTimePickerDialog = { },
            onMapReady = { }
        )
    }
}
