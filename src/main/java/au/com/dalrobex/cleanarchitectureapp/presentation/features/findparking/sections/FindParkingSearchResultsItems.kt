package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexGenericErrorView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexNoInternetView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.loading.DalroBexLoadingView
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.FindParkingFiltersView
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.NoParkingFoundView
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSearchResultsType
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSelectedBottomSheetType

// Rows of the search results list built by FindParkingSearchResultsLazyContent. boxScope is the
// Box that holds the list; its centre alignment has no effect inside a list row, so the state rows
// also span the row width, which centres their content in the sheet.

/**
 * Filter pills, shown only for zone results while the sheet is in places search. Any other
 * combination leaves the header empty.
 */
@Composable
internal fun HeaderContent(findParkingScreenParams: FindParkingScreenParams) {
    if (findParkingScreenParams.findParkingSearchResultsType.value == FindParkingSearchResultsType.ZONES &&
        findParkingScreenParams.selectedBottomSheetState.value == FindParkingSelectedBottomSheetType.SEARCH_PLACES
    ) {
        FindParkingFiltersView(findParkingScreenParams = findParkingScreenParams)
    }
}

/**
 * "No parking found nearby" with its message, for a zone search that returned nothing.
 */
@Composable
internal fun EmptyZonesContent(boxScope: BoxScope) {
    with(boxScope) {
        NoParkingFoundView(modifier = Modifier.align(Alignment.Center).fillMaxWidth())
    }
}

/**
 * Spinner with 40dp above and below while zones load.
 */
@Composable
internal fun LoadingContent(boxScope: BoxScope) {
    with(boxScope) {
        DalroBexLoadingView(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(vertical = 40.dp),
        )
    }
}

/**
 * Generic error with a retry button that runs [onSearchZonesRetry].
 */
@Composable
internal fun ErrorContent(onSearchZonesRetry: () -> Unit) {
    DalroBexGenericErrorView(
        modifier = Modifier.fillMaxWidth(),
        onButtonClicked = onSearchZonesRetry,
    )
}

/**
 * No-connection message with a retry button that runs [onSearchZonesRetry].
 */
@Composable
internal fun OfflineContent(onSearchZonesRetry: () -> Unit) {
    DalroBexNoInternetView(
        modifier = Modifier.fillMaxWidth(),
        onRetry = onSearchZonesRetry,
    )
}

/**
 * A places search that returned nothing shows the same "no parking found" view as zones.
 */
@Composable
internal fun EmptyPlacesContent(boxScope: BoxScope) {
    EmptyZonesContent(boxScope = boxScope)
}

@Composable
internal fun LoadingPlacesContent(boxScope: BoxScope) {
    LoadingContent(boxScope = boxScope)
}

/**
 * Same view as the zone error; retry runs [onSearchPlacesRetry].
 */
@Composable
internal fun PlacesErrorContent(onSearchPlacesRetry: () -> Unit) {
    ErrorContent(onSearchZonesRetry = onSearchPlacesRetry)
}

/**
 * Same view as the zone offline row; retry runs [onSearchPlacesRetry].
 */
@Composable
internal fun PlacesOfflineContent(onSearchPlacesRetry: () -> Unit) {
    OfflineContent(onSearchZonesRetry = onSearchPlacesRetry)
}
