/*
 * Fetches stock balances from the cloud service on the app's executor when the screen opens, joins
 * them with the local items by integration id, and shows one "name: balance" row per matched item.
 * The joined pairs stay in balances, which the button turns into print text for the report dialog.
 * The date fields of the shared report layout are hidden. A progress dialog covers the load and is
 * dismissed on the UI thread whether the load succeeds or fails; a failure shows an error message.
 */
package hr.fenmera.adeopos.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.ReportDialogFragment;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudWarehouseBalance;
import hr.fenmera.adeopos.integration.restful.cloud.model.GetWarehouseBalanceRequest;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.model.ResourceWithWarehouseBalance;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;
import hr.fenmera.adeoposlib.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stock of the items as the back office keeps it: fetched when the screen opens, listed, and shown
 * as the printable warehouse balance.
 */
public class WarehouseBalanceActivity extends CommonListActivity {

    private static final String TAG = "WarehouseBalanceActivity";

    /**
     * Filled only by loadBalances() and read by the show button; the printed balance is built from
     * this list.
     */
    private final List<ResourceWithWarehouseBalance> balances = new ArrayList<>();
    private ListView listView;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle navigationMenuData = new Bundle();
        navigationMenuData.putInt("selectedNavigationDrawerItem", getResources().getInteger(R.integer.nav_drawer_warehouse_balance_position));
        super.onCreate(navigationMenuData);
        if (restartApplication) return;

        View view = LayoutInflater.from(this).inflate(R.layout.report_activity_layout, null);
        view.findViewById(R.id.report_dates).setVisibility(View.GONE);
        listView = view.findViewById(R.id.report_list);
        listView.setVisibility(View.VISIBLE);
        Button show = view.findViewById(R.id.btn_report_warehouse_balance);
        show.setVisibility(View.VISIBLE);
        // The print text is built on each press from whatever balances holds at that moment.
        show.setOnClickListener(v -> ReportDialogFragment.newInstance(show.getText().toString(),
                getPrintManager().getWarehouseBalancePrintText(balances, false)).show(getSupportFragmentManager(), "ReportDialogFragment"));
        addToContentFrame(view);
        loadBalances();
    }

    private void loadBalances() {
        // The dialog is indeterminate and cannot be cancelled, so the screen stays blocked until
        // the load ends.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_loading), true, false);
        getApp().getExecutorService().execute(() -> {
            try {
                List<CloudWarehouseBalance> cloudBalances = getApp().getCloudService().GetWarehouseBalance(
                        new GetWarehouseBalanceRequest(getBasicData().getPosIntegrationId(), String.valueOf(AndroidUtil.getPosVersion())));
                // Local items are keyed by integration id so that each cloud entry is matched in
                // one lookup; if two items share an id, the later one stays in the map.
                Map<String, Resource> resources = new HashMap<>();
                for (Resource resource : getResourceManager().find(new ResourceFilter())) {
                    resources.put(resource.getIntegrationId(), resource);
                }
                // Cleared before refilling, so a second load does not add duplicates.
                balances.clear();
                List<String> rows = new ArrayList<>();
                for (CloudWarehouseBalance cloudBalance : cloudBalances) {
                    Resource resource = resources.get(cloudBalance.getResourceIntegrationId());
                    // Cloud entries with no matching local item are skipped, so balances and rows
                    // keep the same length and order.
                    if (resource != null) {
                        balances.add(new ResourceWithWarehouseBalance(resource, cloudBalance.getBalance()));
                        rows.add(resource.getName() + ": " + NumberUtil.formatAsDecimalWithLocaleSeparator(cloudBalance.getBalance()));
                    }
                }
                // Views may only be touched on the UI thread, so the update is handed back to it.
                runOnUiThread(() -> {
                    AndroidUtil.dismissWithCheck(progressDialog);
                    listView.setAdapter(new ArrayAdapter<>(this, R.layout.simple_spinner_item_custom_dropdown, rows));
                });
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
                runOnUiThread(() -> {
                    AndroidUtil.dismissWithCheck(progressDialog);
                    MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_error),
                            getString(R.string.msg_report_failed));
                });
            }
        });
    }
}
