/*
 * Requests the ticket cost first, then lets the view model decide whether to ask about a primary
 * vehicle update.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

internal class RefreshTicketCostHandler(
    private val activity: SetUpParkingActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.setUpParkingViewModel.getTicketCost()
        activity.setUpParkingViewModel.mightAskPrimaryVehicleUpdate()
    }
}
