/*
 * Draws the body of the find-parking bottom sheet. It switches on the async view state held in
 * FindParkingScreenParams and shows one of four things: a loading view, a no-location, offline or
 * error view with its own action, or a lazy list of search results. The retry lambdas re-run the
 * current zone or place search when a matching sheet and a non-empty query allow it. Otherwise
 * they fall back to a full reload through onLoadParkingZones(true). Every value is read from the
 * params object's .value holders, so the list sections, pagination footers and placeholders follow
 * whatever that object currently holds.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexGenericErrorView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexNoInternetView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexNoLocationFoundView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.loading.DalroBexLoadingView
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.FindParkingFiltersView
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingAsyncState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSearchResultsType
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSelectedBottomSheetType
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

/**
 * The caller's modifier is applied only to the loading view and to the results Column. The
 * no-location, offline and error boxes build their own fill-width modifiers and ignore it.
 */
@Composable
fun FindParkingBottomSheetContent(
    modifier: Modifier,
    findParkingScreenParams: FindParkingScreenParams,
) {
    // The lambda is remembered with findParkingScreenParams as its key, so it keeps the same
    // instance across recompositions until the params object changes. It reads the sheet type and
    // query only when it runs, not when it is created. The AREAS and ZONES no-results placeholders
    // use it.
    val onSearchZonesRetry: () -> Unit = remember(findParkingScreenParams) {
        {
            // Both conditions must hold. For example, with the SEARCH_ZONE_NUMBER sheet and a
            // query of "12", the zone search is re-run with "12". With any other sheet, or an
            // empty query, the else branch reloads instead.
            if (findParkingScreenParams.selectedBottomSheetState.value == FindParkingSelectedBottomSheetType.SEARCH_ZONE_NUMBER &&
                findParkingScreenParams.searchZonesQuery.value.isNotEmpty()
            ) {
                findParkingScreenParams.onSearchZonesValueChanged(
                    findParkingScreenParams.searchZonesQuery.value
                )
            } else {
                // The fallback passes true, the same argument every reload in this file passes to
                // onLoadParkingZones.
                findParkingScreenParams.onLoadParkingZones(true)
            }
        }
    }

    // This mirrors onSearchZonesRetry for places, with SEARCH_PLACES as the sheet and
    // searchPlacesQuery as the query. Only the PLACES no-results placeholder uses it.
    val onSearchPlacesRetry: () -> Unit = remember(findParkingScreenParams) {
        {
            if (findParkingScreenParams.selectedBottomSheetState.value == FindParkingSelectedBottomSheetType.SEARCH_PLACES &&
                findParkingScreenParams.searchPlacesQuery.value.isNotEmpty()
            ) {
                // The stored query is passed back through the value-changed callback, so the retry
                // goes down the same path as a user edit to the places query.
                findParkingScreenParams.onSearchPlacesValueChanged(
                    findParkingScreenParams.searchPlacesQuery.value
                )
            } else {
                // With another sheet open, or an empty places query, the retry falls back to the
                // same full reload as the zones retry.
                findParkingScreenParams.onLoadParkingZones(true)
            }
        }
    }

    // Surface sets onSurface as the content colour for everything drawn below it, whichever state
    // branch runs.
    Surface(
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        // Loading, NoLocation, Offline and Error each get their own branch. Any other value of
        // viewState falls into the else branch and shows the results list.
        when (findParkingScreenParams.viewState.value) {
            FindParkingAsyncState.Loading -> {
                DalroBexLoadingView(
                    modifier = modifier
                )
            }

            FindParkingAsyncState.NoLocation -> {
                // Through Modifier.align(Alignment.Center), the child centres itself inside this
                // box, which overrides the box's TopStart default for that child.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The settings action is forwarded unchanged from the params object. This view
                    // offers no retry.
                    DalroBexNoLocationFoundView(
                        modifier = Modifier.align(Alignment.Center),
                        goToSettings = findParkingScreenParams.onGoToSettings
                    )
                }
            }

            FindParkingAsyncState.Offline -> {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // If neither places nor zones are loaded, a full reload runs. If zones are
                    // loaded, the zone search is re-run with the current query, even when that
                    // query is empty. If only places are loaded, the places search is re-run with
                    // the current query.
                    val onRetry: () -> Unit = remember(findParkingScreenParams) {
                        {
                            // when no places have been loaded, refresh from server
                            if (!findParkingScreenParams.containsLoadedPlaces() &&
                                !findParkingScreenParams.containsLoadedZones()
                            ) {
                                findParkingScreenParams.onLoadParkingZones.invoke(true)
                            } else if (findParkingScreenParams.containsLoadedZones()) {
                                // When both places and zones are loaded, this zones branch runs
                                // first, so the places search is re-run only when no zones are
                                // loaded.
                                findParkingScreenParams.onSearchZonesValueChanged(
                                    findParkingScreenParams.searchZonesQuery.value
                                )
                            } else {
                                findParkingScreenParams.onSearchPlacesValueChanged(
                                    findParkingScreenParams.searchPlacesQuery.value
                                )
                            }
                        }
                    }

                    // The view receives the remembered onRetry, keyed on the params object like
                    // the retries above.
                    DalroBexNoInternetView(
                        modifier = Modifier.align(Alignment.Center),
                        onRetry = onRetry
                    )
                }
            }

            FindParkingAsyncState.Error -> {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Unlike the other retries, this one never looks at queries or at what is
                    // loaded. It always asks for a full reload.
                    val onRetry: () -> Unit = remember(findParkingScreenParams) {
                        {
                            // refresh all to clear any Errors
                            findParkingScreenParams.onLoadParkingZones.invoke(true)
                        }
                    }
                    DalroBexGenericErrorView(
                        modifier = Modifier.align(Alignment.Center),
                        onRetry = onRetry
                    )
                }
            }

            else -> {
                // The results list and the optional filters are stacked from the top, and the
                // caller's modifier is applied here.
                Column(
                    modifier = modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Filters appear only when the results type is ZONES and the sheet type is
                    // SEARCH_PLACES. Any other combination shows the list without filters.
                    if (findParkingScreenParams.findParkingSearchResultsType.value ==
                        FindParkingSearchResultsType.ZONES &&
                        findParkingScreenParams.selectedBottomSheetState.value == FindParkingSelectedBottomSheetType.SEARCH_PLACES
                    ) {
                        FindParkingFiltersView(
                            findParkingScreenParams = findParkingScreenParams,
                        )
                    }

                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // rememberLazyListState keeps the scroll position across recompositions of
                        // this branch.
                        val state: LazyListState = rememberLazyListState()
                        // The builder is re-created when the params object, the enclosing BoxScope
                        // or either retry lambda changes. It reads each .value when LazyColumn
                        // runs it, not when it is remembered.
                        val lazyListContent: LazyListScope.() -> Unit = remember(
                            findParkingScreenParams,
                            this,
                            onSearchZonesRetry,
                            onSearchPlacesRetry
                        ) {
                            {
                                //region AREAS
                                if (findParkingScreenParams.findParkingSearchResultsType.value ==
                                    FindParkingSearchResultsType.AREAS
                                ) {
                                    // The AREAS section is shown only when the results type is
                                    // AREAS. It then emits either one row per area plus a footer
                                    // item, or a single placeholder item.
                                    if (findParkingScreenParams.searchAreas.value.isNotEmpty()) {
                                        // The item count is fixed from the list size at build
                                        // time, and each row looks up its area by index in the
                                        // same list.
                                        items(count = findParkingScreenParams.searchAreas.value.size) { index ->
                                            val area = findParkingScreenParams.searchAreas.value[index]
                                            // Each area row receives its index along with the tap
                                            // callback, keyboard controller and activity context
                                            // taken from the params object.
                                            FindParkingAreasRow(
                                                currentIndex = index,
                                                parkingAreaSearchResult = area,
                                                onAreaClicked = findParkingScreenParams.onAreaTapped,
                                                findKeyboardController = findParkingScreenParams.findKeyboardController,
                                                activityContext = findParkingScreenParams.activityContext,
                                            )
                                        }

                                        // This footer item is always emitted after the rows, but
                                        // it draws the pagination view only when more pages exist.
                                        // It reads the same fetchZonesHasMorePages and
                                        // fetchZonesIsLoadingMore values as the places and zones
                                        // sections.
                                        item {
                                            if (findParkingScreenParams.fetchZonesHasMorePages.value) {
                                                DalroBexPaginationView(
                                                    isPaginating = findParkingScreenParams.fetchZonesIsLoadingMore.value,
                                                    findKeyboardController = findParkingScreenParams.findKeyboardController,
                                                    activityContext = findParkingScreenParams.activityContext,
                                                )
                                            }
                                        }
                                    } else {
                                        // With no areas, one placeholder item is emitted. The
                                        // query's length decides which placeholder it holds.
                                        item {
                                            // A query needs more than two characters to count as a
                                            // search here. For example, "ab" shows the get-started
                                            // view, while "abc" with no results shows the
                                            // no-results view. Its retry is onSearchZonesRetry.
                                            if (findParkingScreenParams.searchAreasQuery.value.length > 2) {
                                                DalroBexNoResultsView(
                                                    modifier = Modifier.padding(vertical = 40.dp),
                                                    onRetry = onSearchZonesRetry,
                                                )
                                            } else {
                                                // The get-started view is shown for short or empty
                                                // area queries, with the same 40dp vertical padding
                                                // as the no-results view.
                                                DalroBexGetStartedView(
                                                    modifier = Modifier.padding(vertical = 40.dp),
                                                )
                                            }
                                        }
                                    }
                                }
                                //endregion AREAS

                                //region PLACES
                                if (findParkingScreenParams.findParkingSearchResultsType.value ==
                                    FindParkingSearchResultsType.ZONES
                                ) {
                                    // The PLACES section shares the ZONES results type with the
                                    // ZONES section below it. When that type is active, both
                                    // sections are added to the same list, places first, and each
                                    // has its own footer or placeholder.
                                    if (findParkingScreenParams.searchPlaces.value.isNotEmpty()) {
                                        items(count = findParkingScreenParams.searchPlaces.value.size) { index ->
                                            val currentItem =
                                                findParkingScreenParams.searchPlaces.value[index]

                                            // Place rows get both a zone tap callback and a zone
                                            // number tap callback, where area rows get a single
                                            // tap callback.
                                            FindParkingPlacesRow(
                                                currentIndex = index,
                                                parkingZoneSearchResult = currentItem,
                                                onZoneClicked = findParkingScreenParams.onZoneTapped,
                                                onZoneNumberClicked = findParkingScreenParams.onZoneNumberTapped,
                                                findKeyboardController = findParkingScreenParams.findKeyboardController,
                                                activityContext = findParkingScreenParams.activityContext,
                                            )
                                        }

                                        // This is the same conditional footer as the other
                                        // sections, gated on fetchZonesHasMorePages.
                                        item {
                                            if (findParkingScreenParams.fetchZonesHasMorePages.value) {
                                                DalroBexPaginationView(
                                                    isPaginating = findParkingScreenParams.fetchZonesIsLoadingMore.value,
                                                    findKeyboardController = findParkingScreenParams.findKeyboardController,
                                                    activityContext = findParkingScreenParams.activityContext,
                                                )
                                            }
                                        }
                                    } else {
                                        // none found
                                        item {
                                            // This uses the same more-than-two-characters rule as
                                            // AREAS, but it checks searchPlacesQuery and retries
                                            // with onSearchPlacesRetry.
                                            if (findParkingScreenParams.searchPlacesQuery.value.length > 2) {
                                                DalroBexNoResultsView(
                                                    modifier = Modifier.padding(vertical = 40.dp),
                                                    onRetry = onSearchPlacesRetry,
                                                )
                                            } else {
                                                DalroBexGetStartedView(
                                                    modifier = Modifier.padding(vertical = 40.dp),
                                                )
                                            }
                                        }
                                    }
                                }
                                //endregion PLACES

                                //region ZONES
                                if (findParkingScreenParams.findParkingSearchResultsType.value ==
                                    FindParkingSearchResultsType.ZONES
                                ) {
                                    // The ZONES section comes after PLACES in the list, under the
                                    // same ZONES results type check.
                                    if (findParkingScreenParams.searchZones.value.isNotEmpty()) {

                                        items(count = findParkingScreenParams.searchZones.value.size) { index ->
                                            val currentItem =
                                                findParkingScreenParams.searchZones.value[index]

                                            // Zone rows get no tap callback. They receive only
                                            // their index, the zone, the keyboard controller and
                                            // the activity context.
                                            FindParkingZoneRow(
                                                currentIndex = index,
                                                parkingZone = currentItem,
                                                findKeyboardController = findParkingScreenParams.findKeyboardController,
                                                activityContext = findParkingScreenParams.activityContext,
                                            )
                                        }

                                        // The footer rule matches the other sections: the item is
                                        // always present, and it has content only when more pages
                                        // exist.
                                        item {
                                            if (findParkingScreenParams.fetchZonesHasMorePages.value) {
                                                DalroBexPaginationView(
                                                    isPaginating = findParkingScreenParams.fetchZonesIsLoadingMore.value,
                                                    findKeyboardController = findParkingScreenParams.findKeyboardController,
                                                    activityContext = findParkingScreenParams.activityContext,
                                                )
                                            }
                                        }
                                    } else {
                                        // none found
                                        item {
                                            // This threshold differs from the other sections: any
                                            // non-empty zone query counts. For example, "1" with
                                            // no zones shows the no-results view, while an empty
                                            // query shows the get-started view.
                                            if (findParkingScreenParams.searchZonesQuery.value.isNotEmpty()) {
                                                DalroBexNoResultsView(
                                                    modifier = Modifier.padding(vertical = 40.dp),
                                                    onRetry = onSearchZonesRetry,
                                                )
                                            } else {
                                                DalroBexGetStartedView(
                                                    modifier = Modifier.padding(vertical = 40.dp),
                                                )
                                            }
                                        }
                                    }
                                }
                                //endregion ZONES

                                item {
                                    // This final item is added whatever the results type, so the
                                    // list always ends with a spacer whose height is
                                    // currentBottomSheetOffset.
                                    Spacer(
                                        modifier = Modifier.height(
                                            findParkingScreenParams.currentBottomSheetOffset
                                        )
                                    )
                                }
                            }
                        }

                        // The list gets the remembered scroll state and the remembered builder.
                        // Both survive recompositions until their keys change.
                        LazyColumn(
                            state = state,
                            content = lazyListContent,
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun FindParkingBottomSheetContentPreview() {
    DalroBexTheme {
    }
}
