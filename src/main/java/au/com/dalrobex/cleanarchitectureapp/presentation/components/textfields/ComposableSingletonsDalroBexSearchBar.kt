/*
 * Holds three composable lambdas as fields of one object, so each is built once when the object is
 * first used. Two are icons whose accessibility descriptions come from string resources. The third
 * is a sample search bar that keeps its own query.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.textfields

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import au.com.dalrobex.R

internal object ComposableSingletonsDalroBexSearchBar {

	// Search icon
	internal val `lambda-1`: @Composable () -> Unit =
		@Composable {
			Icon(
				imageVector = Icons.Default.Search,
				contentDescription = stringResource(R.string.search)
			)
		}

	// Clear icon
	internal val `lambda-2`: @Composable () -> Unit =
		@Composable {
			Icon(
				imageVector = Icons.Default.Clear,
				contentDescription = stringResource(R.string.clear)
			)
		}

	// Search bar backed by a local query state, other callbacks do nothing
	internal val `lambda-3`: @Composable () -> Unit =
		@Composable {
			// remember keeps the typed query across recompositions; without it each recomposition
			// would reset the field to empty.
			val query = remember { mutableStateOf("") }
			DalroBexSearchBar(
				searchQuery = query,
				onValueChanged = {
					query.value = it
				},
				onSearchClicked = {},
				onSearchCleared = {}
			)
		}
}
