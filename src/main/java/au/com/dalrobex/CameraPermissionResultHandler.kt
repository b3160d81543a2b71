/*
 * Turns a camera-permission result into a launch of QRCodeScannerActivity through the given
 * launcher, so the scan result is delivered to that launcher's callback.
 */
package au.com.dalrobex

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import au.com.dalrobex.cleanarchitectureapp.presentation.features.qrcodescanner.QRCodeScannerActivity

class CameraPermissionResultHandler(
    private val activityForResultLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context: Context
) : (Boolean) -> Unit {
    override fun invoke(isGranted: Boolean) {
        // A denial does nothing: no scanner opens and no message is shown.
        if (isGranted) {
            val intent = Intent(context, QRCodeScannerActivity::class.java)
            activityForResultLauncher.launch(intent)
        }
    }
}
