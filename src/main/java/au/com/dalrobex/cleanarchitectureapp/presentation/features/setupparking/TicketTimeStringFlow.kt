/*
 * Cold Flow of strings: each collect maps every upstream Int to a parking-time string through a
 * fresh TicketTimeStringCollector, giving one string per value.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TicketTimeStringFlow(
    private val flow: Flow<Int>,
    private val model: SetUpParkingViewModel
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(
            TicketTimeStringCollector(
                collector,
                model
            )
        )
    }
}
