/*
 * Keeps one selected row index and paints only that row's background with the active colour,
 * leaving every other row transparent. setSelectedItem stores the index and redraws the list, and
 * getView applies the colour on every bind.
 */
package hr.fenmera.adeopos.gui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hr.fenmera.adeopos.R;

/**
 * The navigation drawer's items; the selected one (the screen shown) is highlighted.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<String> {

    /**
     * -1 matches no position, since positions start at 0, so no row is highlighted until
     * setSelectedItem is called.
     */
    private int selectedItem = -1;

    public NavigationDrawerAdapter(Context context, int layoutResourceId, String[] items) {
        super(context, layoutResourceId, items);
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        // Redraws every visible row, so the old row loses its highlight in the same pass that the
        // new row gains it.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The row layout's root must be a TextView or the cast fails. Other rows get 0
        // (transparent) so that a recycled view does not keep an earlier highlight.
        view.setBackgroundColor(position == selectedItem
                ? ContextCompat.getColor(getContext(), R.color.action_bar_active) : 0);
        return view;
    }
}
