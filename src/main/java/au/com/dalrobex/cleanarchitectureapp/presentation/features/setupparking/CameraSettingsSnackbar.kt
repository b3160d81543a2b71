/*
 * Asks the user, through a long snackbar on the view model's snackbar host, to open settings for
 * the QR code camera permission, and opens the app settings screen only when the action button is
 * tapped.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils

internal class CameraSettingsSnackbar(
    private val activity: SetUpParkingActivity
) {
    /**
     * Suspends until the snackbar is dismissed or its action is tapped, so it must be called from
     * a coroutine.
     */
    suspend fun show() {
        val snackbarResult = activity.setUpParkingViewModel.snackbarHostState.showSnackbar(
            message = activity.getString(R.string.QR_code_permission_snackbar_go_to_settings),
            actionLabel = activity.getString(R.string.go_to_settings),
            duration = SnackbarDuration.Long
        )
        // Handle the result - open settings if the user clicked the action button
        if (snackbarResult == SnackbarResult.ActionPerformed) {
            with(ActivityUtils) { activity.openAppSettings() }
        }
    }
}
