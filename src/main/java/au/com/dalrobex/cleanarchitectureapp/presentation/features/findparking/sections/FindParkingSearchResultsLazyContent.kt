/*
 * Builds the body of the find-parking results list. Each time it runs, it adds a header item,
 * checks which result type is selected in the screen params, and reads that type's async state.
 * From that state it adds either one row per result or a single status item for empty, loading,
 * failed or offline. The class is itself a function from LazyListScope to Unit, so it can be
 * passed directly as lazy-column content. Zones and places each have their own retry callback, and
 * the box scope goes only to the empty and loading composables.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.FindParkingPlaceItem
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.ParkingZoneItem
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSearchResultsType
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 1 to match the single LazyListScope parameter that invoke takes.
 */
internal class FindParkingSearchResultsLazyContent(
    private val findParkingScreenParams: FindParkingScreenParams,
    private val boxScope: BoxScope,
    private val onSearchZonesRetry: () -> Unit,
    private val onSearchPlacesRetry: () -> Unit,
) : Lambda<Unit>(1), (LazyListScope) -> Unit {
    override fun invoke(
        lazyColumn: LazyListScope,
    ) {
        // The header is added before any branching, so it is always the first item, whatever the
        // result type or state.
        with(lazyColumn) {
            item {
                HeaderContent(
                    findParkingScreenParams = findParkingScreenParams,
                )
            }
            // Values are read when invoke runs, so the rows reflect the params at that moment. Any
            // result type other than ZONES or PLACES falls to the empty else branch, which leaves
            // only the header.
            when (findParkingScreenParams.findParkingSearchResultsType.value) {
                FindParkingSearchResultsType.ZONES -> {
                    when (
                        val zones =
                            findParkingScreenParams.parkingZonesForBottomSheet.value
                    ) {
                        is AsyncState.Success -> {
                            // The Success branch has smart-cast zones, so value is the loaded zone
                            // list.
                            val parkingZones = zones.value

                            // An empty but successful list still gets a dedicated item, so the
                            // user sees an empty state rather than a bare header.
                            if (parkingZones.isNotEmpty()) {
                                // No key is given, so rows are identified by position; each row
                                // shares the same click callback from the params.
                                items(parkingZones) { parkingZone ->
                                    ParkingZoneItem(
                                        parkingZonesParcel = parkingZone,
                                        onParkingZoneClicked =
                                            findParkingScreenParams.onParkingZoneClicked,
                                    )
                                }
                            } else {
                                // A single item holds the empty state, so the list has exactly two
                                // entries here: the header and this message.
                                item {
                                    EmptyZonesContent(
                                        boxScope = boxScope,
                                    )
                                }
                            }
                        }
                        AsyncState.Loading -> {
                            item {
                                LoadingContent(
                                    boxScope = boxScope,
                                )
                            }
                        }
                        is AsyncState.Error, is AsyncState.Exception -> {
                            // Error and Exception are handled the same way, with one item whose
                            // retry reruns the zone search.
                            item {
                                ErrorContent(
                                    onSearchZonesRetry = onSearchZonesRetry,
                                )
                            }
                        }
                        // Offline has its own composable, but its retry goes to the same zone
                        // callback as the error case.
                        AsyncState.Offline -> {
                            item {
                                OfflineContent(
                                    onSearchZonesRetry = onSearchZonesRetry,
                                )
                            }
                        }
                    }
                }

                FindParkingSearchResultsType.PLACES -> {
                    when (
                        val places =
                            findParkingScreenParams.placesForBottomSheet.value
                    ) {
                        is AsyncState.Success -> {
                            // The Success branch has smart-cast places, so value is the loaded
                            // list of place UI models.
                            val placesOnly = places.value

                            if (placesOnly.isNotEmpty()) {
                                // The current search query is passed to every row together with
                                // its place.
                                items(placesOnly) { place ->
                                    FindParkingPlaceItem(
                                        findParkingPlaceUIModel = place,
                                        searchTerm =
                                            findParkingScreenParams.searchPlacesQuery.value,
                                        onPlaceClicked =
                                            findParkingScreenParams.onPlaceClicked,
                                    )
                                }
                            } else {
                                item {
                                    EmptyPlacesContent(
                                        boxScope = boxScope,
                                    )
                                }
                            }
                        }
                        is AsyncState.Loading -> {
                            // Places loading has its own composable rather than sharing
                            // LoadingContent with zones.
                            item {
                                LoadingPlacesContent(
                                    boxScope = boxScope,
                                )
                            }
                        }
                        is AsyncState.Error, is AsyncState.Exception -> {
                            // Both failure kinds for places retry through onSearchPlacesRetry,
                            // never the zone retry.
                            item {
                                PlacesErrorContent(
                                    onSearchPlacesRetry = onSearchPlacesRetry

                                )
                            }
                        }
                        is AsyncState.Offline -> {
                            // Offline for places uses the same places retry callback as the error
                            // case.
                            item {
                                PlacesOfflineContent(
                                    onSearchPlacesRetry = onSearchPlacesRetry
                                )
                            }
                        }
                    }
                }

                else -> {}
            }
        }
    }
}
