/*
 * Cold Flow that, on each collect, wraps the downstream collector in a new
 * SetUpParkingUiStateCollector, so every upstream location and details pair yields one UI state
 * plus its view-model side effects.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SetUpParkingUiStateFlow(
    private val flow: Flow<Pair<AsyncState<*>, AsyncState<*>>>,
    private val model: SetUpParkingViewModel
) : Flow<SetUpParkingUiState> {

    override suspend fun collect(collector: FlowCollector<SetUpParkingUiState>) {
        flow.collect(
            SetUpParkingUiStateCollector(
                collector,
                model
            )
        )
    }
}
