/*
 * Binds paging to a RecyclerView. The constructor adds a scroll listener; when a loading row is
 * wanted, it also adds an observer on the list's own adapter, installs a wrapping adapter and, for
 * grids, a span lookup. Scrolls and every data change of the inner adapter run checkEndOffset,
 * which calls onLoadMore near the end. While hasMoreDataToLoad is set, the wrapper reports one
 * extra position after the inner items. unbind reverses each hook the constructor added.
 */
package hr.fenmera.adeopos.lib.paginate.recycler;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hr.fenmera.adeopos.lib.paginate.Paginate;

/**
 * Paginate for a RecyclerView with a LinearLayoutManager or GridLayoutManager. The list's adapter
 * is wrapped in one that adds the loading row after the last item; the wrapped adapter's change
 * notifications are passed on.
 */
public final class RecyclerPaginate extends Paginate {

    /**
     * The loading row's view type must differ from every view type of the inner adapter.
     * onCreateViewHolder tests for it first, so an equal inner type would be created as a loading
     * row.
     */
    private static final int LOADING_VIEW_TYPE = Integer.MAX_VALUE - 50;
    /**
     * Rows allowed below the last visible one before the next page is asked for. With 40 rows in
     * total and row 34 visible, 40 - 1 - 34 = 5, which triggers loading.
     */
    private static final int LOADING_TRIGGER_THRESHOLD = 5;

    private final RecyclerView recyclerView;
    private final Callbacks callbacks;
    /**
     * The list's adapter captured at construction; the wrapper delegates every item row to it and
     * unbind puts it back.
     */
    private final RecyclerView.Adapter adapter;
    private final WrapperAdapter wrapperAdapter;
    private final boolean addLoadingListItem;
    private final LoadingListItemCreator loadingListItemCreator;
    /**
     * Starts true so the loading row shows from the first layout; it changes only through
     * setHasMoreDataToLoad.
     */
    private boolean hasMoreDataToLoad = true;
    /**
     * Set only when a grid was found at construction; unbind uses a non-null value to know the
     * grid's lookup must be restored.
     */
    private GridLayoutManager.SpanSizeLookup originalSpanSizeLookup;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            checkEndOffset();
        }
    };

    /**
     * Forwards each change of the inner adapter to the wrapper with the same positions, which
     * holds because the loading row is always last. Each forward is followed by a check for
     * whether a page is needed.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapperAdapter.notifyDataSetChanged();
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeInserted(positionStart, itemCount);
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount);
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapperAdapter.notifyItemMoved(fromPosition, toPosition);
            onAdapterDataChanged();
        }
    };

    /**
     * Private so that build validates first. The observer is registered before setAdapter swaps in
     * the wrapper. The grid's current span lookup is saved before it is replaced, so unbind can
     * restore it.
     */
    private RecyclerPaginate(RecyclerView recyclerView, Callbacks callbacks, boolean addLoadingListItem,
                             LoadingListItemCreator loadingListItemCreator, LoadingListItemSpanLookup spanLookup) {
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
        this.addLoadingListItem = addLoadingListItem;
        this.loadingListItemCreator = loadingListItemCreator;
        this.adapter = recyclerView.getAdapter();
        this.wrapperAdapter = new WrapperAdapter();

        recyclerView.addOnScrollListener(onScrollListener);
        if (addLoadingListItem) {
            adapter.registerAdapterDataObserver(dataObserver);
            recyclerView.setAdapter(wrapperAdapter);
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                // A caller's lookup wins; otherwise a DefaultLoadingListItemSpanLookup is built
                // from this grid.
                LoadingListItemSpanLookup lookup = spanLookup != null ? spanLookup : new DefaultLoadingListItemSpanLookup(grid);
                originalSpanSizeLookup = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The loading row takes the chosen span count. Item rows keep whatever the
                        // grid's previous lookup returns, read from the field at call time.
                        return wrapperAdapter.isLoadingRow(position) ? lookup.getSpanSize()
                                : originalSpanSizeLookup.getSpanSize(position);
                    }
                });
            }
        }
        // Lets a list that is already too short to scroll ask for its next page without waiting
        // for a scroll event.
        checkEndOffset();
    }

    @Override
    public void setHasMoreDataToLoad(boolean hasMoreDataToLoad) {
        // Skips a full refresh when the flag is unchanged; a change adds or removes the loading
        // row through notifyDataSetChanged.
        if (this.hasMoreDataToLoad != hasMoreDataToLoad) {
            this.hasMoreDataToLoad = hasMoreDataToLoad;
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void unbind() {
        // Without a loading row the constructor added only the scroll listener, so only that is
        // removed.
        recyclerView.removeOnScrollListener(onScrollListener);
        if (addLoadingListItem) {
            adapter.unregisterAdapterDataObserver(dataObserver);
            recyclerView.setAdapter(adapter);
            if (originalSpanSizeLookup != null) {
                ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(originalSpanSizeLookup);
            }
        }
    }

    /**
     * Every data change ends here, so a page that arrives but still leaves the list near its end
     * can lead to another request.
     */
    private void onAdapterDataChanged() {
        checkEndOffset();
    }

    /** Asks for the next page when the last visible row is within the threshold of the end. */
    private void checkEndOffset() {
        // GridLayoutManager extends LinearLayoutManager, so grids are checked too; other layout
        // managers never trigger loading.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        int total = layoutManager.getItemCount();
        // The total comes from the layout manager, so the loading row is counted when shown. The
        // callbacks stop repeat requests while one runs and after the last page. Example: total 20
        // with row 14 visible gives 5 and triggers; row 13 gives 6 and does not.
        if (total - 1 - lastVisible <= LOADING_TRIGGER_THRESHOLD && total > 0
                && !callbacks.isLoading() && !callbacks.hasLoadedAllItems()) {
            callbacks.onLoadMore();
        }
    }

    /**
     * Shows the inner items unchanged at positions 0 to n-1 and the loading row at position n,
     * where n is the inner item count.
     */
    private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        boolean isLoadingRow(int position) {
            // With 10 inner items the loading row is position 10 and the item count is 11; when
            // the row is hidden, no position qualifies.
            return showLoadingRow() && position == adapter.getItemCount();
        }

        private boolean showLoadingRow() {
            return addLoadingListItem && hasMoreDataToLoad;
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + (showLoadingRow() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isLoadingRow(position) ? LOADING_VIEW_TYPE : adapter.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return isLoadingRow(position) ? RecyclerView.NO_ID : adapter.getItemId(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Without a creator, the loading row is a bare ProgressBar in an anonymous holder that
            // needs no binding.
            if (viewType == LOADING_VIEW_TYPE) {
                if (loadingListItemCreator == null) {
                    return new RecyclerView.ViewHolder(new ProgressBar(parent.getContext())) { };
                }
                return loadingListItemCreator.onCreateViewHolder(parent, viewType);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isLoadingRow(position)) {
                if (loadingListItemCreator != null) {
                    loadingListItemCreator.onBindViewHolder(holder, position);
                }
            } else {
                adapter.onBindViewHolder(holder, position);
            }
        }
    }

    /**
     * Collects the optional settings. addLoadingListItem defaults to true, and both the creator
     * and the span lookup may stay null.
     */
    public static class Builder {

        private final RecyclerView recyclerView;
        private final Callbacks callbacks;
        private boolean addLoadingListItem = true;
        private LoadingListItemCreator loadingListItemCreator;
        private LoadingListItemSpanLookup loadingListItemSpanLookup;

        public Builder(RecyclerView recyclerView, Callbacks callbacks) {
            this.recyclerView = recyclerView;
            this.callbacks = callbacks;
        }

        public Builder addLoadingListItem(boolean addLoadingListItem) {
            this.addLoadingListItem = addLoadingListItem;
            return this;
        }

        public Builder setLoadingListItemCreator(LoadingListItemCreator creator) {
            this.loadingListItemCreator = creator;
            return this;
        }

        public Builder setLoadingListItemSpanSizeLookup(LoadingListItemSpanLookup lookup) {
            this.loadingListItemSpanLookup = lookup;
            return this;
        }

        /**
         * Rejects a missing adapter or layout manager up front, before any listener is attached,
         * with a message naming what to set first.
         */
        public Paginate build() {
            if (recyclerView.getAdapter() == null) {
                throw new IllegalStateException("The RecyclerView needs an adapter before paging is set up");
            }
            if (recyclerView.getLayoutManager() == null) {
                throw new IllegalStateException("The RecyclerView needs a layout manager before paging is set up");
            }
            return new RecyclerPaginate(recyclerView, callbacks, addLoadingListItem, loadingListItemCreator, loadingListItemSpanLookup);
        }
    }
}
