/*
 * Shows a titled two-tab selector and, under it, either the current-sessions section or the
 * history section, chosen by the caller-owned selected tab index. The caller also owns the
 * snackbar host state and the sessions state, and every click and retry callback passes straight
 * through to the sections. The only state held here is the tab view's reported height, which is
 * subtracted with the system bar heights to size the current section.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexTabView
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.sections.SessionsCurrentSection
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.sections.SessionsHistorySection
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

/**
 * selectedTabState is shared: the tab view and the section switch below both use this one
 * MutableState.
 */
@Composable
fun SessionsScreen(
    selectedTabState: MutableState<Int>,
    snackbarHostState: SnackbarHostState,
    sessionsViewState: State<AsyncState<List<SessionInfoUIModel>>>,
    onHistoryInfoClicked: (SessionHistoryInfoUIModel) -> Unit,
    onHistoryReceiptClicked: (sessionReceiptId: String) -> Unit,
    onSessionInfoClicked: (SessionInfoUIModel) -> Unit,
    onDirectionsClicked: (SessionInfoUIModel) -> Unit,
    onSessionStopClicked: (SessionInfoUIModel) -> Unit,
    onFindParkingClicked: () -> Unit,
    onRetryCurrentSessions: () -> Unit,
    onAddPromotionClicked: (SessionInfoUIModel) -> Unit,
) {

    // The bar insets come in pixels and are turned into Dp through the current density, so all
    // three heights can be subtracted in the same unit.
    val screenHeightDp = LocalConfiguration.current.screenHeightDp.dp
    val statusBarHeight = with(LocalDensity.current) {
        WindowInsets.statusBars.getTop(this).toDp()
    }
    val navigationBarHeight = with(LocalDensity.current) {
        WindowInsets.navigationBars.getBottom(this).toDp()
    }
    // Holds the Dp value passed to onHeightChanged; starts at 0dp and triggers recomposition when it
    // changes.
    var tabHeight by remember { mutableStateOf(0.dp) }
    // Only the top status bar inset is applied as content padding; the navigation bar height is
    // not padded here but is taken off the height given to the current section.
    Scaffold(
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        contentWindowInsets = WindowInsets(top = statusBarHeight)
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The tab view gets the same MutableState that the when below reads, so any change to
            // its value switches which section is shown.
            DalroBexTabView(
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .padding(vertical = 16.dp),
                title = stringResource(R.string.sessions),
                tabs = listOf(
                    stringResource(R.string.current),
                    stringResource(R.string.history)
                ),
                tabIndex = selectedTabState,
                onHeightChanged = {
                    tabHeight = it
                }
            )
            Column {
                // An index other than 0 or 1 leaves the area under the tabs empty.
                when (selectedTabState.value) {
                    // Example: screen 800dp, tab 80dp, status bar 24dp, navigation bar 48dp gives
                    // 648dp. On the first composition tabHeight is still 0dp, so this value starts
                    // larger and shrinks once the tab view reports its height.
                    0 -> SessionsCurrentSection(
                        screenHeightDp - tabHeight - statusBarHeight - navigationBarHeight,
                        sessionsViewState,
                        onSessionInfoClicked,
                        onSessionStopClicked,
                        onDirectionsClicked,
                        onFindParkingClicked,
                        onRetryCurrentSessions,
                        onAddPromotionClicked
                    )

                    // The history section gets no sessions state from this screen, only its three
                    // callbacks, including the same find-parking callback as the current section.
                    1 -> SessionsHistorySection(
                        onHistoryInfoClicked,
                        onHistoryReceiptClicked,
                        onFindParkingClicked,
                    )
                }
            }
        }
    }
}

@DalroBexPreviews
@Composable
private fun SessionScreenPreview() {
    DalroBexTheme {

    }
}
