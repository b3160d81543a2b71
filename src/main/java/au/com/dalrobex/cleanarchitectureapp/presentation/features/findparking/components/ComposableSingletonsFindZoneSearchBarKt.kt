/*
 * Holds composable lambdas in mutable object fields; two render nothing, and the third shows
 * FindZoneSearchBar with a remembered empty query and callbacks that do nothing.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

object ComposableSingletonsFindZoneSearchBarKt {
  internal var lambda_1: @Composable () -> Unit = {
  }
  internal var lambda_2: @Composable () -> Unit = {
  }
  internal var lambda_3: @Composable () -> Unit = {
    val query = remember {
      mutableStateOf("")
    }
    FindZoneSearchBar(
      zoneNumber = query,
      onSearchZonesClicked = {},
      onSearchZonesValueChanged = {},
      onSearchZonesCleared = {},
      onSearchFocused = {}
    )
  }
}
