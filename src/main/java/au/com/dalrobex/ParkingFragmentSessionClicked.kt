/*
 * Handles a tap on a session's add-promotion action by telling the view model about the session,
 * then choosing how to reach the QR code scanner based on the camera permission. Exactly one of
 * four branches runs: start the scanner, make the first permission request, show a rationale alert
 * whose confirm button asks again, or offer the app settings in a snackbar. The scanner result and
 * the permission result come back through the two launchers passed in, so this class only starts
 * those flows. The context, activity and fragment supply the intent, the alert host and the
 * snackbar strings.
 */
package au.com.dalrobex

import android.Manifest
import android.content.Context
import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope

import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.shouldShowRationale

import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils.openAppSettings
import au.com.dalrobex.cleanarchitectureapp.core.DalroBexPermissionPreferencesManager
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert.Companion.alert
import au.com.dalrobex.cleanarchitectureapp.presentation.features.qrcodescanner.QRCodeScannerActivity
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel

import kotlinx.coroutines.launch

    class ParkingFragmentSessionClicked(
        private val sessionsScreenViewModel: SessionsScreenViewModel,
        private val cameraPermissionState: PermissionState,
        private val activityForResultLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
        private val context: Context,
        private val dalroBexPreferencesManager: DalroBexPermissionPreferencesManager,
        private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
        private val fragActivity: FragmentActivity,
        private val fragment: ParkingFragment
    ) : (SessionInfoUIModel) -> Unit {

        override fun invoke(it: SessionInfoUIModel) {
            // Called before any permission check, so the view model is told about the clicked
            // session even when the scanner is never opened.
            sessionsScreenViewModel.onAddPromotionClicked(it)

            // Branch order matters because the first true condition wins. shouldShowRationale is
            // false both before any request and after a permanent denial. The first-time check
            // therefore has to come before the rationale check, so that an app that has never
            // asked is told apart from one that can no longer ask, which falls to the else branch.
            when {
                // CASE 1: permission is already granted - start scanner.
                cameraPermissionState.status.isGranted -> {
                    val intent = Intent(context, QRCodeScannerActivity::class.java)
                    // The scanner's result is delivered to the callback of
                    // activityForResultLauncher, not returned here.
                    activityForResultLauncher.launch(intent)
                }
                // CASE 2: This is the first time requesting for permission: request permission.
                dalroBexPreferencesManager.isFirstTimeRequestingPermission(Manifest.permission.CAMERA) -> {
                    // The first-time flag for CAMERA is stored as false before the request is
                    // launched, so it is written whatever the user answers.
                    dalroBexPreferencesManager.setBoolean(Manifest.permission.CAMERA, false)
                    // The granted or denied Boolean goes to cameraPermissionLauncher's callback.
                    // The scanner is not started from this click.
                    cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
                // CASE 3: A rationale should be shown before asking again.
                cameraPermissionState.status.shouldShowRationale -> {
                    // Show rationale and request permission
                    fragActivity.alert(
                        DalroBexAlert(
                            title = TextSource.Res(R.string.error),
                            message = TextSource.Res(R.string.QR_code_permission_rationale),
                            confirmText = TextSource.Res(R.string.yes),
                            dismissText = TextSource.Res(R.string.no),
                            onConfirm = {
                                // Call ActivityResultLauncher.launch() launches the permission request flow
                                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                            },
                            onDismiss = { }
                        )
                    )
                }
                // CASE 4: Permission can no longer be requested. Offer to take the user to the app settings to enable it manually.
                else -> {
                    // showSnackbar is a suspend function that returns only once the snackbar is
                    // dismissed or its action is pressed, so it runs in a coroutine in the view
                    // model's scope.
                    sessionsScreenViewModel.viewModelScope.launch {
                        val result = sessionsScreenViewModel.snackbarHostState.showSnackbar(
                            message = fragment.getString(R.string.QR_code_permission_snackbar_go_to_settings),
                            actionLabel = fragment.getString(R.string.go_to_settings),
                            withDismissAction = false,
                            duration = SnackbarDuration.Long
                        )
                        // Only pressing the go-to-settings action opens the app settings. A
                        // dismissal or a timeout of the long duration does nothing.
                        when (result) {
                            SnackbarResult.ActionPerformed -> {
                                context.openAppSettings()
                            }

                            else -> {}
                        }
                    }
                }
            }
        }
    }
