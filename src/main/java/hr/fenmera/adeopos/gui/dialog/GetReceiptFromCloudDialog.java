/*
 * Lets the user choose a day and a start and end time, then downloads the receipts for that window
 * from the cloud service. It converts, validates and stores them locally, and finally fires an
 * event with the result or shows an error dialog. One dialog instance holds all the state: the
 * chosen date and times, the request strings built on confirm, the error message and the result
 * list. That state is shared by the UI listeners, the background task and saveCloudReceipts. show
 * must run first, because it sets the activity and the views that the pickers and the task use.
 */
package hr.fenmera.adeopos.gui.dialog;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.DatePickerFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.TimePickerFragment;
import hr.fenmera.adeopos.integration.restful.cloud.CloudModelConverter;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudReceipt;
import hr.fenmera.adeopos.integration.restful.cloud.model.GetReceiptsRequest;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.exception.ReceiptInvalidException;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;
import hr.fenmera.adeoposlib.util.comparator.ReceiptDateTimeReceiptNumberOrderComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetReceiptFromCloudDialog implements View.OnClickListener {


    private EditText datePickerEditText;
    /**
     * The chosen day. The start and end times are merged onto it when the request is built.
     */
    private Date date;
    private Button startTimePickerBtn;
    private Button endTimePickerBtn;
    private Date startTime;
    private Date endTime;
    /**
     * The request strings below are written on confirm and read by the background task.
     */
    private String timeFrom;
    private String timeTo;
    private PosActivity activity;
    private String receiptDate;
    /**
     * Written on the UI thread when input is rejected and on the worker thread when fetching
     * fails.
     */
    private String errorMessage;
    /**
     * Filled by the background task; the finished event is fired with this field.
     */
    private List<Receipt> receipts;


    public void show(final Context context) {
        LayoutInflater lView = LayoutInflater.from(context);
        View promptView = lView.inflate(R.layout.get_receipt_from_cloud_dialog, null);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setView(promptView);

        // The context must be a PosActivity, otherwise this cast throws. The activity is needed
        // for fragments, strings and the app's services.
        activity = (PosActivity) context;

        // The date and both times start at today's midnight, so start equals end until a time is
        // picked. The before-end check lets equal times through.
        date = startTime = endTime = DateTimeUtil.getCurrentDateMidnight();
        datePickerEditText = promptView.findViewById(R.id.date);
        startTimePickerBtn = promptView.findViewById(R.id.start_time_picker);
        endTimePickerBtn = promptView.findViewById(R.id.end_time_picker);


        datePickerEditText.setOnClickListener(this);
        startTimePickerBtn.setOnClickListener(this);
        endTimePickerBtn.setOnClickListener(this);

        datePickerEditText.setText(DateTimeUtil.getLocalizedDate(date, false));
        startTimePickerBtn.setText(DateTimeUtil.getLocalizedTime(startTime));
        endTimePickerBtn.setText(DateTimeUtil.getLocalizedTime(endTime));

        alertBuilder.setTitle(activity.getString(R.string.get_receipt_from_cloud));
        alertBuilder.setCancelable(true);
        // No listener is set here. The real one is attached in onShow so that invalid input can
        // keep the dialog open.
        alertBuilder.setPositiveButton(context.getString(R.string.confirm), null);
        alertBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog alertD = alertBuilder.create();

        alertD.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getButton only returns the button once the dialog is shown, hence the
                // OnShowListener. Replacing the button's click listener also stops the automatic
                // dismiss.
                Button button = ((AlertDialog) alertD).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request strings are rebuilt on every confirm click, before
                        // validation, from the current date and times.
                        receiptDate = DateTimeUtil.getDate(date, DateTimeFormat.CLOUD_DATE);
                        timeFrom = DateTimeUtil.getDate(DateTimeUtil.mergeDateTime(date, startTime), DateTimeFormat.CLOUD_TIME);
                        timeTo = DateTimeUtil.getDate(DateTimeUtil.mergeDateTime(date, endTime), DateTimeFormat.CLOUD_TIME);

                        // A start later than the end is rejected. Equal times pass this check.
                        if (DateTimeUtil.mergeDateTime(date, startTime).after(DateTimeUtil.mergeDateTime(date, endTime))) {
                            errorMessage = context.getString(R.string.get_receipts_from_cloud_time_warning);
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        } else if (!DateTimeUtil.dateTimeDiffIsLessThan(DateTimeUtil.mergeDateTime(date, startTime), DateTimeUtil.mergeDateTime(date, endTime), 61)) {
                            errorMessage = context.getString(R.string.get_receipts_from_cloud_time_span_warning);
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            GetReceiptsFromCloudTask getDataFromCloudTask = new GetReceiptsFromCloudTask();
                            // Runs on the shared thread pool instead of the default serial
                            // executor, so it is not queued behind other serial tasks.
                            getDataFromCloudTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // The dialog is closed only when a fetch actually starts; both
                            // warnings leave it open.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        // The keyboard starts hidden because all values are entered through the pickers.
        alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alertD.show();

    }

    @Override
    public void onClick(View v) {
        // Each picker is opened with the currently stored value of the field it edits.
        int id = v.getId();
        if (id == R.id.date) {
            showDatePicker(date);
        } else if (id == R.id.start_time_picker) {
            showTimePicker(startTime, true);
        } else if (id == R.id.end_time_picker) {
            showTimePicker(endTime, false);
        }
    }

    /**
     * The parameter shadows the field. Calendar.MONTH is zero-based, matching the monthOfYear that
     * onDateSet later receives.
     */
    private void showDatePicker(Date date) {
        DatePickerFragment newFragment = new DatePickerFragment();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Bundle dateBundle = new Bundle();
        dateBundle.putInt("year", cal.get(Calendar.YEAR));
        dateBundle.putInt("month", cal.get(Calendar.MONTH));
        dateBundle.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
        newFragment.setArguments(dateBundle);
        newFragment.setCallBack(dateSelectedListener);
        newFragment.show(activity.getSupportFragmentManager(), "Date Picker");

    }

    /**
     * isStart picks which listener writes the picked time back: the start or the end.
     */
    private void showTimePicker(Date date, boolean isStart) {
        TimePickerFragment newFragment = new TimePickerFragment();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Bundle timeBundle = new Bundle();
        timeBundle.putInt("hourOfDay", cal.get(Calendar.HOUR_OF_DAY));
        timeBundle.putInt("minute", cal.get(Calendar.MINUTE));
        newFragment.setArguments(timeBundle);
        if (isStart) {
            newFragment.setCallBack(startTimeSelectedListener);
        } else {
            newFragment.setCallBack(endTimeSelectedListener);
        }

        newFragment.show(activity.getSupportFragmentManager(), "Time Picker");

    }

    DatePickerDialog.OnDateSetListener dateSelectedListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Replaces only the day; the picked start and end times are kept.
            date = DateTimeUtil.instantiateDate(year, monthOfYear, dayOfMonth);
            datePickerEditText.setText(DateTimeUtil.getLocalizedDate(date, false));
        }
    };

    /**
     * Picking a start also moves the end to one minute after it. For example, 10:15 sets the end
     * from hour 10 and minute 16, so the window stays valid without touching the end picker.
     */
    android.app.TimePickerDialog.OnTimeSetListener startTimeSelectedListener = new android.app.TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            startTime = DateTimeUtil.getTodayWithTimeSet(hourOfDay, minute);
            startTimePickerBtn.setText(DateTimeUtil.getLocalizedTime(startTime));
            endTime = DateTimeUtil.getTodayWithTimeSet(hourOfDay, minute + 1);
            endTimePickerBtn.setText(DateTimeUtil.getLocalizedTime(endTime));
        }
    };

    /**
     * Only the end changes here, so an end earlier than the start is possible; it is caught on
     * confirm.
     */
    android.app.TimePickerDialog.OnTimeSetListener endTimeSelectedListener = new android.app.TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
            endTime = DateTimeUtil.getTodayWithTimeSet(hourOfDay, minute);
            endTimePickerBtn.setText(DateTimeUtil.getLocalizedTime(endTime));


        }
    };

    /**
     * Fetches and stores the receipts off the UI thread, then reports the outcome on it.
     */
    private class GetReceiptsFromCloudTask extends AsyncTask<Void, Void, List<Receipt>> {
        private ProgressDialog dialog;
        private boolean showErrorMessage;

        @Override
        protected void onPreExecute() {
            // The progress dialog is indeterminate and not cancelable, so it stays up until
            // onPostExecute removes it.
            dialog = ProgressDialog.show(activity,
                    "", activity.getString(R.string.msg_progress_dialog_wait), true, false);
        }

        @Override
        protected List<Receipt> doInBackground(Void... voids) {
            // Reset on each run, so a failed fetch returns an empty list.
            receipts = new ArrayList<>();
            GetReceiptsRequest request;
            List<CloudReceipt> cloudReceipts;
            try {
                // The request combines the POS integration id, the app version, and the day and
                // time strings fixed on confirm.
                request = new GetReceiptsRequest(activity.getBasicData().getPosIntegrationId(), String.valueOf(AndroidUtil.getPosVersion()), receiptDate, timeFrom, timeTo);
                cloudReceipts = activity.getApp().getCloudService().GetReceipts(request);
                // A null or empty answer counts as an error with its own no-data message.
                if (cloudReceipts != null && !cloudReceipts.isEmpty()) {
                    receipts = saveCloudReceipts(cloudReceipts);
                } else {
                    showErrorMessage = true;
                    errorMessage = activity.getString(R.string.get_receipts_from_cloud_no_data_error);
                }
            } catch (AdeoPOSException | ReceiptInvalidException e) {
                showErrorMessage = true;
                errorMessage = activity.getString(R.string.get_receipts_from_cloud_error_message);
            }
            return receipts;
        }

        @Override
        protected void onPostExecute(List<Receipt> receipts) {
            // The progress dialog is dismissed before either outcome is shown.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (showErrorMessage) {
                MessageDialogFragmentOk.show(activity.getSupportFragmentManager(), activity.getString(R.string.message_alert_title_error), errorMessage);
            } else {
                // The outer field holds the same list that doInBackground returned.
                EventFireHelper.fireGetReceiptFromCloudFinishedEvent(GetReceiptFromCloudDialog.this.receipts);
            }
        }
    }

    /**
     * Works in three passes. The first converts every cloud receipt and records the ids of the
     * receipts that cancel, correct or reference it. The second sorts, validates, timestamps and
     * saves each receipt. The third looks up the linked receipts by id in the repository and saves
     * again any receipt with a link that was found. Links are resolved only after the saves, so a
     * link to a receipt later in the same batch can still be found.
     */
    private List<Receipt> saveCloudReceipts(List<CloudReceipt> cloudReceipts) throws AdeoPOSException, ReceiptInvalidException {
        ReceiptValidator receiptValidator = new ReceiptValidator();
        Map<String, String> canceledBy = new HashMap<>();
        Map<String, String> correctedBy = new HashMap<>();
        Map<String, String> referencedBy = new HashMap<>();
        List<Receipt> receipts = new ArrayList<>();
        for (CloudReceipt cReceipt : cloudReceipts) {
            // The three maps are keyed by the cloud integration id. If an id repeats, the later
            // receipt's links overwrite the earlier ones.
            canceledBy.put(cReceipt.getIntegrationId(), cReceipt.getCanceledByReceiptIntegrationId());
            correctedBy.put(cReceipt.getIntegrationId(), cReceipt.getCorrectedByReceiptIntegrationId());
            referencedBy.put(cReceipt.getIntegrationId(), cReceipt.getReferencedByReceiptIntegrationId());
            try {
                receipts.add(CloudModelConverter.convert(cReceipt, activity.getApp().getRepositoryProvider()));
            } catch (AdeoPOSException e) {
                // The message is rebuilt from the exception's error-code string and the receipt
                // number, then rethrown, which stops the whole batch.
                e.setMessage(activity.getString(e.getErrorCode(), cReceipt.getReceiptNumber()));
                throw e;
            }
        }
        // Receipts are saved in date-time and receipt-number order, as defined by the comparator.
        Collections.sort(receipts, new ReceiptDateTimeReceiptNumberOrderComparator(Boolean.FALSE));
        for (Receipt receipt : receipts) {
            receiptValidator.validateSaveOrUpdate(receipt);
            // Each receipt is stamped with the current time just before its first save.
            receipt.setFetchedDateTime(DateTimeUtil.getCurrentDateTime());
            activity.getApp().getRepositoryProvider().getReceiptRepository().saveOrUpdate(receipt, false, false);
        }

        for (Receipt receipt : receipts) {
            Receipt rCanceledBy = null;
            Receipt rCorrectedBy = null;
            Receipt rReferencedBy = null;
            // A missing id skips the lookup. An id that find cannot resolve leaves that link
            // unset.
            if (StringUtils.isNotEmpty(canceledBy.get(receipt.getIntegrationId()))) {
                rCanceledBy = activity.getApp().getRepositoryProvider().getReceiptRepository().find(canceledBy.get(receipt.getIntegrationId()));
            }
            if (StringUtils.isNotEmpty(correctedBy.get(receipt.getIntegrationId()))) {
                rCorrectedBy = activity.getApp().getRepositoryProvider().getReceiptRepository().find(correctedBy.get(receipt.getIntegrationId()));
            }
            if (StringUtils.isNotEmpty(referencedBy.get(receipt.getIntegrationId()))) {
                rReferencedBy = activity.getApp().getRepositoryProvider().getReceiptRepository().find(referencedBy.get(receipt.getIntegrationId()));
            }
            // A receipt without any resolved link does not cause a second save.
            if (rCanceledBy == null && rCorrectedBy == null && rReferencedBy == null) {
                continue;
            }
            if (rCanceledBy != null) {
                receipt.setCanceledByReceipt(rCanceledBy);
            }
            if (rCorrectedBy != null) {
                receipt.setCorrectedByReceipt(rCorrectedBy);
            }
            if (rReferencedBy != null) {
                receipt.setReferencedByReceipt(rReferencedBy);
            }
            // Each receipt is validated again before its second save with the new links.
            receiptValidator.validateSaveOrUpdate(receipt);
            activity.getApp().getRepositoryProvider().getReceiptRepository().saveOrUpdate(receipt, false, false);

        }
        return receipts;
    }


    /**
     * Checks a receipt before it is saved. The private checks return a flag and a message, and
     * validateSaveOrUpdate turns a failure into an exception that carries the message.
     */
    static class ReceiptValidator {

        public void validateSaveOrUpdate(Receipt receipt) throws ReceiptInvalidException {
            Pair<Boolean, String> valid = isReceiptValidForSave(receipt);
            if (!valid.first) {
                throw new ReceiptInvalidException(valid.second);
            }
        }

        private Pair<Boolean, String> isReceiptValidForSave(Receipt receipt) {
            Pair<Boolean, String> valid = new Pair(Boolean.TRUE, "");
            // TIP documents skip the item-list checks. Every document type must still have a
            // date-time.
            if (receipt.getDocumentTypeEnum() != DocumentType.TIP) {
                valid = isReceiptItemListValid(receipt.getReceiptItemList());
                if (!valid.first) {
                    return valid;
                }
            }
            if (receipt.getDateTime() == null) {
                return new Pair<>(Boolean.FALSE, Res.getString(R.string.receipt_validation_error_date));
            }

            return valid;
        }

        private Pair<Boolean, String> isReceiptItemListValid(List<ReceiptItem> receiptItems) {
            Pair<Boolean, String> valid = new Pair(Boolean.TRUE, "");
            // A null or empty item list is invalid.
            if (receiptItems == null || receiptItems.isEmpty()) {
                return new Pair<>(Boolean.FALSE, Res.getString(R.string.receipt_validation_error_receipt_list_empty));
            }
            // The limit comes from an integer resource. A list exactly at the limit passes, and
            // one item more fails.
            int receiptMaxNum = Res.getInteger(R.integer.receipt_max_receipt_items);
            if (receiptItems.size() > receiptMaxNum) {
                return new Pair<>(Boolean.FALSE, Res.getString(R.string.receipt_validation_error_receipt_list_size, receiptMaxNum));
            }
            // The first item without a measurement unit id fails the check, and its resource name
            // is put in the message.
            for (ReceiptItem item : receiptItems) {
                if (item.getResourceMeasurementUnitId() == null) {
                    return new Pair<>(Boolean.FALSE, Res.getString(R.string.receipt_validation_error_measurement_unit, item.getResourceName()));

                }
            }
            return valid;
        }
    }

}
