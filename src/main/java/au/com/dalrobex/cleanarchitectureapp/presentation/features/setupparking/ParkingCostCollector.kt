/*
 * Receives each asynchronous ticket-cost state, maps it to a parking cost item and checks its
 * duration against the model before publishing it. Non-success states go straight to
 * _parkingCostItemState. A success is clamped to minDurationInMinutes..maxDurationInMinutes and
 * compared with the current durationInMinutes, not with its own unclamped value. If they differ,
 * the duration limit, permitted durations and pending scroll are adjusted and nothing is emitted.
 * If they match, the cost is emitted.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.getSuccessStateOrNull
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.transform
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.PendingScrollReason
import au.com.dalrobex.models.TicketCost
import kotlinx.coroutines.flow.FlowCollector

internal class ParkingCostCollector(
    private val model: SetUpParkingViewModel
) : FlowCollector<AsyncState<TicketCost>> {
    override suspend fun emit(
        value: AsyncState<TicketCost>
    ) {
        val costItem = value.transform(
            ::TicketCostToParkingCost
        )
        val state = costItem.getSuccessStateOrNull()
        model.apply {
            if (state != null) {
                val newDuration = state.value.durationMinutes.coerceIn(
                    minDurationInMinutes,
                    maxDurationInMinutes
                )
                // A clamped duration only updates the limit and scroll position; the cost is not emitted.
                if (newDuration != durationInMinutes) {
                    // A current duration above the new one makes the new one the limit and drops
                    // larger permitted durations; for example, current 120 and new 90 removes 105
                    // and 120. A current duration below it clears the limit.
                    durationLimitInMinutes = if (durationInMinutes > newDuration) {
                        normalisedPermittedDurations.apply {
                            this.value = this.value?.filter { it <= newDuration }?.toMutableList()
                        }
                        newDuration
                    } else null

                    pendingScrollPosition.value = newDuration to PendingScrollReason.MAX_DURATION
                } else {
                    val durationLimit = durationLimitInMinutes
                    // A limit below the accepted duration no longer restricts anything, so it is
                    // removed before emitting.
                    if (durationLimit != null && newDuration > durationLimit) {
                        durationLimitInMinutes = null
                    }
                    _parkingCostItemState.emit(costItem)
                }
            } else _parkingCostItemState.emit(costItem)
        }
    }
}
