package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

import au.com.dalrobex.cleanarchitectureapp.presentation.features.qrcodescanner.QRCodeScannerActivity

internal class CameraPermissionHandler(
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val activity: SetUpParkingActivity
) : (Boolean) -> Unit {
    override fun invoke(flag: Boolean) {
        // The scanner opens only when flag is true. False does nothing, with no retry or message.
        if (flag) {
            launcher.launch(Intent(activity, QRCodeScannerActivity::class.java))
        }
    }
}
