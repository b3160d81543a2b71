/*
 * Pages session history from SessionsUseCase into UI models for the Paging library. getPager
 * builds a Pager whose factory creates a new source over the same use case each time Paging
 * invalidates. load turns the use case's AsyncState result for one page number into a Paging page
 * or error. getRefreshKey picks the page to reload near the current scroll position. Page keys are
 * integers starting at FIRST_PAGE_NUMBER.
 */
package au.com.dalrobex.cleanarchitectureapp.data.pagingsources

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import au.com.dalrobex.PTApplication
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.NoInternetException
import au.com.dalrobex.cleanarchitectureapp.domain.usecase.SessionsUseCase
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel

class SessionHistoryPagingSource(
    private val sessionsUseCase: SessionsUseCase,
) : PagingSource<Int, SessionHistoryInfoUIModel>() {
    companion object {
        // The first page index
        const val FIRST_PAGE_NUMBER = 1

        /**
         * Create a new Pager for session history items.
         *
         * @param sessionsUseCase Use-case to fetch session history pages.
         */
        fun getPager(
            sessionsUseCase: SessionsUseCase,
        ) = Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = {
                SessionHistoryPagingSource(sessionsUseCase = sessionsUseCase)
            },
        )
    }

    // Provide a refresh key so Paging can estimate where to restart when refreshing
    override fun getRefreshKey(state: PagingState<Int, SessionHistoryInfoUIModel>): Int {
        // Use the page closest to the anchor position; with no anchor, restart from page 1.
        val anchorPosition = state.anchorPosition ?: return FIRST_PAGE_NUMBER
        val anchorPage = state.closestPageToPosition(anchorPosition)
        // prevKey plus one or nextKey minus one both give the anchor page's own number, for
        // example nextKey 4 gives page 3; a page with neither key, or no such page, falls back to
        // page 1.
        return anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1) ?: FIRST_PAGE_NUMBER
    }

    override suspend fun load(
        params: LoadParams<Int>,
    ): LoadResult<Int, SessionHistoryInfoUIModel> =
        try {
            // A null key means the initial load, which starts at the first page.
            val pageNumber = params.key ?: FIRST_PAGE_NUMBER
            when (
                val pageResponse =
                    sessionsUseCase.getParkingTransactions(
                        pageNumber,
                    )
            ) {
                is AsyncState.Offline -> {
                    // Offline results use a distinct NoInternetException instead of the generic
                    // error below.
                    LoadResult.Error(NoInternetException())
                }

                is AsyncState.Success -> {
                    val getParkingTxnsResponse = pageResponse.value
                    // The with block puts the companion in scope so its member extension toUIModel
                    // can map the transactions.
                    val uiList =
                        with(SessionHistoryInfoUIModel) { getParkingTxnsResponse.parkingTransactions.toUIModel() }
                    // Paging stops when the page is empty or the response marks the last page; for
                    // example, a non-empty, non-final page 3 gives prevKey 2 and nextKey 4.
                    LoadResult.Page(
                        data = uiList,
                        prevKey = if (pageNumber <= FIRST_PAGE_NUMBER) null else pageNumber - 1,
                        nextKey = if (uiList.isEmpty() || getParkingTxnsResponse.isLastPage) null else pageNumber + 1,
                    )
                }

                else -> LoadResult.Error(
                    Exception(
                        PTApplication.getContext().getString(R.string.error_loading_session_history),
                    ),
                )
            }
        } catch (e: Exception) {
            // Exceptions from the use case or the mapping are returned as LoadResult.Error instead
            // of being thrown out of load.
            LoadResult.Error(e)
        }
}
