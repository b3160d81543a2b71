/*
 * Provides Google Maps helpers for a Compose screen. rememberMapViewWithLifecycle creates one
 * MapView and forwards each lifecycle event of the host to it through an observer, which is
 * removed again when the composable leaves. The GoogleMap extensions lock the zoom to one level
 * and compute a visible region from the full display instead of the padded map area.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.googlemaps

import android.graphics.Point
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import au.com.dalrobex.PTApplication
import au.com.dalrobex.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion

const val MaxZoom = 20f
const val MinZoom = 2f

@Composable
fun rememberMapViewWithLifecycle(): MapView {
    val context = LocalContext.current
    // remember keeps the same MapView across recompositions, so the map is not rebuilt and its
    // lifecycle calls stay on one instance.
    val mapView = remember {
        MapView(context).apply { id = R.id.map_view }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on lifecycle and mapView, so a new lifecycle owner detaches the observer from the old
    // lifecycle before attaching it to the new one.
    DisposableEffect(lifecycle, mapView) {
        val lifecycleObserver = mapView.getMapLifecycleObserver()
        lifecycle.addObserver(lifecycleObserver)
        onDispose { lifecycle.removeObserver(lifecycleObserver) }
    }
    return mapView
}

private fun MapView.getMapLifecycleObserver(): LifecycleEventObserver {
    return LifecycleEventObserver { _, event ->
        when (event) {
            // An empty Bundle is passed, so no saved map state is restored on creation.
            Lifecycle.Event.ON_CREATE -> onCreate(Bundle())
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            Lifecycle.Event.ON_STOP -> onStop()
            Lifecycle.Event.ON_DESTROY -> onDestroy()
            else -> throw IllegalStateException()
        }
    }
}

// Keeps max and min zoom at the same level, so the map can still be moved but cannot be zoomed
fun GoogleMap.setZoom(zoom: Float) {
    // Clears earlier limits first; with zoom 15f, min and max both end at 15f.
    resetMinMaxZoomPreference()
    setMinZoomPreference(zoom)
    setMaxZoomPreference(zoom)
}

// Builds the visible region from the corners of the full display, ignoring any map padding
fun GoogleMap.getVisibleRegionIgnoringPadding(): VisibleRegion {
    val projection = projection
    val displayMetrics = PTApplication.getContext().resources.displayMetrics
    val height = displayMetrics.heightPixels
    val width = displayMetrics.widthPixels
    // Screen y grows downward, so y = height is the near (bottom) edge and y = 0 the far (top)
    // edge.
    val nearLeft = projection.fromScreenLocation(Point(0, height))
    val nearRight = projection.fromScreenLocation(Point(width, height))
    val farLeft = projection.fromScreenLocation(Point(0, 0))
    val farRight = projection.fromScreenLocation(Point(width, 0))
    val latLngBounds =
        LatLngBounds.builder().include(nearLeft).include(nearRight).include(farRight)
            .include(farLeft).build()
    return VisibleRegion(nearLeft, nearRight, farLeft, farRight, latLngBounds)
}

fun LatLng.asGoogleMapsLatLng(): LatLng {
    // Returns a new instance with the same latitude and longitude.
    return LatLng(latitude, longitude)
}
