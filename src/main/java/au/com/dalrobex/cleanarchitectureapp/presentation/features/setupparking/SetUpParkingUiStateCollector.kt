/*
 * Turns each pair of async states, location first and details second, into one SetUpParkingUiState
 * and emits it downstream. When both succeed, it also writes zone, vehicle, promotion and pre-book
 * fields onto the view model. Branch order decides the state: both Success first, then Loading if
 * either is loading, then Offline if either is offline, then location errors, then a generic
 * Error.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.ActiveDetails
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import au.com.dalrobex.models.Zone
import java.time.LocalDateTime
import kotlinx.coroutines.flow.FlowCollector

// Maps the (zone, active details) pair into the set-up parking UI state
class SetUpParkingUiStateCollector(
    private val collector: FlowCollector<SetUpParkingUiState>,
    private val model: SetUpParkingViewModel
) : FlowCollector<Pair<AsyncState<*>, AsyncState<*>>> {

    override suspend fun emit(value: Pair<AsyncState<*>, AsyncState<*>>) {

        val (location, details) = value

        collector.emit(
            if (location is AsyncState.Success && details is AsyncState.Success) {

                // The casts assume location succeeds with a Zone and details with ActiveDetails;
                // any other payload throws ClassCastException.
                val zone = location.value as Zone
                val activeDetails = details.value as ActiveDetails

                // Stored before the tariff check so that NoTariff, and later Offline or Error
                // states, can show the zone name rather than the meter id.
                model.zoneName = zone.name

                if (zone.tariff != null) {
                    model.setUpDuration(zone)
                    model.setUpReminder(zone, activeDetails)
                    model._allowDurationSelect.value = zone.allowDurationSelect
                    model._ratesList.value = with(Zone) { zone.rateList() }

                    // Show the zone's pre-initiate message, if any, when the parking view opens
                    zone.preInitiateMessage?.takeIf { it.isNotEmpty() && it.isNotBlank() }?.let {
                        model.emitAlert(DalroBexAlert(message = TextSource.Str(it)))
                    }


                    model._vehicles.value = activeDetails.vehicles
                    // The selection defaults to the first vehicle; first() throws if the vehicles
                    // list is empty.
                    model._selectedVehicleState.value =
                        model._vehicles.value.first()

                    model.motoristId = activeDetails.motoristId

                    model.primaryVehicleId =
                        model._vehicles.value.find { it.isPrimary }?.vehicleId

                    //check for primary vehicle mismatch update
                    model.mightAskPrimaryVehicleUpdate()

                    // A value of zero leaves the pre-book fields unchanged.
                    if (zone.preBookHoursInAdvance != 0) {
                        model.isPrebookedZone.value = true
                        model.preBookHoursInAdvance.value = zone.preBookHoursInAdvance
                    }

                    // Must be assigned before the visibility line below, which reads it.
                    model.promotionsEligible = zone.promotionsEligible
                    //update promotion button visibility
                    model._isScanPromotionAvailable.value =
                        (model.promotionsEligible && !model.promotionLimitExceeded)

                    model._providerDetails.value = zone.providerDetails

                    // Sets the tariff start only when prepaid parking is allowed and today's start
                    // is still ahead; otherwise tariffStartDateTime keeps its previous value.
                    if (zone.allowPrepaidParking && zone.tariff.getStartTimeToday() !== null && LocalDateTime.now()!!.isBefore(zone.tariff.getStartTimeToday()))

                        model.tariffStartDateTime.value = zone.tariff.getStartTimeToday()

                    SetUpParkingUiState.Success(zone, activeDetails)

                } else {
                    SetUpParkingUiState.NoTariff(model.zoneName ?: model.meterId ?: "")
                }
            } else if (location is AsyncState.Loading || details is AsyncState.Loading) {
                // Loading outranks errors: a location Error paired with details Loading still
                // shows Loading.
                SetUpParkingUiState.Loading

            } else if (location is AsyncState.Offline || details is AsyncState.Offline) {
                SetUpParkingUiState.Offline(model.zoneName ?: model.meterId ?: "")

            } else if (location is AsyncState.Error) {

                // Only the location state is inspected here; a 404 maps to NotFound, and any other
                // code maps to Error with the service's screen message, if any.
                if (location.code == 404)
                    SetUpParkingUiState.NotFound(model.zoneName ?: model.meterId ?: "")
                else
                    SetUpParkingUiState.Error(
                        model.zoneName ?: model.meterId ?: "",
                        location.serviceDetails?.screenMessage
                    )
            } else {
                // Reached when, for example, location succeeds but details failed, so no screen
                // message is shown.
                SetUpParkingUiState.Error(model.zoneName ?: model.meterId ?: "")
            }
        )
    }
}
