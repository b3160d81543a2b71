/*
 * Exposes an accompanist permission request as a plain no-argument callback.
 */
package au.com.dalrobex

class LaunchFilePermission(
    private val filePermissionState: com.google.accompanist.permissions.PermissionState
) : () -> Unit {
    override fun invoke() {
        filePermissionState.launchPermissionRequest()
    }
}
