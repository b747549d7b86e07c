/*
 * Shows all items found with an empty ResourceFilter in the shared list layout, with a search box,
 * tap-to-mark selection and a floating button. The button opens the add-item dialog when the
 * logged-in user holds the create privilege and shows a warning otherwise. The list adapter is
 * built in reloadResources(), which runs at the end of onCreate and can run again later. The
 * search and tap listeners therefore always reach the current adapter through the field.
 */
package hr.fenmera.adeopos.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.gui.adapter.ResourceListViewAdapter;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.AddResourceDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.helper.UserHelper;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;
import hr.fenmera.adeoposlib.util.EntitiesHelper;

/**
 * The items (resources): searchable by name or code, a tap marks one; the floating button adds a
 * new item (needs the create privilege).
 */
public class ResourceListActivity extends CommonListActivity {

    private ListView listView;
    private EditText search;
    private ResourceListViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle navigationMenuData = new Bundle();
        navigationMenuData.putInt("selectedNavigationDrawerItem", getResources().getInteger(R.integer.nav_drawer_resource_list_activity_position));
        super.onCreate(navigationMenuData);
        if (restartApplication) return;

        View view = LayoutInflater.from(this).inflate(R.layout.common_list_activity_layout, null);
        listView = view.findViewById(R.id.list_view);
        search = view.findViewById(R.id.list_search);
        search.setVisibility(View.VISIBLE);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher reads the adapter field at the moment of typing, so it follows the
                // adapter made by the latest reload; an empty box sends null to the filter.
                adapter.getFilter().filter(s.length() == 0 ? null : s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener((parent, v, position, id) -> {
            Resource clicked = adapter.getItem(position);
            // Tapping the marked item again clears the mark, and any other tap moves it; items are
            // compared by id.
            adapter.setSelectedResource(EntitiesHelper.resourcesHaveSameId(adapter.getSelectedResource(), clicked) ? null : clicked);
            adapter.notifyDataSetChanged();
        });
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setColorNormalResId(R.color.floating_button_normal);
        fab.setColorPressedResId(R.color.floating_button_pressed);
        fab.setOnClickListener(v -> {
            // The privilege is checked on each press, for whoever is logged in at that moment.
            if (UserHelper.hasCreateResourcePrivilege(getLoggedInUser())) {
                new AddResourceDialogFragment().show(getSupportFragmentManager(), AddResourceDialogFragment.TAG);
            } else {
                MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_warning),
                        getString(R.string.msg_user_no_privileges_generic));
            }
        });
        addToContentFrame(view);
        // The adapter field stays null until this call, which runs after all listeners are set.
        reloadResources();
    }

    /** Reads the items again (after one was added) and keeps the search text applied. */
    public void reloadResources() {
        // A fresh adapter starts unfiltered, so any text still in the search box is applied to it
        // again; an empty box leaves the full list.
        adapter = new ResourceListViewAdapter(this, getResourceManager().find(new ResourceFilter()));
        listView.setAdapter(adapter);
        if (search.getText().length() > 0) {
            adapter.getFilter().filter(search.getText());
        }
    }
}
