/*
 * Draws a single-line outlined search field whose text is held in a MutableState owned by the
 * caller. Typed edits go out only through onValueChanged, so the caller must write them back into
 * searchQuery. Two effects run next to the field: one turns a true focusSearchPlaces flag into
 * keyboard focus, and the other reports taps as focus events. The search key hides the keyboard
 * and sends the current query to onSearchClicked. The clear button empties the state directly and
 * calls onSearchCleared.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.textfields

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.KeyboardUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getLabelSecondary
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getSeparatorDefault

/**
 * The default focusSearchPlaces is a new false state that no other code holds, so a caller must
 * pass its own shared state to request focus from outside.
 */
@Composable
 fun DalroBexSearchBar(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    searchQuery: MutableState<String>,
    leadingIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Search, contentDescription = "") },
    placeholder: String = stringResource(id = R.string.search),
    keyboardOptions: KeyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
    onValueChanged: (String) -> Unit,
    onSearchClicked: (String) -> Unit,
    onSearchFocused: () -> Unit = {},
    onSearchCleared: () -> Unit = {},
    focusSearchPlaces: MutableState<Boolean> = mutableStateOf(false)
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    // Remembered so the same requester stays attached to the field's modifier across
    // recompositions.
    val focusRequester = remember { FocusRequester() }

    // Focus the field on request, then reset the request flag
    LaunchedEffect(focusSearchPlaces.value) {
        if (focusSearchPlaces.value) {
            focusRequester.requestFocus()
            onSearchFocused.invoke()
            // LaunchedEffect restarts only when its key changes, so resetting the flag to false
            // lets a later true trigger focus again.
            focusSearchPlaces.value = false
        }
    }

    // with(KeyboardUtils) brings its clearFocusOnKeyboardDismiss extension into scope for this
    // chain.
    val pSearchBarModifier = with(KeyboardUtils) {
        modifier
            .focusRequester(focusRequester)
            .clearFocusOnKeyboardDismiss()
    }
    // 4.dp * 8 gives a 32.dp corner radius.
    val pSearchBarShape = RoundedCornerShape(4.dp * 8)
    val pSearchBarValue = searchQuery.value
    // searchQuery.value is read when the action fires, so the latest text is sent rather than the
    // text from composition time.
    val pSearchBarKeyboardActions = KeyboardActions(onSearch = {
        keyboardController?.hide()
        onSearchClicked(searchQuery.value)
    })
    val pSearchBarColors = OutlinedTextFieldDefaults.colors(
        unfocusedBorderColor = MaterialTheme.colorScheme.getSeparatorDefault()
    )

    // The field and the collector below share this remembered source, and the constant key keeps
    // the collector running once for the composable's lifetime.
    val interactionSource = remember { MutableInteractionSource() }

    // A tap on the field counts as focusing the search
    LaunchedEffect(interactionSource) {
        interactionSource.interactions.collect {
            when (it) {
                is PressInteraction.Release -> {
                    onSearchFocused.invoke()
                }
            }
        }
    }

    OutlinedTextField(
        value = pSearchBarValue,
        onValueChange = onValueChanged,
        modifier = pSearchBarModifier,
        enabled = enabled,
        trailingIcon = {
            if (searchQuery.value.isNotEmpty()) {
                // Shown only while the query is non-empty. It bypasses onValueChanged, so
                // onSearchCleared is the caller's only notice of the clear.
                IconButton(onClick = {
                    searchQuery.value = ""
                    onSearchCleared.invoke()
                }) {
                    Icon(imageVector = Icons.Default.Close, contentDescription = "")
                }
            }
        },
        leadingIcon = leadingIcon,
        placeholder = {
            Text(
                text = placeholder,
                color = MaterialTheme.colorScheme.getLabelSecondary(),
                style = MaterialTheme.typography.labelLarge
            )
        },
        keyboardActions = pSearchBarKeyboardActions,
        keyboardOptions = keyboardOptions,
        singleLine = true,
        shape = pSearchBarShape,
        colors = pSearchBarColors,
        interactionSource = interactionSource
    )
}

@DalroBexPreviews
@Composable
private fun FindZoneSearchBar() {
    // The preview seeds the query with fixed text and no-op callbacks, so it shows the clear
    // button but typing has no effect.
    DalroBexTheme() {
        DalroBexSearchBar(
            searchQuery = remember { mutableStateOf("Search") },
            onValueChanged = {}, onSearchClicked = {})
    }
}
