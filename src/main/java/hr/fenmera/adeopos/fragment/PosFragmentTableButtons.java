/*
 * Shows every table as a grid cell and sends a tap to one of three handlers chosen by the fragment
 * arguments. The table list is reloaded on each resume. onTableClicked reads the arguments at tap
 * time, so the same fragment serves the table view, the table dialog and the receipt list's filter
 * dialog.
 */
package hr.fenmera.adeopos.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.OrderLocation;

import java.util.List;

/**
 * The tables as a grid of buttons. Arguments: "isDialog" (inside the table dialog: the table is
 * set on the current receipt) and "isFilter" (inside the receipt list's table filter dialog: the
 * table becomes the filter); without either a tap opens the table's receipt.
 */
public class PosFragmentTableButtons extends PosFragment {

    private GridView tableGrid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.pos_fragment_table_buttons_layout, container, false);
        tableGrid = view.findViewById(R.id.table_grid);
        tableGrid.setNumColumns(posInterface.getBasicData().getTablesNumOfCols());
        // The clicked cell's OrderLocation is read back from the adapter to get its id.
        tableGrid.setOnItemClickListener((parent, v, position, id) ->
                onTableClicked(((OrderLocation) parent.getItemAtPosition(position)).getId()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so added or removed tables appear.
        tableGrid.setAdapter(new TableButtonAdapter(requireContext(), posInterface.getOrderLocationManager().getAllTables()));
    }

    private void onTableClicked(long tableId) {
        Bundle args = getArguments();
        // isFilter takes precedence when both flags are set, and missing arguments fall through to
        // the plain table click.
        if (args != null && args.getBoolean("isFilter", false)) {
            // Only the activity's own fragment manager is searched; if none of its fragments is a
            // receipt list, the tap does nothing.
            for (Fragment fragment : requireActivity().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PosFragmentReceiptList) {
                    ((PosFragmentReceiptList) fragment).onClickTableFilter(tableId);
                    return;
                }
            }
        } else if (args != null && args.getBoolean("isDialog", false)) {
            onClickTableDialog(tableId);
        } else {
            onClickTable(tableId);
        }
    }

    private static class TableButtonAdapter extends ArrayAdapter<OrderLocation> {

        TableButtonAdapter(Context context, List<OrderLocation> tables) {
            // Reuses the resource button item layout, so tables look like the sale item buttons.
            super(context, R.layout.pos_resource_button_item, tables);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(getItem(position).getName());
            return view;
        }
    }
}
