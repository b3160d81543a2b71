/*
 * Forwards a no-argument callback to the view model's reload of zone and active details.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

internal class ReloadZoneAndActiveDetailsHandler(
    private val viewModel: SetUpParkingViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.reloadZoneAndActiveDetails()
    }
}
