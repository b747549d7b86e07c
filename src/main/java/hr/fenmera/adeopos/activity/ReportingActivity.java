/*
 * Builds a reporting screen with two date fields and two report buttons. The fields edit the
 * period kept in dateFrom and dateTo. Each button checks its privilege for the logged-in user when
 * pressed, asks the print manager for the recapitulation text from dateFrom to endOfDateTo(), and
 * shows it in a report dialog titled with the button's label. Both dates start at today's
 * midnight, so the default period is today alone.
 */
package hr.fenmera.adeopos.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.ReportDialogFragment;
import hr.fenmera.adeopos.helper.UserHelper;
import hr.fenmera.adeoposlib.util.DateTimeUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Reports for a period (from the first day's midnight to the end of the last day): the financial
 * recapitulation and the goods (items sold) recapitulation, each behind its privilege, shown in
 * the report dialog.
 */
public class ReportingActivity extends CommonListActivity {

    /**
     * The screen uses only the day of each bound; endOfDateTo() stretches the "to" day to its last
     * second when a report is built.
     */
    protected Date dateFrom = DateTimeUtil.getCurrentDateMidnight();
    protected Date dateTo = DateTimeUtil.getCurrentDateMidnight();
    protected View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle navigationMenuData = new Bundle();
        // The drawer item comes from getDrawerPositionResId(), which a subclass can override to
        // mark a different item.
        navigationMenuData.putInt("selectedNavigationDrawerItem", getResources().getInteger(getDrawerPositionResId()));
        super.onCreate(navigationMenuData);
        if (restartApplication) return;

        view = LayoutInflater.from(this).inflate(R.layout.report_activity_layout, null);
        initDateField(view.findViewById(R.id.report_date_from), true);
        initDateField(view.findViewById(R.id.report_date_to), false);
        initButtons();
        addToContentFrame(view);
    }

    protected int getDrawerPositionResId() {
        return R.integer.nav_drawer_reporting_activity_position;
    }

    protected void initButtons() {
        Button financial = view.findViewById(R.id.btn_report_financial);
        Button goods = view.findViewById(R.id.btn_report_goods);
        financial.setVisibility(View.VISIBLE);
        goods.setVisibility(View.VISIBLE);
        financial.setOnClickListener(v -> {
            if (!UserHelper.hasFiscalPeriodPrintFinancialRecapitulationPrivilege(getLoggedInUser())) {
                showNoPrivilege();
                return;
            }
            // The period is read when the button is pressed, so the dates picked last apply.
            String text = getPrintManager().getFinancialRecapitulationData(getApp(), getLoggedInUser(), dateFrom, endOfDateTo(),
                    null, null, false, true, true).getRecapitulationPrintText();
            showReport(financial.getText().toString(), text);
        });
        goods.setOnClickListener(v -> {
            if (!UserHelper.hasFiscalPeriodPrintGoodsRecapitulationPrivilege(getLoggedInUser())) {
                showNoPrivilege();
                return;
            }
            String text = getPrintManager().getResourcesRecapitulationData(getApp(), getLoggedInUser(), dateFrom, endOfDateTo())
                    .getRecapitulationPrintText();
            showReport(goods.getText().toString(), text);
        });
    }

    /** The last moment of the "to" day. */
    protected Date endOfDateTo() {
        // With dateTo at midnight of 5 March, adding one day gives 6 March 00:00:00 and taking one
        // second gives 5 March 23:59:59, so the whole last day is included. Adding a calendar day
        // rather than 24 hours keeps this right on days when the clock changes.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTo);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.SECOND, -1);
        return calendar.getTime();
    }

    protected void showReport(String title, String text) {
        ReportDialogFragment.newInstance(title, text).show(getSupportFragmentManager(), "ReportDialogFragment");
    }

    private void showNoPrivilege() {
        MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_warning),
                getString(R.string.msg_user_no_privileges_generic));
    }

    private void initDateField(EditText field, boolean from) {
        // The field shows its current bound, and tapping it opens a picker preset to that bound.
        field.setText(DateTimeUtil.getLocalizedDate(from ? dateFrom : dateTo, false));
        field.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(from ? dateFrom : dateTo);
            // The preset and the callback both use the zero-based month of Calendar.MONTH.
            new DatePickerDialog(this, (picker, year, month, day) -> {
                Date date = DateTimeUtil.instantiateDate(year, month, day);
                // The "from" flag is fixed per field and picks which bound this picker writes; the
                // field text is then refreshed to match.
                if (from) {
                    dateFrom = date;
                } else {
                    dateTo = date;
                }
                field.setText(DateTimeUtil.getLocalizedDate(date, false));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
    }
}
