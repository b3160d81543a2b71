/*
 * Supplies fake paged session history. The shared MOCK_PAGER builds a fresh source whenever Paging
 * asks for one. Each load waits three seconds and then returns the same MOCK_LIST, with page keys
 * stepping by one from page 1.
 */
package au.com.dalrobex.cleanarchitectureapp.data.pagingsources

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel
import kotlinx.coroutines.delay

/**
 * A mocked PagingSource that returns the mock session history list for every page after a short
 * delay.
 */
class MockSessionHistoryPagingSource : PagingSource<Int, SessionHistoryInfoUIModel>() {
    companion object {
        /**
         * One Pager lives in the companion, so every collector shares this configuration; load
         * ignores the requested size, so pageSize 20 does not limit a page.
         */
        val MOCK_PAGER =
            Pager(
                config = PagingConfig(pageSize = 20),
                pagingSourceFactory = { MockSessionHistoryPagingSource() },
            )
    }

    /**
     * Both branches recover the anchor page's own key, for example prevKey 2 gives 3 and nextKey 4
     * gives 3; with no anchor position the result is null.
     */
    override fun getRefreshKey(state: PagingState<Int, SessionHistoryInfoUIModel>): Int? =
        state.anchorPosition?.let { position ->
            state.closestPageToPosition(position)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(position)?.nextKey?.minus(1)
        }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SessionHistoryInfoUIModel> =
        try {
            // Start refresh at page 1 if undefined.
            val nextPageNumber = params.key ?: 1

            val response = SessionHistoryInfoUIModel.MOCK_LIST

            // Fixed pause that simulates network latency before the page is returned.
            delay(3000)

            // While MOCK_LIST is non-empty, nextKey keeps advancing, so appends keep repeating the
            // list; page 1 has no previous key.
            LoadResult.Page(
                data = response,
                prevKey = if (nextPageNumber == 1) null else nextPageNumber - 1,
                nextKey = if (response.isEmpty()) null else nextPageNumber + 1,
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
}
