package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import androidx.compose.runtime.State

/**
 * Shows the progress indicator while the parking state is Success but the initial
 * valid ticket cost has not been fetched yet, or while a ticket is being created.
 */
internal class ProgressVisibilityUpdater(
    private val setUpParkingUiState: State<SetUpParkingUiState>,
    private val activity: SetUpParkingActivity
) : () -> Unit {
    override fun invoke() {
        val viewModel = activity.setUpParkingViewModel
        // isCreatingTicket shows the indicator whatever the UI state; otherwise it is hidden in
        // every state but Success and after the initial cost arrives.
        if (
            (setUpParkingUiState.value is SetUpParkingUiState.Success && !viewModel.fetchedInitialValidTicketCost.value)
            || viewModel.isCreatingTicket.value
        ) {
            activity.setProgressVisibility(true)
        } else {
            activity.setProgressVisibility(false)
        }
    }
}
