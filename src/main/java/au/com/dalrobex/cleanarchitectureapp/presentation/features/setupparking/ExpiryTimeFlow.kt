/*
 * Cold Flow of Unit: each collect runs the Int flow through a fresh ExpiryTimeCollector, so every
 * upstream value triggers one expiry recalculation and one Unit.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ExpiryTimeFlow(
    private val flow: Flow<Int>,
    private val model: SetUpParkingViewModel
) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(
            ExpiryTimeCollector(
                collector,
                model
            )
        )
    }
}
