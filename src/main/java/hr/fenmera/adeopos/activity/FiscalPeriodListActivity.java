/*
 * Lists the fiscal periods through FiscalPeriodAdapter and reloads them in onResume and after
 * every save, so the list is current when the user returns from other screens. The floating button
 * follows the manager's isShiftOpen: an open shift is closed after confirmation, otherwise a new
 * one is created. Both paths go through saveShift, which stores the shift, fires an update event
 * and shows the error code's text on failure.
 */
package hr.fenmera.adeopos.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.getbase.floatingactionbutton.FloatingActionButton;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;

import java.util.List;
import java.util.UUID;

/**
 * The shifts (fiscal periods), newest first. A tap opens the shift's cash transactions; the
 * floating button opens a new shift with the default deposit, or closes the open one.
 */
public class FiscalPeriodListActivity extends CommonListActivity {

    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The bundle carries this screen's navigation drawer position to the base class.
        Bundle navigationMenuData = new Bundle();
        navigationMenuData.putInt("selectedNavigationDrawerItem", getResources().getInteger(R.integer.nav_drawer_fiscal_period_list_activity_position));
        super.onCreate(navigationMenuData);
        // The early return leaves listView null; onResume checks the same flag before using it.
        if (restartApplication) return;

        View view = LayoutInflater.from(this).inflate(R.layout.common_list_activity_layout, null);
        listView = view.findViewById(R.id.list_view);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            Intent intent = new Intent(this, FiscalPeriodTransactionsListActivity.class);
            // The id is sent as a primitive long extra under "fiscalPeriodId".
            intent.putExtra("fiscalPeriodId", ((FiscalPeriod) parent.getItemAtPosition(position)).getId().longValue());
            startActivity(intent);
        });
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setColorNormalResId(R.color.floating_button_normal);
        fab.setColorPressedResId(R.color.floating_button_pressed);
        fab.setOnClickListener(v -> onClickFab());
        addToContentFrame(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!restartApplication) {
            // Reloaded on every resume, so a shift changed elsewhere shows without restarting this
            // screen.
            listView.setAdapter(new FiscalPeriodAdapter(this, getFiscalPeriodManager().getAllFiscalPeriods()));
        }
    }

    private void onClickFab() {
        if (getFiscalPeriodManager().isShiftOpen()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.msg_close_shift_confirmation)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        // The open shift is taken as the first period of the list, which relies on
                        // the newest-first order.
                        FiscalPeriod openShift = getFiscalPeriodManager().getAllFiscalPeriods().get(0);
                        openShift.setIsClosed(true);
                        // Times are stored without milliseconds.
                        openShift.setCloseTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
                        saveShift(openShift);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            FiscalPeriod fiscalPeriod = new FiscalPeriod();
            // A new random UUID identifies the shift.
            fiscalPeriod.setIntegrationId(UUID.randomUUID().toString());
            fiscalPeriod.setOpenTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
            // The default deposit from basic data is cast to double so it can be boxed into the
            // Double the setter takes.
            fiscalPeriod.setDeposit((double) getBasicData().getFiscalPeriodDefaultDeposit());
            fiscalPeriod.setIsClosed(false);
            saveShift(fiscalPeriod);
        }
    }

    private void saveShift(FiscalPeriod fiscalPeriod) {
        try {
            getFiscalPeriodManager().saveOrUpdateFiscalPeriod(fiscalPeriod, true);
            // The event is fired only after a successful save.
            EventFireHelper.fireFiscalPeriodUpdatedEvent(fiscalPeriod);
        } catch (AdeoPOSException e) {
            // Res turns the exception's error code into the message shown.
            MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_error),
                    Res.getStringResourceValue(e.getErrorCode()));
        }
        // The list is reloaded in both outcomes.
        listView.setAdapter(new FiscalPeriodAdapter(this, getFiscalPeriodManager().getAllFiscalPeriods()));
    }

    private static class FiscalPeriodAdapter extends ArrayAdapter<FiscalPeriod> {

        FiscalPeriodAdapter(Context context, List<FiscalPeriod> fiscalPeriods) {
            super(context, R.layout.fiscal_period_list_item, fiscalPeriods);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused; otherwise one is inflated without attaching it to the
            // parent.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.fiscal_period_list_item, parent, false);
            // A closed shift shows its close time and an open one the open label; a null deposit
            // shows as 0.
            FiscalPeriod fiscalPeriod = getItem(position);
            ((TextView) view.findViewById(R.id.fiscal_period_open_time)).setText(DateTimeUtil.getLocalizedDateTime(fiscalPeriod.getOpenTime()));
            ((TextView) view.findViewById(R.id.fiscal_period_close_time)).setText(fiscalPeriod.getIsClosed()
                    ? DateTimeUtil.getLocalizedDateTime(fiscalPeriod.getCloseTime()) : getContext().getString(R.string.fiscal_period_open));
            ((TextView) view.findViewById(R.id.fiscal_period_deposit)).setText(
                    NumberUtil.formatAsDecimalWithLocaleSeparator(fiscalPeriod.getDeposit() != null ? fiscalPeriod.getDeposit() : 0));
            return view;
        }
    }
}
