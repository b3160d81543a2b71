/*
 * Two callable objects control camera access for QR code scanning on the set-up parking screen.
 * CameraPermissionHandler acts on the Boolean result of a permission request.
 * LaunchCameraPermissionHandler runs when the user asks to scan, and does one of four things: open
 * the scanner, make the first permission request, show a rationale alert or show a settings
 * snackbar. Both open QRCodeScannerActivity through an activity-result launcher, so the scan
 * result goes to whatever callback that launcher was registered with.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import android.Manifest
import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.lifecycle.viewModelScope

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.DalroBexPermissionPreferencesManager
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert.Companion.alert
import au.com.dalrobex.cleanarchitectureapp.presentation.features.qrcodescanner.QRCodeScannerActivity

import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.shouldShowRationale

import kotlinx.coroutines.launch

/**
 * Takes a granted-or-denied Boolean, such as the camera permission launcher returns. It opens the
 * scanner only on true, so on false the screen is left unchanged.
 */
internal class CameraPermissionHandler(
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val activity: SetUpParkingActivity
) : (Boolean) -> Unit {
    override fun invoke(flag: Boolean) {
        if (flag) {
            launcher.launch(Intent(activity, QRCodeScannerActivity::class.java))
        }
    }
}

/**
 * The when branches are checked in order, so an already granted permission wins over every other
 * case.
 */
internal class LaunchCameraPermissionHandler(
    private val cameraPermissionState: PermissionState,
    private val activityForResultLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val activity: SetUpParkingActivity,
    private val preferencesManager: DalroBexPermissionPreferencesManager,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) : Function0<Unit> {

    override fun invoke() {
        when {
            // Permission already granted - show scanner
            cameraPermissionState.status.isGranted -> {
                activityForResultLauncher.launch(
                    Intent(activity, QRCodeScannerActivity::class.java)
                )
            }
            // This check must come before shouldShowRationale. Before any request has been made,
            // the rationale flag is false, just as it is after a permanent denial, so without it a
            // first-time user would get the settings snackbar.
            preferencesManager.isFirstTimeRequestingPermission(Manifest.permission.CAMERA) -> {
                // First time request permission - launch permission request
                preferencesManager.setBoolean(Manifest.permission.CAMERA, false)
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
            // Permission denied but not permanently - show rationale and request again
            cameraPermissionState.status.shouldShowRationale -> {
                // Yes asks for the permission again through RequestCameraPermissionHandler, and no
                // does nothing through NoOpHandler.
                activity.alert(
                    DalroBexAlert(
                        TextSource.Res(R.string.error),
                        TextSource.Res(R.string.QR_code_permission_rationale),
                        TextSource.Res(R.string.yes),
                        TextSource.Res(R.string.no),
                        RequestCameraPermissionHandler(cameraPermissionLauncher),
                        NoOpHandler,
                    )
                )
            }
            // Permission permanently denied - show settings snackbar
            else -> {
                // Use coroutine scope from the view model to show the snackbar
                activity.setUpParkingViewModel.viewModelScope.launch {
                    // Runs in the view model's coroutine scope, which is cancelled when that view
                    // model is cleared.
                    CameraSettingsSnackbar(activity).show()
                }
            }
        }
    }
}
