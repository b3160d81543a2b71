package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.ZoneInfoUiState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.components.ZoneInfoTopBar
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundPrimaryElevated

/**
 * Scaffold composable for the Zone Info screen.
 *
 * Renders the overall screen layout including:
 *  - A [ZoneInfoTopBar] showing the zone name
 *  - A vertically scrollable column that delegates content rendering to
 *    [ZoneInfoContent], passing the current [ZoneInfoUiState].
 *
 * This composable contains no business logic - it is a pure UI composable
 * that reflects the state provided by the caller.
 *
 * The top bar receives whether parking can be set up, which is only true once
 * the zone data has loaded successfully and reports it.
 *
 * @param zoneName              The display name of the zone, shown in the top bar.
 * @param onClose               Callback forwarded to the top bar.
 * @param zoneInfoUiState       The current UI state.
 * @param onGenericErrorButtonClicked Callback forwarded to [ZoneInfoContent] for the
 *                                    action on the generic error screen.
 * @param availability          Availability forwarded to [ZoneInfoContent].
 */
@Composable
fun ZoneInfoScaffold(
    zoneName: String,
    onClose: () -> Unit,
    zoneInfoUiState: ZoneInfoUiState,
    onGenericErrorButtonClicked: (() -> Unit)? = null,
    availability: Availability? = null
) {
    // Parking can only be set up once the zone info has loaded successfully.
    val canSetUpParking: Boolean =
        if (zoneInfoUiState is ZoneInfoUiState.Success) {
            // The `is` check smart-casts the state, so zoneInfo can be read without a cast.
            zoneInfoUiState.zoneInfo.canSetUpParking
        } else {
            // Every non-Success state, such as loading or an error, reports false to the top bar.
            false
        }

    // Zero content insets mean innerPadding carries only the top bar's height, not system bar
    // insets. The padding is applied before background and scroll, so the background and scrolling
    // area sit inside the bar and the 8 dp margins. The background repeats the container color, so
    // no band shows.
    Scaffold(
        modifier = Modifier,
        topBar = {
            ZoneInfoTopBar(
                zoneName,
                onClose,
                canSetUpParking
            )
        },
        containerColor = MaterialTheme.colorScheme.backgroundPrimaryElevated,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(horizontal = 8.dp)
                .background(color = MaterialTheme.colorScheme.backgroundPrimaryElevated)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(
                DalroBexDimensions.defaultPadding, Alignment.Top
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The spacing and centring of this Column apply to whatever ZoneInfoContent emits
            // directly. The error callback and availability are forwarded even when they are null.
            ZoneInfoContent(
                zoneInfoUiState,
                onGenericErrorButtonClicked,
                availability
            )
        }
    }
}
