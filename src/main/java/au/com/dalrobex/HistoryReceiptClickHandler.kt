package au.com.dalrobex

import android.Manifest
import android.content.Context
import android.os.Build

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope

import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils.openAppSettings
import au.com.dalrobex.cleanarchitectureapp.core.DalroBexPermissionPreferencesManager
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert.Companion.alert
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreenViewModel

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.shouldShowRationale

import kotlinx.coroutines.launch

/**
 * Handler for clicking on receipt in history screen.
 * If user has less than Android 11, then write file permission is required to allow download receipt.
 *
 * [filePermissionState]: The permission state to be changed in handler.
 * [downloadReceipt]: Callback for download receipt with given transaction id.
 * [dalroBexPreferencesManager]: The shared preference manager for requesting permission.
 * [fragActivity]: Activity component for showing the permission result alert.
 * [sessionsScreenViewModel]: The session view model for showing snackbar.
 * [fragment]: The fragment
 * [context]: Activity context for starting activity to setting activity.
 */
@OptIn(ExperimentalPermissionsApi::class)
internal class HistoryReceiptClickHandler(
    private val filePermissionState: PermissionState,
    private val downloadReceipt: (String) -> Unit,
    private val dalroBexPreferencesManager: DalroBexPermissionPreferencesManager,
    private val fragActivity: FragmentActivity,
    private val sessionsScreenViewModel: SessionsScreenViewModel,
    private val fragment: ParkingFragment,
    private val context: Context,
) : (String) -> Unit {

    /**
     * When Android SDK is less than R,
     * -> when permission to download is granted, download
     * -> when first time for requesting file permission, launch permission request
     * -> if first time permission denied but user clicked on receipt icon,
     *    show permission rationale dialog if permission state should show rationale
     * -> otherwise, show go to setting snackbar
     *
     * Otherwise, for other version, just download.
     */
    override fun invoke(transactionId: String) {
        // Below Android R (API 30) the receipt download needs WRITE_EXTERNAL_STORAGE. From R
        // onward it downloads with no permission check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // for Android version below Android R, we need to handle permission for downloading receipt
            if (filePermissionState.status.isGranted) {
                // The stored first-time flag is needed because shouldShowRationale is false both
                // before the first request and after a permanent denial. Checking the flag before
                // rationale tells these apart. Without it, a user never asked would get the
                // settings snackbar.
                downloadReceipt(transactionId)
            } else if (dalroBexPreferencesManager.isFirstTimeRequestingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // mark the write file permission as already requested
                dalroBexPreferencesManager.setBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
                // trigger the launch permission request for accessing write file
                filePermissionState.launchPermissionRequest()
            } else if (filePermissionState.status.shouldShowRationale) {
                // if this is not the first time requesting permission,
                // then we need to check whether we will show a simply permission rationale
                // or offering button to direct to setting screen
                fragActivity.alert(
                    DalroBexAlert(
                        TextSource.Res(R.string.error),
                        TextSource.Res(R.string.write_file_permission_rationale),
                        TextSource.Res(R.string.yes),
                        TextSource.Res(R.string.no),
                        LaunchFilePermission(filePermissionState),
                        ReceiptNoOpAction,
                    ),
                )
            } else {
                // Now we know after denying permission, the shouldShowRationale() is false,
                // we need to get user to go to permission setting
                sessionsScreenViewModel.viewModelScope.launch {
                    // showSnackbar suspends until the snackbar is dismissed or its action is
                    // tapped, so it must run in a coroutine. viewModelScope keeps it running
                    // through fragment recreation.
                    when (
                        sessionsScreenViewModel.snackbarHostState.showSnackbar(
                            message = fragment.getString(R.string.write_file_permission_snackbar_go_to_settings),
                            actionLabel = fragment.getString(R.string.go_to_settings),
                            duration = SnackbarDuration.Long,
                        )
                    ) {
                        // Once rationale is no longer offered, the system will not show the
                        // request again. This app's settings page is then where the user can grant
                        // it by hand.
                        SnackbarResult.ActionPerformed -> {
                            // open permission screen in setting app
                            context.openAppSettings()
                        }

                        // Both timeout and swipe end here, and the receipt is not downloaded.
                        SnackbarResult.Dismissed -> {
                            // no op for dismissing snackbar
                        }
                    }
                }
            }
        } else {
            // download receipt directly for from Android R
            downloadReceipt(transactionId)
        }
    }
}
