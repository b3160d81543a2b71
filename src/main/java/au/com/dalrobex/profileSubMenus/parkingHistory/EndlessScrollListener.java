package au.com.dalrobex.profileSubMenus.parkingHistory;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end.
 * <p>
 * onLoadMore returns true when it starts loading: the listener then waits until the list grows
 * before asking again. When it returns false, nothing is being loaded and the listener will ask
 * again on a later scroll. A list that shrinks (for example after a reset) starts again at the
 * first page.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    /** How many rows from the end the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 5;
    /** The index of the first page. */
    private static final int STARTING_PAGE_INDEX = 0;

    /** The page the list holds so far. */
    private int currentPage = STARTING_PAGE_INDEX;
    /** The item count after the last load. */
    private int previousTotalItemCount = 0;
    /** True while waiting for the page asked for to arrive. */
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list was emptied or shrank: start again from the first page.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = STARTING_PAGE_INDEX;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        // The list grew: the page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing to do: loading is decided by position only.
    }

    /**
     * Loads the given page. Returns true when more data is being loaded, false when there is
     * nothing more (or loading is off).
     *
     * @param page            the number of the page to load; the first rows the list receives
     *                        count as page 1, so the first call asks for page 2
     * @param totalItemsCount the number of rows the list holds now
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
