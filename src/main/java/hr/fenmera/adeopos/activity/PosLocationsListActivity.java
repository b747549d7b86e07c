/*
 * Lists the locations from the location manager in PosLocationsListViewAdapter, where a tap
 * toggles the selected one. The floating button opens RegisterPosLocationDialog, whose callback
 * checks the entry with getMissingField and shows a toast naming the first empty field. A complete
 * location closes the dialog, is marked as waiting for registration and is sent to the
 * fiscalization provider on the app's executor under a blocking progress dialog. Only a successful
 * response stores it as registered and reloads the list; otherwise nothing is stored and the
 * service's error, or a generic one, is shown.
 */
package hr.fenmera.adeopos.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.gui.adapter.PosLocationsListViewAdapter;
import hr.fenmera.adeopos.gui.dialog.RegisterPosLocationDialog;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeoposlib.dao.generated.PosLocation;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalState;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalizationResponse;
import hr.fenmera.adeoposlib.provider.fiscalization.LocationType;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.EntitiesHelper;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Locations of the cash register (Slovakia): the registered ones, newest first; the floating
 * button registers a new one (GPS, address or other) at the tax authority through the eKasa
 * device and stores it with its fiscal state. The dialog stays open while a mandatory field of the
 * chosen type is empty.
 */
public class PosLocationsListActivity extends CommonListActivity {

    private PosLocationsListViewAdapter adapter;
    /**
     * Shown while registration runs and dismissed on the main thread when the response arrives.
     */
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
            // Tapping the selected location again clears the selection; tapping any other one
            // selects it instead.
            adapter.setSelectedPosLocation(EntitiesHelper.posLocationsHaveSameId(adapter.getSelectedPosLocation(), clicked) ? null : clicked);
            adapter.notifyDataSetChanged();
        });
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setColorNormalResId(R.color.floating_button_normal);
        fab.setColorPressedResId(R.color.floating_button_pressed);
        fab.setOnClickListener(v -> new RegisterPosLocationDialog(this, (alertDialog, posLocation) -> {
            String missingField = getMissingField(posLocation);
            // Returning without dismissing keeps the entered values in the dialog, so only the
            // empty field needs filling.
            if (missingField != null) {
                Toast.makeText(this, getString(R.string.msg_pos_location_field_missing, missingField), Toast.LENGTH_SHORT).show();
                return;
            }
            alertDialog.dismiss();
            registerPosLocation(posLocation);
        }).show());
        addToContentFrame(view);
    }

    /** The label of the first mandatory field of the location's type that is empty, or null. */
    private String getMissingField(PosLocation posLocation) {
        // A LinkedHashMap keeps insertion order, so the first empty field in this order is
        // reported; e.g. an address with the city set and the postal code blank reports the postal
        // code label, even if the street is blank too.
        Map<Integer, Object> fields = new LinkedHashMap<>();
        // The type is compared with the enum's ordinal; any value other than GPS or Address is
        // checked as the other type.
        if (posLocation.getLocationType() == LocationType.GPS.ordinal()) {
            fields.put(R.string.pos_location_axis_x_label, posLocation.getAxisX());
            fields.put(R.string.pos_location_axis_y_label, posLocation.getAxisY());
        } else if (posLocation.getLocationType() == LocationType.Address.ordinal()) {
            fields.put(R.string.pos_location_city_label, posLocation.getCity());
            fields.put(R.string.pos_location_postal_code_label, posLocation.getPostalCode());
            fields.put(R.string.pos_location_street_name_label, posLocation.getStreetName());
            fields.put(R.string.pos_location_building_number_label, posLocation.getBuildingNumber());
        } else {
            fields.put(R.string.pos_location_other_label, posLocation.getOther());
        }
        for (Map.Entry<Integer, Object> field : fields.entrySet()) {
            // A null value counts as missing, and a value whose text is only spaces counts as
            // empty.
            if (field.getValue() == null || StringUtils.isNullOrEmptyTrimed(field.getValue().toString())) {
                return getString(field.getKey());
            }
        }
        return null;
    }

    private void registerPosLocation(PosLocation posLocation) {
        // A new random UUID identifies the location, and its time is stored without milliseconds.
        posLocation.setIntegrationId(UUID.randomUUID().toString());
        posLocation.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
        // The waiting state and the sync flag are set before fiscalization, so the location sent
        // already carries them.
        posLocation.setFiscalState(FiscalState.WaitingForRegistration.name());
        posLocation.setSyncRequired(true);
        // Not cancelable, so the screen stays blocked until the response arrives.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_fiscalize), true, false);
        getApp().getExecutorService().execute(() -> {
            // The call returns the response directly, so it runs on the executor to keep the main
            // thread free.
            FiscalizationResponse<?> response = getReceiptManager().getFiscalizationProvider().fiscalizePosLocation(posLocation, false);
            runOnUiThread(() -> {
                AndroidUtil.dismissWithCheck(progressDialog);
                // A null response counts as a failure and shows the generic registration error
                // instead of a service message.
                if (response != null && response.isSuccess()) {
                    posLocation.setFiscalState(FiscalState.Registered.name());
                    // insertOrReplace stores the location, and the list is then reloaded from the
                    // manager rather than appended to.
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
