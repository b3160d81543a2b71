/*
 * Wraps the repositories for the find-parking screen: zone search, parking map fetches and place
 * search, each returning AsyncState results. Each parking map fetch records its coordinate and
 * radius through the block given to AsyncState.onSuccess. shouldInvokeAPICall later compares
 * against those values to decide whether the map needs fresh data, so it depends on
 * getParkingLocation having run first.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.usecase

import android.location.Location

import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.GetMapParkingLocationsRequest
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.response.GetMapParkingLocationsResponse
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.GroupingLevel
import au.com.dalrobex.cleanarchitectureapp.domain.repo.AppRepository
import au.com.dalrobex.cleanarchitectureapp.domain.repo.PlacesRepository
import au.com.dalrobex.cleanarchitectureapp.domain.repo.PlacesSearchStrategy
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingPlaceUIModel
import au.com.dalrobex.helper.Utils
import au.com.dalrobex.models.ParkingLocatorFilter
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel

import com.google.android.gms.maps.model.LatLng

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlin.properties.Delegates

class FindParkingUseCase @Inject constructor(
    private val appRepository: AppRepository,
    private val placesRepository: PlacesRepository
) {
    private var lastRequestedCoordinates: LatLng? = null
    /**
     * Reading this before it is assigned throws, so it is read only once lastRequestedCoordinates
     * is non-null; getParkingLocation assigns both in the same block.
     */
    private var lastRequestedSearchRadius: Int by Delegates.notNull()

    /**
     * A null currentLocation passes null latitude and longitude to the repository, and a null
     * parcelDataList becomes an empty list.
     */
    suspend fun searchZones(
        zoneName: String,
        currentLocation: LatLng?
    ): AsyncState<List<ParkingZoneParcel>> = AsyncState.transform(
        appRepository.searchNearbyZones(
            zoneName,
            currentLocation?.latitude,
            currentLocation?.longitude
        )
    ) { it.parcelDataList ?: emptyList() }

    /**
     * A null filter is replaced by a default ParkingLocatorFilter, and the integer radius is sent
     * as a Double.
     */
    fun getParkingLocation(
        coordinate: LatLng,
        searchRadiusMeters: Int,
        filter: ParkingLocatorFilter?
    ): Flow<AsyncState<GetMapParkingLocationsResponse>> = AsyncState.onSuccess(
        appRepository.getMapParkingLocations(
            GetMapParkingLocationsRequest(
                filter ?: ParkingLocatorFilter(),
                coordinate.latitude,
                coordinate.longitude,
                searchRadiusMeters.toDouble()
            )
        )
    ) {
        // Stored for shouldInvokeAPICall, as the reference point for the next movement check.
        lastRequestedCoordinates = coordinate
        lastRequestedSearchRadius = searchRadiusMeters
    }

    // A new request is needed when nothing was loaded yet, the grouping changed,
    // or the map moved at least half of the last search radius.
    fun shouldInvokeAPICall(newRequestCoordinate: LatLng, newGroupingLevel: GroupingLevel): Boolean =
        lastRequestedCoordinates?.let { lastRequestedCoordinates ->
            if (newGroupingLevel != GroupingLevel.getGrouping(lastRequestedSearchRadius.toDouble()))
                // The grouping of the stored data is rebuilt from the last radius, so any level
                // that differs forces a reload regardless of distance.
                return@let true // need to load new data due to grouping change.

            val previousRequestLocation = Location("previousRequestLocation").apply {
                latitude = lastRequestedCoordinates.latitude
                longitude = lastRequestedCoordinates.longitude
            }
            val newRequestLocation =
                Location("newRequestLocation").apply {
                    this.latitude = newRequestCoordinate.latitude
                    this.longitude = newRequestCoordinate.longitude
                }
            // Location.distanceTo gives the distance between the two points in metres as a Float.
            val distance = newRequestLocation.distanceTo(previousRequestLocation).toDouble()

            // Dividing by 2.0 keeps the fraction: with a last radius of 1001 the threshold is
            // 500.5 m, so moving 500 m returns false and 501 m returns true.
            distance >= lastRequestedSearchRadius / 2.0
        } ?: true

    suspend fun searchPlaces(query: String, currentLocation: LatLng): AsyncState<List<FindParkingPlaceUIModel>> {
        // The region code is "NZ" when Utils.isAucklandVersion() is true, otherwise "AU".
        val state = placesRepository.searchPlaces(
            query,
            if (Utils.isAucklandVersion()) "NZ" else "AU",
            PlacesSearchStrategy.TextThenAutocomplete
        )
        // Each place is mapped through the companion's toUiModel with currentLocation.
        return AsyncState.transform(state) { with(FindParkingPlaceUIModel) { it.toUiModel(currentLocation) } }
    }
}
