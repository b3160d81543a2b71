/*
 * Wraps the activity's prepareStartParking call as a no-argument callback object.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

internal class PrepareStartParkingHandler(
    private val activity: SetUpParkingActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.prepareStartParking()
    }
}
