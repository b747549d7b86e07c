/*
 * Lists the order locations from the order location manager as plain names. A name dialog adds
 * one, and a long press deletes one after a confirmation; both write straight through the DAO
 * session. Each write goes through tablesChanged(), which posts a sticky event and reloads the
 * list, so the tables field and the rows on screen always come from the same load. The add dialog
 * also opens at start when the launching intent carries "open-dialog" set to true.
 */
package hr.fenmera.adeopos.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.getbase.floatingactionbutton.FloatingActionButton;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.TableUpdatedOrDeletedEvent;
import hr.fenmera.adeoposlib.dao.generated.OrderLocation;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * The tables (order locations) of the POS. The floating button (or the extra "open-dialog")
 * adds a table by name; a long press deletes one. Every change is posted as a sticky
 * TableUpdatedOrDeletedEvent for the sale screens.
 */
public class TablesActivity extends CommonListActivity {

    private ListView listView;
    /**
     * Kept in the same order as the list rows, so a row position indexes straight into it.
     */
    private List<OrderLocation> tables = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle navigationMenuData = new Bundle();
        navigationMenuData.putInt("selectedNavigationDrawerItem", getResources().getInteger(R.integer.nav_drawer_tables_activity_position));
        super.onCreate(navigationMenuData);
        if (restartApplication) return;

        View view = LayoutInflater.from(this).inflate(R.layout.common_list_activity_layout, null);
        listView = view.findViewById(R.id.list_view);
        listView.setOnItemLongClickListener((parent, v, position, id) -> {
            // The table is taken from the list that built the rows. Returning true consumes the
            // long press, so it is not also handled as a click.
            OrderLocation table = tables.get(position);
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.msg_delete_table_confirmation, table.getName()))
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        getApp().getDaoSession().getOrderLocationDao().delete(table);
                        tablesChanged();
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        });
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setColorNormalResId(R.color.floating_button_normal);
        fab.setColorPressedResId(R.color.floating_button_pressed);
        fab.setOnClickListener(v -> showAddTableDialog());
        addToContentFrame(view);
        showTables();

        if (getIntent().getBooleanExtra("open-dialog", false)) {
            showAddTableDialog();
        }
    }

    private void showTables() {
        tables = getOrderLocationManager().getAllTables();
        List<String> names = new ArrayList<>();
        for (OrderLocation table : tables) {
            names.add(table.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.simple_spinner_item_custom_dropdown, names));
    }

    private void showAddTableDialog() {
        EditText name = new EditText(this);
        name.setHint(R.string.table_name_hint);
        // The name is prefilled with the next count: with three tables it reads 4.
        name.setText(String.valueOf(tables.size() + 1));
        new AlertDialog.Builder(this)
                .setTitle(R.string.table_add_title)
                .setView(name)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // A name made only of blanks adds nothing, and the name that is kept is
                    // trimmed.
                    if (StringUtils.isNotEmpty(name.getText().toString().trim())) {
                        OrderLocation table = new OrderLocation();
                        // Each table gets a random UUID as its integration id, and its order is
                        // the count plus one, so with three tables it is 4.
                        table.setIntegrationId(UUID.randomUUID().toString());
                        table.setName(name.getText().toString().trim());
                        table.setOrder(tables.size() + 1);
                        getApp().getDaoSession().getOrderLocationDao().insert(table);
                        tablesChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void tablesChanged() {
        // EventBus keeps the last sticky event, so a subscriber that registers later still learns
        // that the tables changed.
        EventBus.getDefault().postSticky(new TableUpdatedOrDeletedEvent());
        showTables();
    }
}
