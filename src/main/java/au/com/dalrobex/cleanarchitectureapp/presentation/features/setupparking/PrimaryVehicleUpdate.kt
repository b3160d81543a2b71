/*
 * Asks the use case to make the selected vehicle the motorist's primary vehicle and applies the
 * result to the view model. On success it stores the returned primary vehicle id and clears the
 * cached active details. Any other state raises an error alert.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.SetPrimaryVehicleParams
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.getServiceDetailsOrNull
import au.com.dalrobex.cleanarchitectureapp.domain.model.Rego
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert

internal suspend fun PrimaryVehicleUpdate(
    model: SetUpParkingViewModel,
    selectedVehicle: Rego
) {
    // A null motoristId is sent as 0 rather than skipping the request.
    val result = model.setUpParkingUseCase.setPrimaryVehicle(
        model.motoristId?:0,
        SetPrimaryVehicleParams(selectedVehicle.vehicleId)
    )
    result.also {
        if (it is AsyncState.Success) {
            model.primaryVehicleId = it.value.primaryVehicleId
            model.setUpParkingUseCase.clearCachedActiveDetails()
        } else {
            // The alert shows the service's screenMessage when it is present and non-empty, and
            // otherwise the generic primary-vehicle error string.
            model.emitAlert(
                DalroBexAlert(
                    title = TextSource.Res(R.string.error),
                    message = it.getServiceDetailsOrNull()?.screenMessage?.takeIf { it.isNotEmpty() }
                        ?.let {
                            TextSource.Str(it)
                        } ?: TextSource.Res(
                        R.string.error_setting_primary_vehicle
                    )
                )
            )
        }
    }

}
