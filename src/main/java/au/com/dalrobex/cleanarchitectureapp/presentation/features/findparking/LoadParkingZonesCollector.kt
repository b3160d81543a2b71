/*
 * Receives each state of a parking-location load and copies it into the view model's backing state
 * flows. Loading, offline, error and exception states map straight onto view states. On success,
 * newly fetched zones are merged with earlier zones that are still inside the visible map bounds,
 * but only when no filter or the default filter is set. The merged list is then de-duplicated by
 * coordinates and stored in zonesFromApi. Next the bottom-sheet list and map zones are published,
 * and the success view state is set last.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking

import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.GetMapParkingLocationsResponse
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.googlemaps.getVisibleRegionIgnoringPadding
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingAsyncState
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel.Companion.getDistinctZonesByCoordinates
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel.Companion.getVisibleZonesOnMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class LoadParkingZonesCollector<T>(
    private val scope: CoroutineScope,
    private val viewModel: FindParkingScreenViewModel
) : FlowCollector<AsyncState<GetMapParkingLocationsResponse>> {

    override suspend fun emit(value: AsyncState<GetMapParkingLocationsResponse>) {
        // Emissions that arrive after the scope is cancelled are ignored, so a late result cannot
        // overwrite the state of a screen that has moved on.
        if (scope.isActive) {
            when (value) {
                is AsyncState.Loading -> {
                    viewModel._viewState.value = FindParkingAsyncState.Loading
                }

                is AsyncState.Success -> {
                    // A null list is treated as empty. A success with no data still keeps the
                    // visible earlier zones when the default filter is set.
                    val parcelDataList = value.value.parcelDataList.orEmpty()
                    val dalrobexZonesInVisibleMapCenter = parcelDataList
                    // With a non-default filter, previously loaded zones are dropped instead of kept
                    val dalrobexZonesNotInVisibleMapCenter = when {
                        // A null filter counts the same as the default filter. Any other filter
                        // discards the old zones, so results that did not match it are not carried
                        // over.
                        viewModel.getParkingLocatorFilter() == null || viewModel.getParkingLocatorFilter()?.isDefaultFilter() == true -> {
                            val mapBounds = viewModel.googleMap.getVisibleRegionIgnoringPadding().latLngBounds
                            viewModel.zonesFromApi.getVisibleZonesOnMap(mapBounds)
                        }
                        else -> listOf()
                    }

                    // The result is stored before the flows below are set, and the map flow
                    // publishes this same merged list.
                    viewModel.zonesFromApi = (dalrobexZonesInVisibleMapCenter + dalrobexZonesNotInVisibleMapCenter).getDistinctZonesByCoordinates()
                    viewModel._parkingZonesForBottomSheet.value = AsyncState.Success(viewModel.getAppParkingAllowedZonesFromApi())
                    viewModel._parkingZonesForMap.value = viewModel.zonesFromApi
                    // Set after the data flows, so observers of the success state already find the
                    // new zones.
                    viewModel._viewState.value = FindParkingAsyncState.Success(Unit)
                }

                is AsyncState.Offline -> {
                    viewModel._viewState.value = FindParkingAsyncState.Offline
                }

                is AsyncState.Error,
                is AsyncState.Exception -> {
                    viewModel._viewState.value = FindParkingAsyncState.Error
                }
            }
        }
    }
}
