/*
 * Lets the user pick the date or date range for a report and hands it to the reporting activity.
 * show builds an alert dialog whose date fields open a date picker through onClick(View) and
 * onDatePickerClick. The picker reports back through onClick(DialogInterface, int), which stores
 * the chosen or cleared date in selectedDateFrom or selectedDateTo and updates the matching field.
 * On confirm the stored dates are checked and passed to MeReportingActivity.setDates. The
 * isDateTimeFrom flag is set before each picker opens and tells the callback which field the
 * result belongs to.
 */
package hr.fenmera.adeopos.gui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.MeReportingActivity;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.DatePickerFragmentWithClear;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class MeReportDatesDialog implements View.OnClickListener, DialogInterface.OnClickListener {

    private MeReportingActivity activity;
    private EditText dateFrom;
    private EditText dateTo;
    /**
     * Set on every field tap before the picker opens, so the picker callback knows whether to
     * write the "from" date or the "to" date.
     */
    private boolean isDateTimeFrom;
    /**
     * The chosen dates. Null means there is no date, either because none was picked or because it
     * was cleared through the picker's neutral button. The confirm check reads them, and
     * onDatePickerClick uses them to seed the picker.
     */
    private Date selectedDateFrom = null;
    private Date selectedDateTo = null;

    /**
     * Requires context to be a MeReportingActivity, because it is cast and later used for its
     * fragment manager and for setDates. revenuesBalances is not read here. reportButtonId picks
     * the layout: the daily total shows one prefilled date, and any other report shows both date
     * fields.
     */
    public void show(final Context context, boolean revenuesBalances, final int reportButtonId) {

        View promptsView = LayoutInflater.from(context).inflate(R.layout.date_and_time_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);
        activity = (MeReportingActivity) context;
        dateFrom = promptsView.findViewById(R.id.date_from);
        dateFrom.setOnClickListener(this);
        // For the daily total the cloud report fields are hidden and "from" starts at the current
        // date and time, so confirming right away reports today. dateTo is never looked up on this
        // path and stays null.
        if (reportButtonId == R.id.btn_report_for_day_total){
            LinearLayout cloudReportFields = promptsView.findViewById(R.id.cloud_report_fields);
            TextView labelFrom = promptsView.findViewById(R.id.date_from_label);
            cloudReportFields.setVisibility(View.GONE);
            labelFrom.setText(activity.getString(R.string.me_daily_report_date));
            selectedDateFrom = DateTimeUtil.getCurrentDateTime();
            dateFrom.setText(DateTimeUtil.getLocalizedDate(selectedDateFrom, false));
        } else {
            // dateTo is bound only here, and the picker callback's null checks on dateTo rely on
            // that.
            dateTo = promptsView.findViewById(R.id.date_to);
            dateTo.setOnClickListener(this);
        }
        alertDialogBuilder.setTitle(activity.getString(R.string.report_period_dialog_title));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(context.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Daily total needs text and a set Date in "from". Other reports also need both
                        // fields to hold text and both Date fields to be set. A cleared field
                        // holds the "choose date" text and a null Date, so the null checks catch
                        // it.
                        if (
                                (reportButtonId == R.id.btn_report_for_day_total && dateFrom.getText() != null &&  StringUtils.isNotEmpty(dateFrom.getText().toString()) && selectedDateFrom != null)
                                        ||
                                        (reportButtonId != R.id.btn_report_for_day_total && dateFrom.getText() != null &&  StringUtils.isNotEmpty(dateFrom.getText().toString()) &&
                                                dateTo.getText() != null &&  StringUtils.isNotEmpty(dateTo.getText().toString()) &&
                                                selectedDateFrom != null && selectedDateTo != null)
                             ){
                            // Equal dates pass because compareTo returns 0. A range from day 5 to
                            // day 4 gives a negative result and only shows the order warning. The
                            // daily total passes selectedDateTo, which this path never sets.
                            if (
                                    (reportButtonId == R.id.btn_report_for_day_total)
                                            ||
                                            reportButtonId != R.id.btn_report_for_day_total && selectedDateTo.compareTo(selectedDateFrom) >= 0
                            ) {
                                activity.setDates(selectedDateFrom, selectedDateTo, reportButtonId);
                            } else {
                                if (reportButtonId != R.id.btn_report_for_day_total) {
                                    Toast toast = Toast.makeText(context, context.getString(R.string.me_report_date_from_to_warning), Toast.LENGTH_LONG);
                                    toast.show();
                                }

                            }
                        } else {
                            // The AlertDialog positive button dismisses the dialog by itself, so
                            // after either warning the user has to open the dialog again.
                            Toast toast = Toast.makeText(context, context.getString(R.string.me_report_empty_date_warning), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Keeps the soft keyboard hidden when the dialog opens, since the date fields are set
        // through the picker.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Both date fields route here. The flag must be set before onDatePickerClick because the
        // picker result is applied later, in the DialogInterface callback.
        switch (v.getId()) {
            case R.id.date_from:
                isDateTimeFrom = true;
                onDatePickerClick();
                break;
            case R.id.date_to:
                isDateTimeFrom = false;
                onDatePickerClick();
                break;
            default:
                break;
        }
    }

    private void onDatePickerClick() {
        DatePickerFragmentWithClear newFragment = new DatePickerFragmentWithClear();
        // The picker opens on the stored date of the tapped field, or on today when there is none.
        // When "from" is tapped with no "from" date, the else-if still seeds the picker with the
        // "to" date if one is set.
        final Calendar cal = Calendar.getInstance();
        if (isDateTimeFrom && selectedDateFrom != null) {
            cal.setTime(selectedDateFrom);
        } else if (selectedDateTo != null){
            cal.setTime(selectedDateTo);
        }

        // This object is passed as the picker's click listener, so the picker's buttons arrive at
        // onClick(DialogInterface, int).
        newFragment.initWithClearButton(activity, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), true, this);
        newFragment.show(activity.getSupportFragmentManager(), "Date Picker");

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case AlertDialog.BUTTON_POSITIVE:
                // The cast assumes the callback comes from the date picker opened in
                // onDatePickerClick. DatePicker months are zero-based, and they are passed to
                // instantiateDate as they are.
                DatePicker datePicker = ((DatePickerDialog) dialog).getDatePicker();
                Date date;
                if (isDateTimeFrom) {
                    selectedDateFrom = date = DateTimeUtil.instantiateDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    if (dateFrom != null) {
                        dateFrom.setText(DateTimeUtil.getLocalizedDate(date, false));
                    }
                } else {
                    selectedDateTo = date = DateTimeUtil.instantiateDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    // dateFrom is bound on every show, but dateTo only outside the daily total, so
                    // the field updates check for null.
                    if (dateTo != null) {
                        dateTo.setText(DateTimeUtil.getLocalizedDate(date, false));
                    }
                }
                break;
            // The neutral button clears the tapped field: it shows the choose-date text again and
            // nulls the stored Date, which the confirm check then rejects.
            case DialogInterface.BUTTON_NEUTRAL:
                if (isDateTimeFrom) {
                    if (dateFrom != null) {
                        dateFrom.setText(activity.getString(R.string.choose_date));
                    }
                    selectedDateFrom = null;
                } else {
                    if (dateTo != null) {
                        dateTo.setText(activity.getString(R.string.choose_date));
                    }
                    selectedDateTo = null;
                }
                break;
            // The negative button and any other value leave the stored dates unchanged.
            case DialogInterface.BUTTON_NEGATIVE:
            default:
                break;
        }
    }
}
