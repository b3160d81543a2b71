/*
 * Handles a failed ticket-creation flow by clearing the view model's creating flag; the collector
 * and the exception are ignored, so nothing is emitted.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import au.com.dalrobex.cleanarchitectureapp.domain.usecase.CreateTicketState
import kotlinx.coroutines.flow.FlowCollector

internal class StartParkingErrorHandler(private val model: SetUpParkingViewModel) {

    suspend operator fun invoke(collector: FlowCollector<CreateTicketState>, e: Throwable) {
        model._isCreatingTicket.value = false
    }
}
