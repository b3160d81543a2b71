/*
 * Represents the parking set-up screen as a closed set of states, each but Loading tied to a zone,
 * with companion extensions to read that zone's name or the success state.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import au.com.dalrobex.cleanarchitectureapp.domain.model.ActiveDetails
import au.com.dalrobex.models.Zone

sealed interface SetUpParkingUiState {
    data object Loading : SetUpParkingUiState
    data class NotFound(val zoneName: String) : SetUpParkingUiState
    data class Offline(val zoneName: String) : SetUpParkingUiState
    data class Error(val zoneName: String, val message: String? = null) : SetUpParkingUiState

    data class NoTariff(val zoneName: String) : SetUpParkingUiState

    data class Success(
        val zone: Zone,
        val activeDetails: ActiveDetails
    ) : SetUpParkingUiState

    companion object {
        /**
         * The when covers every sealed subtype without an else, so a new state stops compiling
         * until it is mapped here; only Loading yields null.
         */
        val SetUpParkingUiState.zoneNameOrNull: String?
            get() = when (this) {
                is Loading -> null
                is Success -> zone.name
                is NoTariff -> zoneName
                is Error -> zoneName
                is NotFound -> zoneName
                is Offline -> zoneName
            }

        /**
         * Gives null for every state other than Success.
         */
        val SetUpParkingUiState.successStateOrNull get() = this as? Success
    }
}
