/*
 * Recomputes the ticket expiry on the view model for every incoming Int, ignoring its value, and
 * only then signals downstream with Unit.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import kotlinx.coroutines.flow.FlowCollector

class ExpiryTimeCollector(
    private val collector: FlowCollector<Unit>,
    private val model: SetUpParkingViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {

        model.calculateTicketExpiryTime()

        collector.emit(Unit)
    }
}
