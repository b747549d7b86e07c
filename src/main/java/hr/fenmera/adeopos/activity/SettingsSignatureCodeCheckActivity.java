/*
 * Lets the user enter receipt data by hand and shows the signature code the fiscalization provider
 * computes from it, so that a printed code can be checked. onCreate sets input filters, date and
 * time pickers, and hides the form rows that do not apply to the company's country;
 * checkSignatureCode then reads the same fields back by view id. It validates that the required
 * fields are filled, builds a Date from the date text plus the "H:M:S" time text, and calls
 * getSignatureCodeFoCheck with the provider's private key. Croatian companies supply OIB and
 * receipt number; AL/ME companies supply tax, invoice, business unit, cash register and software
 * numbers. The zk value of the result, or an error message, is shown in a dialog.
 */
package hr.fenmera.adeopos.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.Toast;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.gui.dialog.TimePickerDialog;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.helper.DecimalFilter;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.security.PrivateKey;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no fields; every handler fetches its views again through findViewById.
 */
public class SettingsSignatureCodeCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base activity has flagged a restart, no layout is set and no listeners are
        // attached.
        if (restartApplication) return;

        setContentView(R.layout.settings_signature_code_check_activity_layout);

        EditText settingsSignatureCodeCheckTotal = findViewById(R.id.settings_signature_code_check_total);
        // DecimalFilter(2, true) is the only input filter on the total; checkSignatureCode later
        // parses this text with Double.valueOf.
        settingsSignatureCodeCheckTotal.setFilters(
                new InputFilter[]{ new DecimalFilter(2, true)});

        EditText settingsSignatureCodeCheckOib = findViewById(R.id.settings_signature_code_check_oib);
        // Limits the OIB field to 11 characters; content and length are not checked any further.
        settingsSignatureCodeCheckOib.setFilters(
                new InputFilter[]{ new InputFilter.LengthFilter(11)});

        EditText settingsSignatureCodeCheckDate = findViewById(R.id.settings_signature_code_check_date);
        settingsSignatureCodeCheckDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // Reacts only to ACTION_DOWN, so one tap opens one dialog instead of one for each
                // move or up event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDateTimePicker();
                }

                // Returning false leaves the touch to the EditText's own handling.
                return false;
            }
        });

        EditText settingsSignatureCodeCheckTime = findViewById(R.id.settings_signature_code_check_time);
        // TYPE_NULL keeps the soft keyboard closed, so the time is normally set through the
        // picker.
        settingsSignatureCodeCheckTime.setInputType(InputType.TYPE_NULL);
        settingsSignatureCodeCheckTime.setTextIsSelectable(true);
        settingsSignatureCodeCheckTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EditText editText = findViewById(R.id.settings_signature_code_check_time);

                    // Defaults of 0:0:0 are used when the field is empty.
                    Integer hour = 0;
                    Integer minute = 0;
                    Integer second = 0;
                    if (StringUtils.isNotEmpty(editText.getText().toString())) {
                        // Expects three colon-separated parts, as written by the picker; for
                        // example "14:05:30" opens the picker at hour 14, minute 5, second 30.
                        String[] time = editText.getText().toString().split(":");

                        hour = Integer.valueOf(time[0]);
                        minute = Integer.valueOf(time[1]);
                        second = Integer.valueOf(time[2]);
                    }

                    // The callback writes the time string it gets from the picker into the field,
                    // which fixes the format parsed above and in checkSignatureCode.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(
                            SettingsSignatureCodeCheckActivity.this,
                            hour,
                            minute,
                            second,
                            new TimePickerDialog.OnTimeSelectedEventListener() {
                                @Override
                                public void timeSelectedEvent(String time, int hour, int minute, int second) {
                                    EditText editText = findViewById(R.id.settings_signature_code_check_time);
                                    editText.setText(time);
                                }
                            });
                    timePickerDialog.show();
                }

                return false;
            }
        });

        TableRow oibTableRow = findViewById(R.id.settings_signature_code_check_oib_row);
        TableRow receiptNumberTableRow = findViewById(R.id.settings_signature_code_check_receipt_number_row);
        TableRow taxNumberTableRow = findViewById(R.id.settings_signature_code_check_tax_number_row);
        TableRow invoiceNumberTableRow = findViewById(R.id.settings_signature_code_check_invoice_number_row);
        TableRow businessUnitTableRow = findViewById(R.id.settings_signature_code_check_business_unit_row);
        TableRow cashRegisterTableRow = findViewById(R.id.settings_signature_code_check_cash_register_row);
        TableRow softwareNumberTableRow = findViewById(R.id.settings_signature_code_check_software_number_row);
        // Croatia keeps only the OIB and receipt number rows next to the common ones; AL/ME keeps
        // only the tax, invoice, business unit, cash register and software rows.
        if (getBasicData().isCompanyInCroatia()) {
            taxNumberTableRow.setVisibility(View.GONE);
            invoiceNumberTableRow.setVisibility(View.GONE);
            businessUnitTableRow.setVisibility(View.GONE);
            cashRegisterTableRow.setVisibility(View.GONE);
            softwareNumberTableRow.setVisibility(View.GONE);
        } else if (getBasicData().isCompanyInALOrME()) {
            oibTableRow.setVisibility(View.GONE);
            receiptNumberTableRow.setVisibility(View.GONE);

            // The software number comes from basic data and is locked, so the user cannot change
            // that input.
            EditText softwareNumber = findViewById(R.id.settings_signature_code_check_software_number);
            softwareNumber.setText(getBasicData().getSoftwareRsId());
            softwareNumber.setEnabled(false);
        }

        Button settingsSignatureCodeCheckCancel = findViewById(R.id.settings_signature_code_check_cancel);
        Button settingsSignatureCodeCheckGenerate = findViewById(R.id.settings_signature_code_check_generate);

        // Method references bind both buttons here rather than through the layout.
        settingsSignatureCodeCheckCancel.setOnClickListener(this::cancel);
        settingsSignatureCodeCheckGenerate.setOnClickListener(this::checkSignatureCode);
    }

    /**
     * Validates the form, computes the signature code for the company's country and shows the zk
     * value, or stops early with a toast or an error dialog.
     */
    public void checkSignatureCode(View view) {
        EditText settingsSignatureCodeCheckDate = findViewById(R.id.settings_signature_code_check_date);
        EditText settingsSignatureCodeCheckTotal = findViewById(R.id.settings_signature_code_check_total);
        EditText settingsSignatureCodeCheckTime = findViewById(R.id.settings_signature_code_check_time);
        EditText settingsSignatureCodeCheckOib = findViewById(R.id.settings_signature_code_check_oib);
        EditText settingsSignatureCodeCheckReceiptNumber = findViewById(R.id.settings_signature_code_check_receipt_number);
        EditText settingsSignatureCodeCheckTaxNumber = findViewById(R.id.settings_signature_code_check_taxNumber);
        EditText settingsSignatureCodeCheckInvoiceNumber = findViewById(R.id.settings_signature_code_check_invoice_number);
        EditText settingsSignatureCodeCheckBusinessUnit = findViewById(R.id.settings_signature_code_check_business_unit);
        EditText settingsSignatureCodeCheckCashRegister = findViewById(R.id.settings_signature_code_check_cash_register);
        EditText settingsSignatureCodeCheckSoftwareNumber = findViewById(R.id.settings_signature_code_check_software_number);

        // Date, time and total are required for every country.
        boolean isCommonOk = (settingsSignatureCodeCheckDate.getText() != null && StringUtils.isNotEmpty(settingsSignatureCodeCheckDate.getText().toString()))
                && (settingsSignatureCodeCheckTime.getText() != null && StringUtils.isNotEmpty(settingsSignatureCodeCheckTime.getText().toString()))
                && (settingsSignatureCodeCheckTotal.getText() != null && StringUtils.isNotEmpty(settingsSignatureCodeCheckTotal.getText().toString()));

        // Each country flag is false unless the company is in that country, so at most one of them
        // can be true.
        boolean isCroatiaOk = getBasicData().isCompanyInCroatia()
                && (settingsSignatureCodeCheckOib.getText() != null && StringUtils.isNotEmpty(settingsSignatureCodeCheckOib.getText().toString()))
                && (settingsSignatureCodeCheckReceiptNumber.getText() != null && StringUtils.isNotEmpty(settingsSignatureCodeCheckReceiptNumber.getText().toString()));

        boolean isALAndMEOk = getBasicData().isCompanyInALOrME()
                && (settingsSignatureCodeCheckTaxNumber.getText() != null && StringUtils.isNotEmpty(settingsSignatureCodeCheckTaxNumber.getText().toString()))
                && (settingsSignatureCodeCheckInvoiceNumber.getText() != null && StringUtils.isNotEmpty(settingsSignatureCodeCheckInvoiceNumber.getText().toString()))
                && (settingsSignatureCodeCheckBusinessUnit.getText() != null && StringUtils.isNotEmpty(settingsSignatureCodeCheckBusinessUnit.getText().toString()))
                && (settingsSignatureCodeCheckCashRegister.getText() != null && StringUtils.isNotEmpty(settingsSignatureCodeCheckCashRegister.getText().toString()))
                && (settingsSignatureCodeCheckSoftwareNumber.getText() != null && StringUtils.isNotEmpty(settingsSignatureCodeCheckSoftwareNumber.getText().toString()));

        // Passes only when the common fields and one country's fields are all filled; a company in
        // neither country always gets the warning.
        if (!isCommonOk || (!isCroatiaOk && !isALAndMEOk)) {
            Toast.makeText(getApplicationContext(), getString(R.string.sct_signature_code_check_input_data_warning), Toast.LENGTH_LONG).show();
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // The date text is parsed with the same SIGNATURE_CODE_CHECK format that
        // showDateTimePicker uses to write it.
        calendar.setTime(DateTimeUtil.parseDateTime(settingsSignatureCodeCheckDate.getText().toString(), DateTimeFormat.SIGNATURE_CODE_CHECK));

        if (StringUtils.isNotEmpty(settingsSignatureCodeCheckTime.getText().toString())) {
            String[] time = settingsSignatureCodeCheckTime.getText().toString().split(":");

            // Overwrites the time of day on the parsed date; for example "09:15:00" gives
            // 09:15:00.000 on the chosen day.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time[0]));
            calendar.set(Calendar.MINUTE, Integer.valueOf(time[1]));
            calendar.set(Calendar.SECOND, Integer.valueOf(time[2]));
            // Clearing milliseconds leaves the Date at whole seconds, matching what was entered.
            calendar.set(Calendar.MILLISECOND, 0);
        }

        Date dateTime = calendar.getTime();
        // Any text that Double.valueOf accepts becomes the price, for example "12.50" becomes
        // 12.5.
        double price = Double.valueOf(settingsSignatureCodeCheckTotal.getText().toString());
        // The key is read once and passed to whichever branch runs.
        PrivateKey privateKey = getReceiptManager().getFiscalizationProvider().getPrivateKey();

        // Stays empty only if neither branch runs, which the validation above prevents.
        String zk = "";
        if (getBasicData().isCompanyInCroatia()) {
            // receipt number format: number/business unit/cash register
            Pattern patternReceiptNumber = Pattern.compile("([1-9][0-9]{0,19})/([0-9a-zA-Z]{1,20})/([1-9][0-9]{0,19})");
            Matcher matcherReceiptNumber = patternReceiptNumber.matcher(settingsSignatureCodeCheckReceiptNumber.getText().toString());
            // The whole text must match: "12/PP1/3" passes, while "0/PP1/3" and "12/PP1" fail,
            // because the first and last numbers must start with 1 to 9.
            if (!matcherReceiptNumber.matches()) {
                // Clears the invalid receipt number so the user types it again.
                settingsSignatureCodeCheckReceiptNumber.setText(null);
                Toast.makeText(getApplicationContext(), getString(R.string.sct_signature_code_check_receipt_number_warning), Toast.LENGTH_LONG).show();
                return;
            }

            String oib = settingsSignatureCodeCheckOib.getText().toString();
            String receiptNumber = settingsSignatureCodeCheckReceiptNumber.getText().toString();
            try {
                // Croatia passes OIB in the tax number position and receipt number, leaving
                // invoice, business unit, cash register and software number null.
                zk = getReceiptManager().getFiscalizationProvider()
                        .getSignatureCodeFoCheck(privateKey, oib, dateTime, receiptNumber, null, null, null, null, price)
                        .getZk();
            } catch (Exception ex) {
                // Provider errors are logged and their message is shown in an error dialog; no
                // result dialog follows.
                LoggingUtil.e("BaseActivity", ex);
                MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_error), ex.getMessage());
                return;
            }
        } else if (getBasicData().isCompanyInALOrME()) {
            // AL/ME sends no receipt number; the invoice, business unit, cash register and
            // software fields take its place.
            String receiptNumber = null;

            String taxNumber = settingsSignatureCodeCheckTaxNumber.getText().toString();
            String invoiceNumber = settingsSignatureCodeCheckInvoiceNumber.getText().toString();
            String businessUnit = settingsSignatureCodeCheckBusinessUnit.getText().toString();
            String cashRegister = settingsSignatureCodeCheckCashRegister.getText().toString();
            String softwareNumber = settingsSignatureCodeCheckSoftwareNumber.getText().toString();
            try {
                zk = getReceiptManager().getFiscalizationProvider()
                        .getSignatureCodeFoCheck(privateKey, taxNumber, dateTime, receiptNumber, invoiceNumber, businessUnit, cashRegister, softwareNumber, price)
                        .getZk();
            } catch (Exception ex) {
                LoggingUtil.e("BaseActivity", ex);
                MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_error), ex.getMessage());
                return;
            }
        }

        // Runs only after a branch has finished without returning early.
        MessageDialogFragmentOk.show(getSupportFragmentManager(),
                getString(R.string.sct_signature_code_check_result_dialog_title),
                zk);
    }

    public void cancel(View view) {
        // Cancel acts like the back button.
        onBackPressed();
    }

    /**
     * Opens a date picker set to today, not to the date already in the field.
     */
    private void showDateTimePicker() {
        Calendar currentDate = Calendar.getInstance();

        // Keeps the current time of day; only year, month and day are replaced, and only the date
        // format is written to the field.
        final Calendar selectedDateTime = Calendar.getInstance();

        new DatePickerDialog(
                SettingsSignatureCodeCheckActivity.this,
                (view, year, month, dayOfMonth) -> {
                    // Month is zero-based, as DatePickerDialog reports it, which matches
                    // Calendar.set.
                    selectedDateTime.set(year, month, dayOfMonth);
                    EditText settingsSignatureCodeCheckDate = findViewById(R.id.settings_signature_code_check_date);
                    settingsSignatureCodeCheckDate.setText(
                            DateTimeUtil.getDate(
                                    selectedDateTime.getTime(),
                                    DateTimeFormat.SIGNATURE_CODE_CHECK));
                    },
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DATE)
        ).show();
    }
}
