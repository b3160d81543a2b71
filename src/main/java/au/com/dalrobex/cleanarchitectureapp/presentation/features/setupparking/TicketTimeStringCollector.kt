/*
 * Formats each Int with ParkingTimeUtils' toParkingTimeString, using model.timeUnit as read at
 * that emission, and forwards the resulting string downstream.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import au.com.dalrobex.cleanarchitectureapp.domain.utils.ParkingTimeUtils
import kotlinx.coroutines.flow.FlowCollector

class TicketTimeStringCollector(
    private val collector: FlowCollector<String>,
    private val model: SetUpParkingViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        collector.emit(with(ParkingTimeUtils) { value.toParkingTimeString(model.timeUnit) })
    }
}
