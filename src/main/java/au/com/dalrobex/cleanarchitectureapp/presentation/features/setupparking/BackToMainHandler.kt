/*
 * Wraps the activity's backToMain call as a no-argument callback object.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

internal class BackToMainHandler(
    private val activity: SetUpParkingActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.backToMain()
    }
}
