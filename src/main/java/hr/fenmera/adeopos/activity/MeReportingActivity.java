/*
 * Both buttons open MeReportDatesDialog with a boolean and their own view id, and that id comes
 * back in setDates to choose the report. The day total is built on the main thread from local
 * data. The periodic report is fetched from the cloud service on the app's executor, and it or its
 * error is shown back on the main thread.
 */
package hr.fenmera.adeopos.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.gui.dialog.MeReportDatesDialog;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.ReportDialogFragment;
import hr.fenmera.adeopos.integration.restful.cloud.model.MePeriodicReportRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.MePeriodicReportResponse;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Montenegro's reports: the daily total of one day (from the POS's receipts) and the periodic
 * report of a date range (from the back office). The dates are picked in MeReportDatesDialog,
 * which calls setDates.
 */
public class MeReportingActivity extends CommonListActivity {

    private static final String TAG = "MeReportingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle navigationMenuData = new Bundle();
        navigationMenuData.putInt("selectedNavigationDrawerItem", getResources().getInteger(R.integer.nav_drawer_me_reporting_activity_position));
        super.onCreate(navigationMenuData);
        if (restartApplication) return;

        View view = LayoutInflater.from(this).inflate(R.layout.me_reporting_activity_layout, null);
        view.findViewById(R.id.btn_report_for_day_total).setOnClickListener(v -> new MeReportDatesDialog().show(this, false, v.getId()));
        view.findViewById(R.id.btn_report_periodic).setOnClickListener(v -> new MeReportDatesDialog().show(this, true, v.getId()));
        addToContentFrame(view);
    }

    public void setDates(Date dateFrom, Date dateTo, int reportButtonId) {
        // Any id other than the day-total button takes the periodic branch.
        if (reportButtonId == R.id.btn_report_for_day_total) {
            // Only dateFrom is used here; dateTo is ignored for the day total.
            Date dayStart = startOfDay(dateFrom);
            // The range ends 86399 seconds after the day start (24 × 60 × 60 − 1), e.g. a start at
            // 00:00:00 ends at 23:59:59 of the same day.
            String text = getPrintManager().getDailyReportRecapitulationData(getApp(), getLoggedInUser(), dayStart,
                    DateTimeUtil.addSecondsToDate(dayStart, 24 * 60 * 60 - 1), null, null, false, true, true, null).getDailyReportPrintText();
            ReportDialogFragment.newInstance(getString(R.string.me_report_day_total), text).show(getSupportFragmentManager(), "ReportDialogFragment");
        } else {
            // The network call runs off the main thread; both outcomes return to it through
            // runOnUiThread before touching fragments.
            getApp().getExecutorService().execute(() -> {
                try {
                    // The request carries the POS integration id, the app version and both dates
                    // in the cloud date format.
                    MePeriodicReportResponse response = getApp().getCloudService().GetMePeriodicReport(new MePeriodicReportRequest(
                            getBasicData().getPosIntegrationId(), String.valueOf(AndroidUtil.getPosVersion()),
                            DateTimeUtil.getDate(dateFrom, DateTimeFormat.CLOUD_DATE), DateTimeUtil.getDate(dateTo, DateTimeFormat.CLOUD_DATE)));
                    String text = getPrintManager().getPeriodicReportPrintText(getLoggedInUser(), response, dateFrom, dateTo);
                    runOnUiThread(() -> ReportDialogFragment.newInstance(getString(R.string.me_report_periodic), text)
                            .show(getSupportFragmentManager(), "ReportDialogFragment"));
                } catch (Exception e) {
                    LoggingUtil.e(TAG, e);
                    runOnUiThread(() -> MessageDialogFragmentOk.show(getSupportFragmentManager(),
                            getString(R.string.message_alert_title_error), getString(R.string.msg_report_failed)));
                }
            });
        }
    }

    /**
     * Passes only the year, month and day of month of the date, read in the default time zone of
     * Calendar.getInstance, to instantiateDate.
     */
    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return DateTimeUtil.instantiateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
