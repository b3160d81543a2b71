package au.com.dalrobex.cleanarchitectureapp.core

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.tasks.await

/**
 * Device location helpers: whether location is on and may be used, the user's last known
 * position, distances, and the device location settings screen.
 */
object LocationUtils {

    /**
     * Where the map starts when the user's location is not known: Melbourne's CBD.
     */
    val dalroBexDefaultMapLocation: LatLng = LatLng(-37.8136, 144.9631)

    /**
     * True when the device's location service is on (any provider).
     */
    fun isDeviceLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return false
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /**
     * True when the location service is on and the app holds fine or coarse location permission.
     */
    fun locationEnabledAndPermissionsGranted(context: Context): Boolean {
        return isDeviceLocationEnabled(context) && isLocationPermissionGranted(context)
    }

    /**
     * Opens the device's location settings. Started from a non-activity context, it opens in a
     * new task. Does nothing when no settings screen can be found.
     */
    fun openDeviceLocationSetting(context: Context) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            exception.printStackTrace()
        }
    }

    /**
     * The device's last known position, or null when location permission is missing, no position
     * is known yet, or the lookup fails.
     */
    suspend fun getLastLocation(context: Context, locationClient: FusedLocationProviderClient): LatLng? {
        if (!isLocationPermissionGranted(context)) return null
        return try {
            locationClient.lastLocation.await()?.let { LatLng(it.latitude, it.longitude) }
        } catch (exception: SecurityException) {
            null
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
    }

    /**
     * The distance between two points in metres, along the WGS84 ellipsoid.
     */
    fun distanceBetween(from: LatLng, to: LatLng): Double {
        val results = FloatArray(1)
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results)
        return results[0].toDouble()
    }

    /**
     * Whether the device's location service is on, kept up to date while the caller is in the
     * composition (the system's providers-changed broadcast is listened to).
     */
    @Composable
    fun locationEnabledAsState(): State<Boolean> {
        val context = LocalContext.current
        val locationEnabled = remember(context) { mutableStateOf(isDeviceLocationEnabled(context)) }
        DisposableEffect(context) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(receiverContext: Context, intent: Intent) {
                    locationEnabled.value = isDeviceLocationEnabled(context)
                }
            }
            ContextCompat.registerReceiver(
                context,
                receiver,
                IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
                // A protected system broadcast still reaches a receiver that is not exported.
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            // The setting may have changed before the receiver was registered.
            locationEnabled.value = isDeviceLocationEnabled(context)
            onDispose { context.unregisterReceiver(receiver) }
        }
        return locationEnabled
    }

    private fun isLocationPermissionGranted(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }
}
