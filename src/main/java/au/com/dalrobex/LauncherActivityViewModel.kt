/*
 * Runs the launch sequence by fetching active details and settings from their repositories. Each
 * fetch first sets launchUiState to Loading. A failure becomes either ForceUpdate or an Error that
 * carries a retry lambda re-running the same fetch. A success is emitted on its own SharedFlow, so
 * observers watch launchUiState for progress and errors and the data flows for results.
 */
package au.com.dalrobex

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.GetSettingsResponse
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.isFailure
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.onFailure
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.onSuccess
import au.com.dalrobex.cleanarchitectureapp.domain.model.ActiveDetails
import au.com.dalrobex.cleanarchitectureapp.domain.repo.ActiveDetailsRepository
import au.com.dalrobex.cleanarchitectureapp.domain.repo.AppRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

@HiltViewModel
class LauncherActivityViewModel @Inject constructor(
    private val activeDetailsRepository: ActiveDetailsRepository,
    private val appRepository: AppRepository,
) : ViewModel() {

    /**
     * Starts as Loading, so a collector sees the loading state before any fetch has been
     * requested.
     */
    private val _launchUiState: MutableStateFlow<LaunchUiState> =
        MutableStateFlow(LaunchUiState.Loading)

    val launchUiState: StateFlow<LaunchUiState> = _launchUiState

    /**
     * These SharedFlows are created with no replay, so a result emitted before a collector
     * subscribes is dropped rather than delivered later.
     */
    private val _activeDetails: MutableSharedFlow<AsyncState<ActiveDetails>> = MutableSharedFlow()
    val activeDetails: SharedFlow<AsyncState<ActiveDetails>> = _activeDetails

    private val _settings: MutableSharedFlow<AsyncState<GetSettingsResponse>> = MutableSharedFlow()
    val settings: SharedFlow<AsyncState<GetSettingsResponse>> = _settings

    fun getActiveDetails(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            _launchUiState.emit(LaunchUiState.Loading)
            activeDetailsRepository.getActiveDetails(forceRefresh).also {
                // The retry lambda calls getActiveDetails(true), so a retry always passes
                // forceRefresh = true to the repository, even when the first call did not.
                if (it.isFailure()) _launchUiState.emit(it.forceUpdateOrError { getActiveDetails(true) })
                else _activeDetails.emit(it)
            }
        }
    }

    fun getSettings() {
        viewModelScope.launch {
            // The returned flow does nothing until it is collected, so the trailing collect() is
            // what runs the request; the success value is wrapped again in AsyncState.Success
            // before being emitted.
            appRepository.getSettings()
                .onStart { _launchUiState.emit(LaunchUiState.Loading) }
                .onFailure { _launchUiState.emit(it.forceUpdateOrError { getSettings() }) }
                .onSuccess { _settings.emit(AsyncState.Success(it)) }.collect()
        }
    }

    // Error code 412 maps to a forced update, any other failure to a retryable error
    private fun <T> AsyncState<T>.forceUpdateOrError(onErrorRetry: () -> Unit) =
        if ((this as? AsyncState.Error)?.code == 412) LaunchUiState.ForceUpdate else LaunchUiState.Error(
            onErrorRetry
        )
}
