/*
 * Drives a map-based parking finder screen by exposing map, location, search and filter state to
 * the UI as StateFlows and Compose states. Camera moves go through
 * mightUpdateLocationAndLoadZones: on the first run it centres the map on the user, and later
 * moves call loadParkingZones, which collects the use case's results into the map list and a
 * filtered, deduplicated bottom sheet list. Zone-number and place text searches each pass through
 * a replaying input flow, a 300 ms debounce and a replay-cache lookup before the use case is
 * called. Most map work does nothing until onMapReady has supplied the GoogleMap.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.Formatter
import au.com.dalrobex.cleanarchitectureapp.core.LocationUtils
import au.com.dalrobex.cleanarchitectureapp.core.PreferenceUtil
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability
import au.com.dalrobex.cleanarchitectureapp.domain.model.GroupingLevel
import au.com.dalrobex.cleanarchitectureapp.domain.usecase.FindParkingUseCase
import au.com.dalrobex.cleanarchitectureapp.domain.utils.ParkingTimeUtils.isWithinMinutes
import au.com.dalrobex.cleanarchitectureapp.domain.utils.ParkingTimeUtils.toHourMinuteDisplayFormat
import au.com.dalrobex.cleanarchitectureapp.domain.utils.PluralUtils.getOrdinalString
import au.com.dalrobex.cleanarchitectureapp.presentation.components.menus.DropDownMenuItemModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingAsyncState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingPlaceUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSearchCache
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSearchResultsType
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSelectedBottomSheetType
import au.com.dalrobex.models.ParkingLocatorFilter
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDateTime
import java.time.format.TextStyle
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The application context creates the location client, reads string resources and builds the
 * filter item lists; prefs supplies and stores the four include flags.
 */
@HiltViewModel
class FindParkingScreenViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prefs: SharedPreferences,
    private val findParkingUseCase: FindParkingUseCase
) : ViewModel() {

    /*Map Related things*/
    internal lateinit var googleMap: GoogleMap

    /**
     * Built once at construction from the application context and used only by getUserLocation to
     * read the last known position.
     */
    private val locationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    private val _locationState: MutableStateFlow<LatLng> =
        MutableStateFlow(LocationUtils.dalroBexDefaultMapLocation)
    val locationState = _locationState.asStateFlow()

    /**
     * Starts as Loading and is then written by the zone search pipeline, by loadParkingZones and
     * by every clear or short-query path, which all reset it to
     * getAppParkingAllowedZonesFromApi().
     */
    internal val _parkingZonesForBottomSheet: MutableStateFlow<AsyncState<List<ParkingZoneParcel>>> =
        MutableStateFlow(AsyncState.Loading)
    val parkingZonesForBottomSheet = _parkingZonesForBottomSheet.asStateFlow()

    private val _placesForBottomSheet: MutableStateFlow<AsyncState<List<FindParkingPlaceUIModel>>> =
        MutableStateFlow(AsyncState.Loading)
    val placesForBottomSheet = _placesForBottomSheet.asStateFlow()

    /**
     * Holds the full zonesFromApi list, whereas the bottom sheet gets only named,
     * app-parking-allowed zones with duplicate names removed.
     */
    internal val _parkingZonesForMap: MutableStateFlow<List<ParkingZoneParcel>> =
        MutableStateFlow(listOf())
    val parkingZonesForMap = _parkingZonesForMap.asStateFlow()

    /**
     * Stays Loading until the first zone load or search result sets Success; updateUserLocation
     * sets NoLocation when location is off or permission is missing.
     */
    internal val _viewState = MutableStateFlow<FindParkingAsyncState<Unit>>(FindParkingAsyncState.Loading)
    val viewState = _viewState.asStateFlow()

    /**
     * Each debounced place search switches this to PLACES; clicking, clearing, cancelling or
     * shortening a place query switches it back to ZONES, and getParkingLocatorFilter reads it.
     */
    private val _findParkingSearchResultsType = MutableStateFlow(FindParkingSearchResultsType.ZONES)
    val findParkingSearchResultsType = _findParkingSearchResultsType.asStateFlow()

    val selectedZone =
        mutableStateOf<ParkingZoneParcel?>(null)

    /**
     * Starts in zone-number mode; only onSearchPlacesButtonClicked moves it to SEARCH_PLACES, and
     * only onSearchPlacesCancelled moves it back.
     */
    private val _selectedBottomSheetState =
        MutableStateFlow(FindParkingSelectedBottomSheetType.SEARCH_ZONE_NUMBER)
    val selectedBottomSheetState = _selectedBottomSheetState.asStateFlow()

    //Search Zones related stuff
    val searchZonesQuery = mutableStateOf("")

    //Search Places related stuff
    val searchPlacesQuery = mutableStateOf("")

    /*Place location (Lat,Lng) for searched place to be used in marker*/
    private val _placeLocationForMarker = MutableStateFlow<LatLng?>(null)
    val placeLocationForMarker = _placeLocationForMarker.asStateFlow()

    /**
     * Coordinates of the last clicked place, kept after the marker is hidden so that
     * onSearchPlacesButtonClicked can show the marker again; cleared along with the marker when
     * the place search is cleared.
     */
    private var placeLocationForApi: LatLng? = null

    /**
     * Cancelled before each new load, so only the collection for the latest camera area writes to
     * the zone lists.
     */
    private var loadParkingZonesJob: Job? = null

    /**
     * Result of the last successful zone load; it stays empty until one succeeds, so the clear and
     * short-query paths show an empty list before then.
     */
    internal var zonesFromApi = listOf<ParkingZoneParcel>()

    /*Filters for searching parking zones*/
    /*Minimum stay, defaults to the first item*/
    val selectedMinStayFilter = mutableStateOf(FindParkingConstants.getMinStayFilterItems(context)[0])

    /*Cost, defaults to the first item*/
    val selectedCostFilter = mutableStateOf(FindParkingConstants.getCostFilterItems(context)[0])

    /*Availability, defaults to the first item*/
    val selectedAvailabilityFilter =
        mutableStateOf(FindParkingConstants.getAvailabilityFilterItems(context)[0])

    /*Visibility of the include filter bottom sheet*/
    val showIncludeFilterBottomSheet = mutableStateOf(false)

    /*Include filters, read from preferences and on by default*/
    val selectedIncludePublicParkingFilter =
        mutableStateOf(prefs.getBoolean("includePublicParking", true))
    val selectedIncludeAccessibilityZonesFilter =
        mutableStateOf(prefs.getBoolean("includeAccessibilityZones", true))
    val selectedIncludeLoadingZonesFilter =
        mutableStateOf(prefs.getBoolean("includeLoadingZones", true))
    val selectedIncludeClearwayFilter =
        mutableStateOf(prefs.getBoolean("includeClearway", true))

    val focusSearchPlaces = mutableStateOf(true)

    val showDateTimePickerDialog = mutableStateOf(false)
    val selectedDateTimeFilter: MutableState<LocalDateTime?> = mutableStateOf(null)
    /**
     * Must stay below selectedDateTimeFilter, because the formatter reads that property during
     * construction; at this point it is null, so the label starts as the "now" string.
     */
    val selectedDateTimeFilterString: MutableState<String> = mutableStateOf(formatSelectedDateTimeFilter())

    /**
     * Stays true until the first location fetch finishes. While it is true and location is usable,
     * camera moves fetch the user's location instead of loading zones.
     */
    private var isInitialLoading = true

    /**
     * Shared flow for cache related search
     *
     * The replay cache defines the number of previous values that will be retrieved by new subscribers.
     * The reason why Int.MAX is defined as replay cache
     * is to search through all the cache until we find a valid one
     * */
    private val searchZonesInputSharedFlow = MutableSharedFlow<String>(replay = Int.MAX_VALUE)
    /**
     * Each successful zone search is appended with its term and timestamp. Because the replay is
     * unbounded, getSearchCacheOrNull can scan every past result.
     */
    private val searchZonesCache = MutableSharedFlow<FindParkingSearchCache<List<ParkingZoneParcel>>>(
        replay = Int.MAX_VALUE
    )
    /**
     * Cold until initSharedFlows collects it. Terms arriving within 300 ms of each other collapse
     * to the last one, so typing 12, 123 and 1234 quickly runs a single search for 1234.
     */
    @OptIn(FlowPreview::class)
    private val searchZonesFlow = searchZonesInputSharedFlow
        .debounce(300L)
        .onEach { searchTerm ->
            val searchCache = getSearchCacheOrNull(searchZonesCache, searchTerm)
            if (searchCache != null) {
                // A cache hit restores the stored Success state with no use case call.
                _parkingZonesForBottomSheet.value = searchCache.cacheVal
            } else {
                val parkingZonesAsyncState = executeSearchZonesOnValueChange(searchTerm)
                _parkingZonesForBottomSheet.value = parkingZonesAsyncState
                //caching only success state
                if (AsyncState.getSuccessStateOrNull(parkingZonesAsyncState) != null) {
                    // Loading and failure states are not stored, so the same term calls the use
                    // case again next time.
                    searchZonesCache.emit(
                        FindParkingSearchCache(
                            searchTerm,
                            parkingZonesAsyncState,
                            LocalDateTime.now()
                        )
                    )
                }
            }
            // Set after both hit and miss, even when the search itself failed.
            _viewState.emit(FindParkingAsyncState.Success(Unit))
        }

    private val searchPlacesInputSharedFlow = MutableSharedFlow<String>(replay = Int.MAX_VALUE)
    private val searchPlacesCache = MutableSharedFlow<FindParkingSearchCache<List<FindParkingPlaceUIModel>>>(
        replay = Int.MAX_VALUE
    )
    /**
     * Same pipeline as the zone search, but it first switches the results type to PLACES so the
     * sheet shows place results.
     */
    @OptIn(FlowPreview::class)
    private val searchPlacesFlow = searchPlacesInputSharedFlow
        .debounce(300L)
        .onEach { searchTerm ->
            _findParkingSearchResultsType.value = FindParkingSearchResultsType.PLACES
            val searchCache = getSearchCacheOrNull(searchPlacesCache, searchTerm)
            if (searchCache != null) {
                _placesForBottomSheet.value = searchCache.cacheVal
            } else {
                val placesAsyncState = executeSearchPlacesOnValueChange(searchTerm)
                _placesForBottomSheet.value = placesAsyncState
                //caching only success state
                if (AsyncState.getSuccessStateOrNull(placesAsyncState) != null) {
                    searchPlacesCache.emit(
                        FindParkingSearchCache(
                            searchTerm,
                            placesAsyncState,
                            LocalDateTime.now()
                        )
                    )
                }
            }
            _viewState.emit(FindParkingAsyncState.Success(Unit))
        }


    /*Force load parking zones on the next camera move: after the first location update, the find location button or a searched place is clicked */
    private var forceLoadZonesOnCameraPositionChange = false

    var currentTappedZone = mutableStateOf<ParkingZoneParcel?>(null)

    val showFreeZoneDialog = mutableStateOf(false)


    /**
     * Must stay below the flow properties: the collectors launched here read searchZonesFlow and
     * searchPlacesFlow, which would still be uninitialised if this block came first.
     */
    init {
        initSharedFlows()
    }

    /**
     * @param forceLoadZones is false most of times, as we don't want to call the api for every camera move.
     * [forceLoadZones] is true when zones have to be loaded regardless, e.g. after a searched place is clicked
     * */
    fun mightUpdateLocationAndLoadZones(forceLoadZones: Boolean = false) {
        if (!::googleMap.isInitialized) return
        // With no permission this branch is skipped even on the first run, so zones load through
        // the else path instead.
        if (LocationUtils.locationEnabledAndPermissionsGranted(context) && isInitialLoading) {
            // The callback arms the force flag, so the camera move that follows the centring loads
            // zones whatever the use case's check would say.
            updateUserLocation(true) {
                isInitialLoading = false
                forceLoadZonesOnCameraPositionChange = true
            }
        } else {
            if (forceLoadZones) {
                loadParkingZones()
            } else {
                // The radius is derived from the visible map, and the grouping level from that
                // radius, so the use case can compare the new target and zoom with its previous
                // call.
                val searchRadius = GroupingLevel.getSearchRadiusMeters(googleMap)
                val groupingLevel = GroupingLevel.getGrouping(searchRadius.toDouble())
                val cameraPosition = googleMap.cameraPosition
                val shouldInvokeApiCall =
                    findParkingUseCase.shouldInvokeAPICall(cameraPosition.target, groupingLevel)
                // Camera moves do not reload while a zone-number query is present, so typed search
                // results are not replaced by area results.
                if (shouldInvokeApiCall && searchZonesQuery.value.isEmpty()) {
                    loadParkingZones()
                }
            }
        }
    }

    fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
    }

    /**
     * Putting the place name into the query does not start a search here; the clicked coordinates
     * drive both the marker and the camera move.
     */
    fun onPlaceClicked(findParkingPlaceUIModel: FindParkingPlaceUIModel) {
        searchPlacesQuery.value = findParkingPlaceUIModel.name
        placeLocationForApi = findParkingPlaceUIModel.coords
        _placeLocationForMarker.value = findParkingPlaceUIModel.coords
        _findParkingSearchResultsType.value = FindParkingSearchResultsType.ZONES
        placeLocationForApi?.let {
            // Armed before the camera animates, so the resulting onCameraPositionChanged loads
            // zones with filters, since the results type is now ZONES.
            forceLoadZonesOnCameraPositionChange = true
            moveMapCamera(it)
        }
    }

    /**
     * Unlike the first-run path, this leaves isInitialLoading unchanged; if location is
     * unavailable, the callback never runs and no forced load is armed.
     */
    fun onFindLocationClicked() {
        updateUserLocation(true) {
            forceLoadZonesOnCameraPositionChange = true
        }
    }

    /* Callback when search places button is clicked */
    fun onSearchPlacesButtonClicked() {
        selectedZone.value = null
        _selectedBottomSheetState.value = FindParkingSelectedBottomSheetType.SEARCH_PLACES
        _placeLocationForMarker.value = placeLocationForApi
    }

    /**
     * Returns the screen to zone-number mode; onSearchPlacesCleared then restores the zone list
     * and drops the stored place coordinates.
     */
    fun onSearchPlacesCancelled() {
        selectedZone.value = null
        _selectedBottomSheetState.value = FindParkingSelectedBottomSheetType.SEARCH_ZONE_NUMBER
        _findParkingSearchResultsType.value = FindParkingSearchResultsType.ZONES
        _placeLocationForMarker.value = null
        searchPlacesQuery.value = ""
        onSearchPlacesCleared()
    }

    /**
     * Uses up the force flag: it is passed once and then reset, so each request forces at most one
     * load.
     */
    fun onCameraPositionChanged(cameraPosition: CameraPosition) {
        mightUpdateLocationAndLoadZones(forceLoadZonesOnCameraPositionChange)
        forceLoadZonesOnCameraPositionChange = false
    }

    /**
     * Only terms longer than the threshold are searched; shorter terms, including empty ones, show
     * the zones from the last area load. If emitting fails, the handler falls back to the same
     * list.
     */
    fun onSearchZonesValueChanged(zoneNumber: String) {
        if (zoneNumber.length > FindParkingConstants.ZONE_NUMBER_SEARCH_THRESHOLD) {
            viewModelScope.launch(CoroutineExceptionHandler { _, _ ->
                _parkingZonesForBottomSheet.value = AsyncState.Success(getAppParkingAllowedZonesFromApi())
            }) {
                searchZonesInputSharedFlow.emit(zoneNumber)
            }
        } else {
            _parkingZonesForBottomSheet.value = AsyncState.Success(getAppParkingAllowedZonesFromApi())
        }
    }

    /**
     * Long queries go to the debounced place pipeline; shorter ones return to zone results and
     * drop the place coordinates and marker.
     */
    fun onSearchPlacesValueChanged(placeQuery: String) {
        if (placeQuery.length > FindParkingConstants.ZONE_PLACE_SEARCH_THRESHOLD) {
            viewModelScope.launch(CoroutineExceptionHandler { _, _ ->
                _parkingZonesForBottomSheet.value = AsyncState.Success(getAppParkingAllowedZonesFromApi())
            }) {
                searchPlacesInputSharedFlow.emit(placeQuery)
            }
        } else {
            _findParkingSearchResultsType.value = FindParkingSearchResultsType.ZONES
            _parkingZonesForBottomSheet.value = AsyncState.Success(getAppParkingAllowedZonesFromApi())
            placeLocationForApi = null
            _placeLocationForMarker.value = null
        }
    }

    /**
     * No length check here, so an explicit submit searches even short terms; repeating a term that
     * already succeeded and has not expired is served from the cache.
     */
    fun onSearchZonesClicked(zoneNumber: String) {
        viewModelScope.launch(CoroutineExceptionHandler { _, _ ->
            _parkingZonesForBottomSheet.value = AsyncState.Success(getAppParkingAllowedZonesFromApi())
        }) {
            searchZonesInputSharedFlow.emit(zoneNumber)
        }
    }

    /**
     * The query is cleared first, so the empty-query check in mightUpdateLocationAndLoadZones lets
     * the area reload proceed.
     */
    fun onSearchZonesCancelled() {
        searchZonesQuery.value = ""
        onSearchZonesResultsCleared()
    }

    fun onSearchZonesResultsCleared() {
        _parkingZonesForBottomSheet.value = AsyncState.Success(getAppParkingAllowedZonesFromApi())
        mightUpdateLocationAndLoadZones()
    }

    fun onSearchPlacesCleared() {
        _findParkingSearchResultsType.value = FindParkingSearchResultsType.ZONES
        _parkingZonesForBottomSheet.value = AsyncState.Success(getAppParkingAllowedZonesFromApi())
        placeLocationForApi = null
        _placeLocationForMarker.value = null
    }

    fun onApplyIncludeFilterClicked() {
        onDismissIncludeFilterBottomSheet()
    }

    /**
     * Every filter change reloads zones for the current camera area; the filter is attached only
     * in the state that getParkingLocatorFilter checks.
     */
    fun onFilterTriggered() {
        loadParkingZones()
    }

    /**
     * collect() with no action only drives the onEach steps; both run for the lifetime of
     * viewModelScope. Because the input flows replay, terms emitted before collection starts are
     * still delivered.
     */
    private fun initSharedFlows() {
        viewModelScope.launch { searchZonesFlow.collect() }
        viewModelScope.launch { searchPlacesFlow.collect() }
    }

    /**
     * Reads the camera target and radius when the load starts. Each successful emission replaces
     * zonesFromApi and both zone lists; other emissions leave the lists as they are but still set
     * viewState to Success.
     */
    private fun loadParkingZones() {
        if (!::googleMap.isInitialized) return
        loadParkingZonesJob?.cancel()
        loadParkingZonesJob = viewModelScope.launch {
            val cameraPosition = googleMap.cameraPosition
            val searchRadiusMeters = GroupingLevel.getSearchRadiusMeters(googleMap)
            val filter = getParkingLocatorFilter()
            findParkingUseCase.getParkingLocation(
                cameraPosition.target,
                searchRadiusMeters,
                filter
            ).collect { parkingLocationsState ->
                AsyncState.getSuccessStateOrNull(parkingLocationsState)?.let { success ->
                    zonesFromApi = success.value.parcelDataList.orEmpty()
                    _parkingZonesForMap.value = zonesFromApi
                    _parkingZonesForBottomSheet.value = AsyncState.Success(getAppParkingAllowedZonesFromApi())
                }
                _viewState.value = FindParkingAsyncState.Success(Unit)
            }
        }
    }

    /**
     * Filters are only sent while zone results are shown on the search places bottom sheet,
     * otherwise no filter is used.
     */
    internal fun getParkingLocatorFilter(): ParkingLocatorFilter? {
        // Example: with the places sheet open and a place picked (results ZONES), a filter is
        // built; during zone-number search, or while place results are listed, the request is sent
        // with null.
        return if (findParkingSearchResultsType.value == FindParkingSearchResultsType.ZONES &&
            selectedBottomSheetState.value == FindParkingSelectedBottomSheetType.SEARCH_PLACES
        ) {
            ParkingLocatorFilter().apply {
                selectedDateTimeFilter.value?.let { startTime = Formatter.format(it) }
                // A non-default item must carry an Int for minimum stay and cost, and an
                // Availability for availability, or these casts throw.
                if (selectedMinStayFilter.value.label != FindParkingConstants.getMinStayFilterItems(context)[0].label) {
                    minDuration = selectedMinStayFilter.value.itemValue as Int
                }
                if (selectedCostFilter.value.label != FindParkingConstants.getCostFilterItems(context)[0].label) {
                    maxCostPerHour = selectedCostFilter.value.itemValue as Int
                }
                if (selectedAvailabilityFilter.value.label != FindParkingConstants.getAvailabilityFilterItems(context)[0].label) {
                    availability = selectedAvailabilityFilter.value.itemValue as Availability
                }
                // The four include flags are always sent, unlike the three list filters, which are
                // sent only when not at their default.
                publicParking = selectedIncludePublicParkingFilter.value
                disabledParking = selectedIncludeAccessibilityZonesFilter.value
                loadingZone = selectedIncludeLoadingZonesFilter.value
                clearwayZone = selectedIncludeClearwayFilter.value
            }
        } else {
            null
        }
    }

    /**
     * When location is unavailable it returns before launching, so the callback never runs and
     * isInitialLoading stays true.
     */
    private fun updateUserLocation(
        animateMapCamera: Boolean = false,
        callBack: ((LatLng) -> Unit)? = null
    ) {
        if (!LocationUtils.locationEnabledAndPermissionsGranted(context)) {
            _viewState.value = FindParkingAsyncState.NoLocation
            return
        }
        viewModelScope.launch {
            getUserLocation().also {
                if (animateMapCamera) moveMapCamera(it)
                callBack?.invoke(it)
            }
        }
    }

    /**
     * Never returns null: it falls back from the last known location to the current camera target,
     * then to the default map location.
     */
    private suspend fun getUserLocation(): LatLng {
        return LocationUtils.getLastLocation(context, locationClient)
            ?: if (::googleMap.isInitialized) googleMap.cameraPosition.target
            else LocationUtils.dalroBexDefaultMapLocation
    }

    /**
     * Animates to the constant default zoom; does nothing before onMapReady.
     */
    private fun moveMapCamera(location: LatLng) {
        if (::googleMap.isInitialized) {
            googleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(location, FindParkingConstants.FIND_PARKING_DEFAULT_ZOOM)
            )
        }
    }

    /*Bottom Search Sheet related stuff*/

    private suspend fun executeSearchZonesOnValueChange(
        searchTerm: String
    ): AsyncState<List<ParkingZoneParcel>> {
        // Runs only on a cache miss, and the sheet shows Loading while the search, centred on the
        // user's location, is in progress.
        _parkingZonesForBottomSheet.value = AsyncState.Loading
        return findParkingUseCase.searchZones(
            searchTerm,
            getUserLocation()
        )
    }

    /**
     * Mirrors the zone search, with the place results showing Loading while the search runs.
     */
    private suspend fun executeSearchPlacesOnValueChange(
        searchTerm: String
    ): AsyncState<List<FindParkingPlaceUIModel>> {
        _placesForBottomSheet.value = AsyncState.Loading
        return findParkingUseCase.searchPlaces(searchTerm, getUserLocation())
    }

    /**
     * Uses the same keys the constructor reads, so a saved false stays false the next time the
     * screen opens.
     */
    private fun savePreferencesForIncludeFilters() {
        PreferenceUtil.set(
            prefs,
            "includeAccessibilityZones",
            selectedIncludeAccessibilityZonesFilter.value
        )
        PreferenceUtil.set(
            prefs,
            "includeClearway",
            selectedIncludeClearwayFilter.value
        )
        PreferenceUtil.set(
            prefs,
            "includeLoadingZones",
            selectedIncludeLoadingZonesFilter.value
        )
        PreferenceUtil.set(
            prefs,
            "includePublicParking",
            selectedIncludePublicParkingFilter.value
        )
    }

    fun showDateTimePickerBottomsheet() {
        showDateTimePickerDialog.value = true
    }

    fun onResetDateTimePickerBottomsheet() {
        selectedDateTimeFilter.value = null
        selectedDateTimeFilterString.value = formatSelectedDateTimeFilter()
    }

    /**
     * The day name comes from the enum name and is therefore always English; the month uses the
     * device locale. For a Tuesday in March, the text starts "Tuesday, " followed by the short
     * month, the day's ordinal string and the formatted time. A null selection gives the "now"
     * resource string.
     */
    private fun formatSelectedDateTimeFilter(): String {
        selectedDateTimeFilter.value?.let { dateTime ->
            val dayOfWeek = dateTime.dayOfWeek.name.lowercase()
            val day = dateTime.dayOfMonth
            val month = dateTime.month.getDisplayName(TextStyle.SHORT, Locale.getDefault())
            val ordinal = day.getOrdinalString()
            val time = dateTime.toLocalTime()
            return "${dayOfWeek.replaceFirstChar { it.uppercase() }}, $month $ordinal, " +
                    time.toHourMinuteDisplayFormat()
        }
        return context.getString(R.string.now)
    }

    /**
     * A picked time for which isWithinMinutes(1) holds is stored as null, so the label reads "now"
     * and no startTime is sent; the zones then reload.
     */
    fun onDateTimePickerBottomsheetApplyClicked(filteredDateTime: LocalDateTime) {
        showDateTimePickerDialog.value = false
        selectedDateTimeFilter.value =
            if (filteredDateTime.isWithinMinutes(1)) null else filteredDateTime
        selectedDateTimeFilterString.value = formatSelectedDateTimeFilter()
        onFilterTriggered()
    }

    fun showIncludeFilterBottomSheet() {
        showIncludeFilterBottomSheet.value = true
    }

    /**
     * Applying and dismissing both come here, so closing the sheet in either way saves the include
     * flags and reloads the zones.
     */
    fun onDismissIncludeFilterBottomSheet() {
        showIncludeFilterBottomSheet.value = false
        savePreferencesForIncludeFilters()
        onFilterTriggered()
    }

    //caching related stuff
    private fun <T> getSearchCacheOrNull(
        flow: SharedFlow<FindParkingSearchCache<T>>,
        searchTerm: String
    ): FindParkingSearchCache<T>? {
        return flow.replayCache
            .firstOrNull {
                searchTerm == it.cacheKey && !it.expired && AsyncState.getSuccessStateOrNull(it.cacheVal) != null
            }
    }

    /**
     * Example: for zones A (allowed), A (allowed again), B (not allowed) and one with no name, the
     * result is only the first A. Where names repeat, distinctBy keeps the earliest zone.
     */
    internal fun getAppParkingAllowedZonesFromApi(): List<ParkingZoneParcel> {
        return zonesFromApi.filter { !it.zoneName.isNullOrEmpty() && it.isAppParkingAllowed }
            .distinctBy { it.zoneName }
    }
}
