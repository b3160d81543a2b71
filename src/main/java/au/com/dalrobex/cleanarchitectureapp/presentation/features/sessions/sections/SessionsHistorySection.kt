/*
 * Shows the paged parking-session history as a lazy list, with the main rows chosen by the Paging
 * refresh state and one optional footer row chosen by the append state. The view model's paged
 * flow is collected here, and the error views call back into the same paging items to refresh or
 * retry. Card clicks and the empty-state button are passed on to the caller's lambdas, so
 * navigation is left to the caller.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.sections

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.model.NoInternetException
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexGenericErrorView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexNoInternetView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexPaginationErrorView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.loading.DalroBexLoadingView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.loading.DalroBexPaginationLoadingView
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components.SessionHistoryCard
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun SessionsHistorySection(
    onHistoryInfoClicked: (SessionHistoryInfoUIModel) -> Unit,
    onHistoryReceiptClicked: (String) -> Unit,
    onFindParkingClicked: () -> Unit
) {
    // hiltViewModel() returns the instance held by the current ViewModelStoreOwner, so other
    // composables under the same owner see the same sessionHistory flow.
    val viewModel: SessionsScreenViewModel = hiltViewModel()
    // collectAsLazyPagingItems keeps collecting across recompositions, and its loadState drives
    // both when blocks below.
    val sessionHistoryItems = viewModel.sessionHistory.collectAsLazyPagingItems()
    val state = rememberLazyListState()
    LazyColumn(
        modifier = Modifier.padding(horizontal = 16.dp),
        state = state,
    ) {
        // Exactly one branch runs per composition, so the body is either an error row, a loading
        // row, the session rows or the empty-state row.
        when (val refreshState = sessionHistoryItems.loadState.refresh) {
            is LoadState.Error -> {
                item {
                    val error = refreshState.error
                    if (error is NoInternetException) {
                        DalroBexNoInternetView {
                            // refresh() reloads from the first page, because nothing usable was
                            // loaded when refresh itself failed.
                            sessionHistoryItems.refresh()
                        }
                    } else {
                        DalroBexGenericErrorView {
                            sessionHistoryItems.refresh()
                        }
                    }
                }
            }

            is LoadState.Loading -> {
                item { DalroBexLoadingView(Modifier.fillMaxSize()) }
            }

            is LoadState.NotLoading -> {
                // NotLoading with zero items means the first load finished with no sessions, which
                // is shown as the empty state rather than as a blank list.
                if (sessionHistoryItems.itemCount > 0) {
                    // Reading sessionHistoryItems[index] also tells Paging which item is on
                    // screen, which is how later pages get requested; null placeholders render
                    // nothing.
                    items(sessionHistoryItems.itemCount) { index ->
                        sessionHistoryItems[index]?.let { session ->
                            SessionHistoryCard(
                                session,
                                onHistoryInfoClicked,
                                onHistoryReceiptClicked
                            )
                            // The spacer sits inside the let, so gaps appear only under real
                            // cards.
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                    }
                } else {
                    item {
                        DalroBexGenericErrorView(
                            modifier = Modifier.fillMaxSize(),
                            topIcon = Icons.Outlined.Timer,
                            heading = stringResource(R.string.no_past_sessions),
                            message = stringResource(R.string.no_past_sessions_message),
                            buttonIcon = Icons.Outlined.Search,
                            buttonLabel = stringResource(R.string.find_parking),
                            onButtonClicked = { onFindParkingClicked() }
                        )
                    }
                }
            }
        }
        // The append state only adds a footer after the rows above; when it is NotLoading, no
        // footer is added.
        when (val appendState = sessionHistoryItems.loadState.append) {
            is LoadState.Error -> {
                item {
                    val error = appendState.error
                    if (error is NoInternetException) {
                        DalroBexNoInternetView {
                            // retry() repeats only the failed page load, so items already shown
                            // are kept, unlike refresh() above.
                            sessionHistoryItems.retry()
                        }
                    } else {
                        DalroBexPaginationErrorView(
                            stringResource(R.string.error_loading_session_history)
                        ) {
                            sessionHistoryItems.retry()
                        }
                    }
                }
            }

            is LoadState.Loading -> {
                // Shown while the next page loads, below the cards already listed.
                item { DalroBexPaginationLoadingView() }
            }

            is LoadState.NotLoading -> {

            }
        }
    }
}

/**
 * Preview with no-op callbacks, because the section needs one lambda for each click target.
 */
@DalroBexPreviews
@Composable
private fun SessionsHistorySectionPreview() {
    DalroBexTheme {
        SessionsHistorySection(
            {},
            {},
            {}
        )
    }
}
