package hr.fenmera.adeopos.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.gui.adapter.PosLocationsListViewAdapter;
import hr.fenmera.adeopos.gui.dialog.RegisterPosLocationDialog;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeoposlib.dao.generated.PosLocation;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalState;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalizationResponse;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.EntitiesHelper;

import java.util.UUID;

/**
 * Locations of the cash register (Slovakia): the registered ones, newest first; the floating
 * button registers a new one (GPS, address or other) at the tax authority through the eKasa
 * device and stores it with its fiscal state.
 */
public class PosLocationsListActivity extends CommonListActivity {

    private PosLocationsListViewAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle navigationMenuData = new Bundle();
        navigationMenuData.putInt("selectedNavigationDrawerItem", getResources().getInteger(R.integer.nav_drawer_cash_register_location_activity_position));
        super.onCreate(navigationMenuData);
        if (restartApplication) return;

        View view = LayoutInflater.from(this).inflate(R.layout.common_list_activity_layout, null);
        ListView listView = view.findViewById(R.id.list_view);
        adapter = new PosLocationsListViewAdapter(this, getPosLocationManager().getAllPosLocations());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            PosLocation clicked = adapter.getItem(position);
            adapter.setSelectedPosLocation(EntitiesHelper.posLocationsHaveSameId(adapter.getSelectedPosLocation(), clicked) ? null : clicked);
            adapter.notifyDataSetChanged();
        });
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setColorNormalResId(R.color.floating_button_normal);
        fab.setColorPressedResId(R.color.floating_button_pressed);
        fab.setOnClickListener(v -> new RegisterPosLocationDialog(this, (alertDialog, posLocation) -> {
            alertDialog.dismiss();
            registerPosLocation(posLocation);
        }).show());
        addToContentFrame(view);
    }

    private void registerPosLocation(PosLocation posLocation) {
        posLocation.setIntegrationId(UUID.randomUUID().toString());
        posLocation.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
        posLocation.setFiscalState(FiscalState.WaitingForRegistration.name());
        posLocation.setSyncRequired(true);
        progressDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_fiscalize), true, false);
        getApp().getExecutorService().execute(() -> {
            FiscalizationResponse<?> response = getReceiptManager().getFiscalizationProvider().fiscalizePosLocation(posLocation, false);
            runOnUiThread(() -> {
                AndroidUtil.dismissWithCheck(progressDialog);
                if (response != null && response.isSuccess()) {
                    posLocation.setFiscalState(FiscalState.Registered.name());
                    getApp().getDaoSession().getPosLocationDao().insertOrReplace(posLocation);
                    adapter.setData(getPosLocationManager().getAllPosLocations());
                    adapter.notifyDataSetChanged();
                } else {
                    MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_error),
                            response != null ? response.getServiceErrorMessage() : getString(R.string.msg_pos_location_registration_failed));
                }
            });
        });
    }
}
