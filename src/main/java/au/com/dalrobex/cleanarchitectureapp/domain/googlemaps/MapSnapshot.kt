/*
 * Renders a map centred on one location with a single marker, then replaces it with a still image
 * of itself. A live MapView is shown until its map finishes loading. The load callback then takes
 * a snapshot into remembered state, and that state change makes the next composition draw the
 * bitmap instead of the map view.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.googlemaps

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import au.com.dalrobex.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Default zoom used when callers pass none; newLatLngZoom below applies it as a camera zoom level
 * of 15.
 */
private const val InitialZoom = 15f

@Composable
fun MapSnapshot(
    modifier: Modifier = Modifier,
    location: LatLng,
    zoom: Float = InitialZoom,
    markerId: Int,
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        CachedMapSnapshot(
            view = rememberMapViewWithLifecycle(),
            location = location,
            zoom = zoom,
            markerId = markerId
        )
    }
}

@Composable
private fun CachedMapSnapshot(
    view: MapView,
    location: LatLng,
    zoom: Float,
    markerId: Int
) {
    val googleLocation: com.google.android.gms.maps.model.LatLng = location.asGoogleMapsLatLng()
    // Null means no snapshot has been taken yet. remember keeps the bitmap across recompositions,
    // so the live map is only set up while this is still null.
    val state = remember { mutableStateOf<Bitmap?>(null) }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    // Once a bitmap exists, the AndroidView branch leaves composition and the image is drawn
    // cropped to fill the box.
    if (state.value != null) {
        Image(
            bitmap = state.value!!.asImageBitmap(),
            contentDescription = "Snapshot",
            contentScale = ContentScale.Crop,
        )
    } else {
        AndroidView(
            factory = { view },
            update = { mapView ->
                coroutineScope.launch {
                    // getMapAsync reports the map through a callback, and suspendCoroutine turns
                    // that into a suspending call that resumes the launched coroutine with the
                    // GoogleMap.
                    val map = suspendCoroutine<GoogleMap> { continuation ->
                        mapView.getMapAsync { continuation.resume(it) }
                    }
                    map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style))
                    val markerOption = MarkerOptions().apply {
                        position(googleLocation)
                        icon(MarkerUtils.bitmapDescriptorFromVector(context, markerId))
                    }
                    map.addMarker(markerOption)

                    // The camera is moved before the load callback is registered, so the snapshot
                    // shows the marker's location at the requested zoom.
                    val cameraUpdate = CameraUpdateFactory.newLatLngZoom(googleLocation, zoom)
                    map.moveCamera(cameraUpdate)
                    // Once the map has rendered, capture it as a bitmap so the static image replaces the live map
                    map.setOnMapLoadedCallback {
                        map.snapshot { bitmap ->
                            state.value = bitmap
                        }
                    }
                }
            }
        )
    }
}
