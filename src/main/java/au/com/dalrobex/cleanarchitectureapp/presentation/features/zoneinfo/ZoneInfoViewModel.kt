/*
 * Exposes a zone's details to the UI as a StateFlow of ZoneInfoUiState, which starts at Loading.
 * loadZone collects the repository's AsyncState flow for a zone and turns each state it emits into
 * a UI state written to the private MutableStateFlow. Only the latest call's collection stays
 * active, so results for an earlier zone name stop arriving once a new name is requested.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.ZoneInfo.Companion.toZoneInfo
import au.com.dalrobex.cleanarchitectureapp.domain.repo.AppRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ZoneInfoViewModel @Inject constructor(private val appRepository: AppRepository) :
    ViewModel() {

    /**
     * Starts at Loading, so observers see a loading state even before loadZone is first called.
     */
    private val _zoneInfoUiState =
        MutableStateFlow<ZoneInfoUiState>(ZoneInfoUiState.Loading)
    val zoneInfoUiState: StateFlow<ZoneInfoUiState> = _zoneInfoUiState.asStateFlow()

    /**
     * Holds the running collection so that the next loadZone call can cancel it; it is null until
     * the first call.
     */
    private var loadJob: Job? = null

    /**
     * Each call starts its own collection and cancels the previous one; it runs until the next call or until the ViewModel's scope is cancelled.
     */
    fun loadZone(zoneName: String) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Mapping: Success becomes Success with the value converted by toZoneInfo. Loading
            // stays Loading. An Error with code 404 becomes NotFound. Any other Error code, such
            // as 500, becomes Error carrying the service's screenMessage, which is null when
            // serviceDetails is null. Offline and Exception both become Error built with no
            // arguments.
            appRepository.getZoneDetails(zoneName = zoneName, meterId = null)
                .collect { zoneState ->
                    when (zoneState) {
                        is AsyncState.Success -> _zoneInfoUiState.emit(
                            ZoneInfoUiState.Success(
                                zoneState.value.toZoneInfo()
                            )
                        )

                        is AsyncState.Loading -> _zoneInfoUiState.emit(
                            ZoneInfoUiState.Loading
                        )

                        is AsyncState.Error ->
                            if (zoneState.code == 404) _zoneInfoUiState.emit(
                                ZoneInfoUiState.NotFound
                            )
                            else _zoneInfoUiState.emit(
                                ZoneInfoUiState.Error(
                                    zoneState.serviceDetails?.screenMessage
                                )
                            )

                        is AsyncState.Offline,
                        is AsyncState.Exception ->
                            _zoneInfoUiState.emit(
                                ZoneInfoUiState.Error()
                            )
                    }
                }
        }
    }
}
