/*
 * Lists the states the zone info screen can be in: loading, not found, loaded with its data, or
 * failed with an optional message.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo

import au.com.dalrobex.cleanarchitectureapp.domain.model.ZoneInfo

sealed interface ZoneInfoUiState {
    data object Loading : ZoneInfoUiState
    data object NotFound : ZoneInfoUiState
    data class Success(val zoneInfo: ZoneInfo) : ZoneInfoUiState
    data class Error(val message: String? = null) : ZoneInfoUiState
}
