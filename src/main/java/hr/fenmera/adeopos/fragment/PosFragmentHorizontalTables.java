/*
 * Shows the tables pane of the POS screen. On each resume it checks whether any tables exist. With
 * none, it reveals a button that opens TablesActivity with an "open-dialog" extra. Otherwise it
 * hides that button and adds a table-buttons fragment in non-dialog mode. The listener and event
 * methods implemented here have empty bodies.
 */
package hr.fenmera.adeopos.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.TablesActivity;
import hr.fenmera.adeopos.eventbus.events.CurrentReceiptModifiedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PosFragmentHorizontalTables extends PosFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener{

    private Button buttonDefineTables;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view  = inflater.inflate(R.layout.pos_fragment_horizontal_tables_layout, container, false);

        buttonDefineTables = view.findViewById(R.id.btn_define_tables);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The empty-list check runs on every resume, so tables defined elsewhere take effect when
        // the user returns.
        if (posInterface.getOrderLocationManager().getAllTables().size() == 0) {
            buttonDefineTables.setVisibility(View.VISIBLE);

            // A new listener is set on each resume while no tables exist; it starts the activity
            // from the host activity.
            buttonDefineTables.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PosFragmentHorizontalTables.this.getActivity(), TablesActivity.class);
                    intent.putExtra("open-dialog", true);
                    PosFragmentHorizontalTables.this.getActivity().startActivity(intent);
                }
            });
        } else {
            buttonDefineTables.setVisibility(View.GONE);
            showFragment();
        }
    }

    private void showFragment() {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        Fragment tableButtonsFragment = new PosFragmentTableButtons();
        Bundle args = new Bundle();
        // isDialog false tells the table-buttons fragment it is embedded in this pane.
        args.putBoolean("isDialog", false);
        tableButtonsFragment.setArguments(args);
        // The tag lookup prevents a second table-buttons fragment being added on later resumes;
        // the transaction is still committed, even when it is empty.
        if (getParentFragmentManager().findFragmentByTag("fragment_table_buttons") == null) ft.add(R.id.tables_pane, tableButtonsFragment, "fragment_table_buttons");
        ft.commit();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CurrentReceiptModifiedEvent currentReceiptModifiedEvent) {

    }
}
