/*
 * Shows the current parking sessions section by branching on an async load state held in a Compose
 * State. Loading, failure and offline states each get a full-size scrollable placeholder, and the
 * two failure kinds share the retry callback. A successful load hands the session list and the
 * per-session action callbacks to SessionsCurrentSectionSuccess.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.sections

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexGenericErrorView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexNoInternetView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.loading.DalroBexLoadingView
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel

@Composable
fun SessionsCurrentSection(
    peekHeight: Dp,
    sessionsViewState: State<AsyncState<List<SessionInfoUIModel>>>,
    onSessionInfoClicked: (session: SessionInfoUIModel) -> Unit,
    onSessionStopClicked: (session: SessionInfoUIModel) -> Unit,
    onDirectionsClicked: (session: SessionInfoUIModel) -> Unit,
    onFindParkingClicked: () -> Unit,
    onRetryCurrentSessions: () -> Unit,
    onAddPromotionClicked: (session: SessionInfoUIModel) -> Unit
) {
    // Only the loading, error and offline views use this modifier; the scroll state is remembered,
    // so its position survives recomposition.
    val scrollableModifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())

    // Reading value here makes the section recompose whenever the state changes. Error and
    // Exception both show the generic error view. An empty success list still goes to the success
    // view, and any other state draws nothing.
    when (val sessionsState = sessionsViewState.value) {
        is AsyncState.Loading -> DalroBexLoadingView(scrollableModifier)
        is AsyncState.Error, is AsyncState.Exception -> DalroBexGenericErrorView(
            modifier = scrollableModifier,
            onButtonClicked = onRetryCurrentSessions
        )
        is AsyncState.Offline -> DalroBexNoInternetView(
            modifier = scrollableModifier,
            onRetry = onRetryCurrentSessions
        )
        is AsyncState.Success -> SessionsCurrentSectionSuccess(
            peekHeight = peekHeight,
            sessions = sessionsState.value,
            onInfoClicked = onSessionInfoClicked,
            onStopClicked = onSessionStopClicked,
            onDirectionsClicked = onDirectionsClicked,
            onFindParkingClicked = onFindParkingClicked,
            onAddPromotionClicked = onAddPromotionClicked
        )
        else -> {}
    }
}
