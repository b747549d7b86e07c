/*
 * Callback contract for RecyclerView row clicks that passes the clicked row's view and its
 * position.
 */
package hr.fenmera.adeopos.fragment;

import android.view.View;

/**
 * Click on a RecyclerView row: the row's view and its adapter position.
 */
public interface RecyclerOnItemClickListener {

    void onItemClicked(View view, int position);
}
