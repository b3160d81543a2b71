/*
 * Draws the parking map: a styled map with one tinted polygon and one icon marker per parking
 * zone, plus two pin markers for the selected zone and a dropped place. Settings, zones, the
 * selection and the place location are read from FindParkingScreenParams state. Marker taps update
 * local state and are passed up through onSelectParkingZone. A loading layer covers the map until
 * the map reports it has loaded. Settled camera moves are sent back through
 * onCameraPositionChanged.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.googlemaps.MarkerUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapEffect
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.Polygon
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

/**
 * Takes padding as a provider so it is read only when GoogleMap is composed. Zones are redrawn
 * whenever parkingZonesForMap or selectedZone state changes.
 */
@Composable
fun FindParkingMapContent(
    locationEnabledAndPermissionsGranted: Boolean,
    findParkingScreenParams: FindParkingScreenParams,
    contentPaddingProvider: () -> PaddingValues,
    mapGesturesEnabled: Boolean,
    onSelectParkingZone: (ParkingZoneParcel) -> Unit,

    ) {

    val context = LocalContext.current
    // The style is read from the raw resource again whenever the location flag changes.
    val mapProperties = remember(locationEnabledAndPermissionsGranted) {
        mutableStateOf(
            MapProperties(
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(
                    context,
                    R.raw.map_style
                ),
                isMyLocationEnabled = locationEnabledAndPermissionsGranted
            )
        )
    }

    // Map toolbar, zoom buttons and the my-location button are always off. Only zoom and scroll
    // gestures follow mapGesturesEnabled, and the settings object is rebuilt when that flag
    // changes.
    val mapUiSettings = remember(mapGesturesEnabled) {
        mutableStateOf(
            MapUiSettings(
                mapToolbarEnabled = false,
                zoomControlsEnabled = false,
                myLocationButtonEnabled = false,
                zoomGesturesEnabled = mapGesturesEnabled,
                scrollGesturesEnabled = mapGesturesEnabled,
            )
        )
    }

    // Set to true only by onMapLoaded and never set back to false, so the loading layer is shown
    // just once per composition.
    val isMapLoaded = remember { mutableStateOf(false) }

    // Saved with CameraPositionState.Saver, so the camera survives configuration changes.
    // locationState is read only when the state is first created, at zoom 17; later location
    // updates do not move this camera.
    val cameraPositionState: CameraPositionState = rememberSaveable(
        saver = CameraPositionState.Saver
    ) {
        CameraPositionState().apply {
            this.position = CameraPosition.fromLatLngZoom(
                findParkingScreenParams.locationState.value, 17.0f
            )
        }
    }

    // Report the camera position only once the camera has settled.
    LaunchedEffect(Unit) {
        // Each position change restarts the 500 ms debounce. A fling that emits a frame every 16
        // ms produces one callback 500 ms after its last frame, and only if the camera is no
        // longer moving by then.
        snapshotFlow { cameraPositionState.position }
            .debounce(500)
            .collectLatest {
                if (!cameraPositionState.isMoving) {
                    findParkingScreenParams.onCameraPositionChanged(
                        cameraPositionState.position
                    )
                }
            }
    }

    Box(
        modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart
    ) {
        if (!isMapLoaded.value) {
            AnimatedVisibility(
                visible = !isMapLoaded.value,
                modifier = Modifier.matchParentSize(),
                enter = EnterTransition.None,
                exit = fadeOut()
            ) {
                // Placeholder content shown over the map while it is still loading.
                ComposableSingletonsFindParkingMapContent.mapLoadingIndicator(this)
            }
        }
        GoogleMap(
            properties = mapProperties.value,
            uiSettings = mapUiSettings.value,
            onMapLoaded = {
                isMapLoaded.value = true
            },
            contentPadding = contentPaddingProvider(),
            cameraPositionState = cameraPositionState,
        ) {


            // Starts at 0,0 and is only replaced by the position of a tapped zone marker. The
            // selected-zone pin below is therefore always composed, but stays hidden while no zone
            // is selected.
            val selectedZoneCoords = remember { mutableStateOf(LatLng(0.0, 0.0)) }

            // Keyed on Unit, so the map object is handed to onMapReady once, not on every
            // recomposition.
            MapEffect(Unit) { map ->
                findParkingScreenParams.onMapReady(map)
            }

            for (parkingZone in findParkingScreenParams.parkingZonesForMap.value){
                val polygonCoordinates = parkingZone.polygonCoordinates
                if (!polygonCoordinates.isNullOrEmpty()){
                    // The fill is the zone's availability colour at 25% alpha, and the stroke is
                    // the same colour fully opaque.
                    val fillColor = colorResource(id = parkingZone.availabilityColor).copy(alpha = 0.25f)
                    val strokeColor = colorResource(id = parkingZone.availabilityColor)
                    // A zone with only one coordinate gets no polygon. Its centre marker is still
                    // drawn if it has centre coordinates.
                    if (polygonCoordinates.size > 1){

                        Polygon(
                            points = polygonCoordinates,
                            strokeWidth = 7f,
                            strokeColor = strokeColor,
                            strokeJointType = JointType.ROUND,
                            fillColor = fillColor
                        )
                    }
                }

                // Zones without centre coordinates get no marker, so they cannot be tapped to
                // select them.
                val marker = parkingZone.centerPointCoordinates?.let {
                    MarkerState(position = it)
                }

                if (marker != null) {
                    val packageName = LocalContext.current.packageName
                    Marker(
                        state = marker,
                        icon = MarkerUtils.bitmapDescriptorFromVector(
                            context, parkingZone.iconResource(packageName)
                        ),
                        // Hide the zone marker while that zone is selected
                        visible = findParkingScreenParams.selectedZone.value == null || findParkingScreenParams.selectedZone.value?.centerPointCoordinates != parkingZone.centerPointCoordinates,
                        onClick = {
                            selectedZoneCoords.value = it.position
                            onSelectParkingZone(parkingZone)
                            true
                        },
                    )
                }
            }

                // Shown at the tapped zone's position in place of that zone's hidden marker, for
                // as long as a zone is selected.
                ParkPinMarker(
                    vectorResId = R.drawable.ic_park_pin,
                    positionProvider = { selectedZoneCoords.value },
                    visibilityProvider = { findParkingScreenParams.selectedZone.value != null }
                )

                // placeLocationForMarker is checked for null twice: a null position composes no
                // marker at all, and the visibility check repeats the same test.
                ParkPinMarker(
                    vectorResId = R.drawable.ic_parking_drop_pin,
                    positionProvider = { findParkingScreenParams.placeLocationForMarker.value },
                    visibilityProvider = { findParkingScreenParams.placeLocationForMarker.value != null }
                )
        }
    }
}

/**
 * Both values are passed as lambdas, so they are read when this marker composes. A null position
 * leaves the marker out entirely. zIndex 0.5 draws these pins above markers that use the default
 * zIndex of 0.
 */
@Composable
private fun ParkPinMarker(
    vectorResId: Int,
    positionProvider: () -> LatLng?,
    visibilityProvider: () -> Boolean
) {
    val context = LocalContext.current
    // The bitmap is built once for this call site and reused on later recompositions.
    val icon = remember { MarkerUtils.bitmapDescriptorFromVector(context, vectorResId) }
    positionProvider()?.let { position ->
        Marker(
            state = MarkerState(position = position),
            icon = icon,
            visible = visibilityProvider(),
            zIndex = 0.5f
        )
    }
}

/**
 * Renders with mock screen params and location disabled, so the map is previewed without the
 * my-location layer.
 */
@DalroBexPreviews
@Composable
private fun FindParkingMapContentPreview() {
    DalroBexTheme {
        FindParkingMapContent(
            locationEnabledAndPermissionsGranted = false,
            contentPaddingProvider = { PaddingValues() },
            mapGesturesEnabled = true,
            findParkingScreenParams = FindParkingScreenParams.MOCK,
            onSelectParkingZone = {},
        )
    }
}
