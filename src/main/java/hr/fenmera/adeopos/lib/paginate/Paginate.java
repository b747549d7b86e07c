/*
 * Defines the paging contract that list screens program against. The caller supplies Callbacks and
 * builds a concrete pager through with. It later switches the loading row off through
 * setHasMoreDataToLoad and calls unbind when the list goes away.
 */
package hr.fenmera.adeopos.lib.paginate;

import androidx.recyclerview.widget.RecyclerView;

import hr.fenmera.adeopos.lib.paginate.recycler.RecyclerPaginate;

/**
 * Endless paging of a RecyclerView: when the list is scrolled near its end and more data is
 * expected, onLoadMore is called; meanwhile a loading row is shown under the items.
 */
public abstract class Paginate {

    public interface Callbacks {
        /** Load the next page. */
        void onLoadMore();

        /** True while a page is being loaded. */
        boolean isLoading();

        /** True when there is nothing more to load. */
        boolean hasLoadedAllItems();
    }

    /** Shows or hides the loading row. */
    public abstract void setHasMoreDataToLoad(boolean hasMoreDataToLoad);

    /** Detaches from the RecyclerView and gives it back its own adapter. */
    public abstract void unbind();

    /**
     * The RecyclerView pager is the only one here, so this returns its builder. Calling build on
     * that builder does the binding.
     */
    public static RecyclerPaginate.Builder with(RecyclerView recyclerView, Callbacks callbacks) {
        return new RecyclerPaginate.Builder(recyclerView, callbacks);
    }
}
