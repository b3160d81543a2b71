/*
 * Shows a short toast saying that permitted durations are applied. It needs four things: a pending
 * scroll, the initial valid ticket cost already fetched, a pending position other than zero, and
 * the reason PERMITTED_DURATION.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import android.widget.Toast

import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.PendingScrollReason

internal class PendingScrollToastEffect(private val activity: SetUpParkingActivity) : () -> Unit {
    override fun invoke() {
        val viewModel = activity.setUpParkingViewModel
        // With no pending scroll there is nothing to announce.
        val pendingScrollPositionReasonPair = viewModel.pendingScrollPosition.value ?: return
        val fetchedInitialValidTicketCost = viewModel.fetchedInitialValidTicketCost.value
        if (
            fetchedInitialValidTicketCost &&
            pendingScrollPositionReasonPair.first.toInt() != 0 &&
            pendingScrollPositionReasonPair.second == PendingScrollReason.PERMITTED_DURATION
        ) {
            Toast.makeText(activity, "Permitted durations are applied", Toast.LENGTH_SHORT).show()
        }
    }
}
