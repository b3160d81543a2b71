/*
 * Draws a horizontally scrolling row of filter pills for the find-parking screen, driven entirely
 * by one FindParkingScreenParams. The date/time pill and the include pill pass their clicks to
 * callbacks in the params, which open a picker dialog or a bottom sheet. The three dropdown pills
 * show the params' selected filters and call onFilterTriggered after a pick. Scroll position lives
 * in the params' filterScrollState, so the caller owns it.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.menus.DalroBexDropDownPillMenu
import au.com.dalrobex.cleanarchitectureapp.presentation.components.pills.DalroBexPill
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingConstants
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getSeparatorDefault

@Composable
fun FindParkingFiltersView(findParkingScreenParams: FindParkingScreenParams) {
    // The three item lists are rebuilt from this Context on each recomposition, since nothing here
    // remembers them.
    val context = LocalContext.current
    val minStayFilterItems = FindParkingConstants.getMinStayFilterItems(context)
    val costFilterItems = FindParkingConstants.getCostFilterItems(context)
    val availabilityFilterItems = FindParkingConstants.getAvailabilityFilterItems(context)
    // Pills get 16dp padding at both row ends, 8dp below and 16dp gaps between them.
    LazyRow(
        state = findParkingScreenParams.filterScrollState,
        contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Absolute.spacedBy(16.dp)
    ) {
        item {
            // Reading the state's value here makes this pill recompose whenever the chosen
            // date/time text changes.
            val text = findParkingScreenParams.selectedDateTimeFilterString.value
            // The "now" pill is shown muted; any other chosen date/time is highlighted
            DalroBexPill(
                text,
                contentColor = if (text == stringResource(R.string.now)) {
                    MaterialTheme.colorScheme.onBackground
                } else {
                    MaterialTheme.colorScheme.onPrimary
                },
                color = if (text == stringResource(R.string.now)) {
                    getSeparatorDefault(MaterialTheme.colorScheme).copy(alpha = 0.4f)
                } else {
                    MaterialTheme.colorScheme.primary
                },
                onClick = findParkingScreenParams.showDateTimePickerDialog
            )
        }
        item {
            DalroBexDropDownPillMenu(
                selectedItem = findParkingScreenParams.selectedMinStayFilter,
                items = minStayFilterItems,
                onItemSelected = { findParkingScreenParams.onFilterTriggered() }
            )
        }
        item {
            DalroBexDropDownPillMenu(
                selectedItem = findParkingScreenParams.selectedCostFilter,
                items = costFilterItems,
                onItemSelected = { findParkingScreenParams.onFilterTriggered() }
            )
        }
        item {
            DalroBexDropDownPillMenu(
                selectedItem = findParkingScreenParams.selectedAvailabilityFilter,
                items = availabilityFilterItems,
                onItemSelected = { findParkingScreenParams.onFilterTriggered() }
            )
        }
        item {
            // Without a contentColor argument, this pill keeps DalroBexPill's default text colour,
            // while its background uses the same muted colour as the now pill.
            DalroBexPill(
                label = stringResource(R.string.incldue),
                color = getSeparatorDefault(MaterialTheme.colorScheme).copy(alpha = 0.4f),
                onClick = findParkingScreenParams.showIncludeFilterBottomSheet
            )
        }
    }
}

@DalroBexPreviews
@Composable
private fun FindParkingFiltersViewPreview() {
    DalroBexTheme {
        // The preview renders with the MOCK params, so no live screen state is needed.
        FindParkingFiltersView(FindParkingScreenParams.MOCK)
    }
}
