/*
 * Gives a loading row its grid span size. Under a GridLayoutManager the row takes every span and
 * so fills the full width, and under any other manager it takes 1. The span count is read once
 * here, so a later change to the grid's span count is not reflected.
 */
package hr.fenmera.adeopos.lib.paginate.recycler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class DefaultLoadingListItemSpanLookup implements LoadingListItemSpanLookup {

    private final int loadingListItemSpan;

    public DefaultLoadingListItemSpanLookup(RecyclerView.LayoutManager manager) {
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            loadingListItemSpan = gridLayoutManager.getSpanCount();
        } else {
            loadingListItemSpan = 1;
        }
    }

    @Override
    public int getSpanSize() {
        return loadingListItemSpan;
    }
}
