/*
 * Lets a screen replace the default progress-bar loading row with its own view; both methods are
 * called only for that row.
 */
package hr.fenmera.adeopos.lib.paginate.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates and binds the loading row shown under the items while more data is expected.
 */
public interface LoadingListItemCreator {

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
