/*
 * Decides where the zone info screen gets its state and passes that state to ZoneInfoScaffold.
 * When a ready zoneInfo is given, the screen shows Success directly and offers no retry. Otherwise
 * a Hilt view model loads the zone by name, and its state flow drives the scaffold. In that case
 * the retry action reloads the same name.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability
import au.com.dalrobex.cleanarchitectureapp.domain.model.ZoneInfo
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.sections.ZoneInfoScaffold

/**
 * Stateful entry point for the Zone Info screen.
 */
@Composable
fun ZoneInfo(
    onClose: () -> Unit,
    zoneName: String,
    zoneInfo: ZoneInfo? = null,
    availability: Availability? = null,
) {
    val uiState: ZoneInfoUiState
    val retry: (() -> Unit)?
    if (zoneInfo != null) {
        uiState = ZoneInfoUiState.Success(zoneInfo)
        retry = null
    } else {
        val vm = hiltViewModel<ZoneInfoViewModel>()
        // Keyed on zoneName, so the load runs again only when the name changes, not on every
        // recomposition.
        LaunchedEffect(zoneName) { vm.loadZone(zoneName) }
        uiState = vm.zoneInfoUiState.collectAsStateWithLifecycle().value
        retry = { vm.loadZone(zoneName) }
    }

    ZoneInfoScaffold(
        zoneName = zoneName,
        onClose = onClose,
        zoneInfoUiState = uiState,
        onGenericErrorButtonClicked = retry,
        availability = availability,
    )
}
