/*
 * Loads the partners returned for an empty filter into PartnerListViewAdapter, which holds the
 * selection and does the text filtering. A tap toggles the selection, and the search field filters
 * the adapter on every change of its text.
 */
package hr.fenmera.adeopos.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.gui.adapter.PartnerListViewAdapter;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.repository.filter.PartnerFilter;
import hr.fenmera.adeoposlib.util.EntitiesHelper;

/**
 * The partners (buyers), searchable; a tap marks one.
 */
public class PartnerListActivity extends CommonListActivity {

    private PartnerListViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle navigationMenuData = new Bundle();
        navigationMenuData.putInt("selectedNavigationDrawerItem", getResources().getInteger(R.integer.nav_drawer_partner_list_activity_position));
        super.onCreate(navigationMenuData);
        if (restartApplication) return;

        View view = LayoutInflater.from(this).inflate(R.layout.common_list_activity_layout, null);
        ListView listView = view.findViewById(R.id.list_view);
        // The filter has no conditions set, so the list starts with whatever the manager returns
        // for an unrestricted search.
        adapter = new PartnerListViewAdapter(this, getPartnerManager().find(new PartnerFilter()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            Partner clicked = adapter.getItem(position);
            // Tapping the selected partner again clears the selection; tapping any other partner
            // selects that one instead.
            adapter.setSelectedPartner(EntitiesHelper.partnersHaveSameId(adapter.getSelectedPartner(), clicked) ? null : clicked);
            // Redraws the rows so they show the new selection.
            adapter.notifyDataSetChanged();
        });
        EditText search = view.findViewById(R.id.list_search);
        search.setVisibility(View.VISIBLE);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared search text is passed as null rather than as an empty sequence.
                adapter.getFilter().filter(s.length() == 0 ? null : s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addToContentFrame(view);
    }
}
