/*
 * Retry action that starts parking again through the view model, passing true.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

internal class StartParkingRetry(private val model: SetUpParkingViewModel) : () -> Unit {
    override fun invoke() {
        model.startParking(true)
    }
}
