/*
 * Requests the camera runtime permission through a launcher whose Boolean result reports whether
 * it was granted.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import android.Manifest

import androidx.activity.compose.ManagedActivityResultLauncher

internal class RequestCameraPermissionHandler(
    private val launcher: ManagedActivityResultLauncher<String, Boolean>
) : Function0<Unit> {
    override fun invoke() {
        launcher.launch(Manifest.permission.CAMERA)
    }
}
