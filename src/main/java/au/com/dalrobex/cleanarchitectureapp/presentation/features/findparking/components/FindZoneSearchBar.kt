/*
 * Wraps the shared DalroBexSearchBar as a numeric zone-number search field, with the caller owning
 * the query state. Each keystroke first passes a length check and only then updates zoneNumber and
 * reaches onSearchZonesValueChanged. Search, focus and clear events are passed through unchanged.
 * The preview renders the bar with empty state and no-op callbacks.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.textfields.DalroBexSearchBar
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

/**
 * The caller must hold zoneNumber, for example with remember, so the typed text survives
 * recomposition; this function writes into that state but never creates it.
 */
@Composable
fun FindZoneSearchBar(
    modifier: Modifier = Modifier,
    zoneNumber: MutableState<String>,
    enabled: Boolean = true,
    onSearchZonesClicked: (query: String) -> Unit,
    onSearchZonesValueChanged: (query: String) -> Unit,
    onSearchFocused: () -> Unit,
    onSearchZonesCleared: () -> Unit,
) {
    DalroBexSearchBar(
        modifier = modifier,
        enabled = enabled,
        searchQuery = zoneNumber,
        onValueChanged = {
            // Zone numbers are limited to 8 characters
            if (it.length < 9) {
                // Text of up to 8 characters passes and 9 or more is dropped whole, so the state
                // keeps its previous text and no callback fires; pasting "123456789" leaves the
                // field as it was.
                zoneNumber.value = it
                // The state is written before the callback, so a listener that reads zoneNumber
                // sees the new text.
                onSearchZonesValueChanged(it)
            }
        },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Search
        ),
        leadingIcon = {
            Icon(imageVector = Icons.Default.Search, contentDescription = null)
        },
        onSearchClicked = onSearchZonesClicked,
        onSearchFocused = onSearchFocused,
        onSearchCleared = onSearchZonesCleared,
        placeholder = stringResource(R.string.enter_zone_number),
    )
}

/**
 * remember keeps the empty state object across recompositions of the preview.
 */
@DalroBexPreviews
@Composable
private fun FindZoneSearchBarPreview() {
    DalroBexTheme {
        FindZoneSearchBar(
            zoneNumber = remember { mutableStateOf("") },
            onSearchZonesClicked = {},
            onSearchZonesValueChanged = {},
            onSearchFocused = {},
            onSearchZonesCleared = {},
        )
    }
}
