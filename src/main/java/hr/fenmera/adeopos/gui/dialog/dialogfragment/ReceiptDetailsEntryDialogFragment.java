/*
 * Edits the extra details of the receipt that the receipt manager currently holds: partner, print
 * remark, paper invoice number and date/time, additional discount, buyer note, advance, tip, buyer
 * email, document type and referenced invoice number. onCreateDialog inflates the layout, fills
 * the fields from the receipt and shows or hides rows by the company's country. onStart then
 * replaces the Save button's listener so that a validation error keeps the dialog open. Partner,
 * advance, date and time are held in fields until Save, while document type and tip changes reach
 * the receipt or receipt manager as soon as they are made. On a successful Save the values are
 * written, items and receipt are recalculated, change events are fired and the dialog closes.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.fragment.PosFragment;
import hr.fenmera.adeopos.gui.adapter.DocumentTypeAdapter;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.model.ReceiptAdditionalData;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;
import hr.fenmera.adeoposlib.util.ValidationUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog to add additional details to a receipt.
 */
public class ReceiptDetailsEntryDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Tag under which the tip entry dialog is shown from this fragment.
     */
    public static final String TAG = "ReceiptDetailsEntryDialogFragment";

    /**
     * Current receipt, fetched in onCreateDialog. Values are written straight onto this object on
     * Save and on a document type change.
     */
    private Receipt receipt;
    /**
     * Partner picked in this dialog. It reaches the receipt only on Save, so Cancel leaves the
     * receipt's partner unchanged.
     */
    private Partner selectedPartner;
    /**
     * Advance receipt picked in this dialog (Serbia only). It is written as the receipt's
     * referenced receipt on Save and cleared when the document type changes.
     */
    private Receipt selectedAdvance;
    private Spinner documentTypeSpinner;
    /**
     * Spinner position handled most recently. onItemSelected compares against it so that a
     * selection event for the same position does nothing.
     */
    private int spinnerLastPosition;
    private EditText printRemarkEditText, paperInvoiceNumberEditText, buyerNoteEditText, buyersEmailAddressEditText;
    private EditText additionalDiscountPercentEditText;
    private EditText invoiceNumberEditText;
    private TableRow invoiceNumberTableRow;
    /**
     * Date part of the paper invoice date/time (Slovakia). It is kept apart from time, and the two
     * are merged on Save; null means no date has been chosen.
     */
    private Date date;
    /**
     * Time part of the paper invoice date/time. Only its hour and minute matter because it is
     * merged with date on Save.
     */
    private Date time;

    private TextView partnerTextView;
    private TextView advanceTextView;
    private TextView btnTip;

    private Button datePickerBtn;
    private Button timePickerBtn;

    /**
     * Root view of the dialog. It must be inflated before initSpinnerDocumentType and
     * onItemSelected run, since both look views up in it.
     */
    private View mView;

    public ReceiptDetailsEntryDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Inflated with a null parent because the AlertDialog takes the view later through
        // setView.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.receipt_details_entry_layout, null);

        // The receipt must be loaded before the spinner is built, because initSpinnerDocumentType
        // reads its document type.
        receipt = getReceiptManager().getCurrentReceipt();

        TableRow documentTypeTableRow = mView.findViewById(R.id.receipt_details_table_row_document_type);
        // Reset before the spinner is filled, so the position compared in onItemSelected starts at
        // the first entry.
        spinnerLastPosition = 0;
        documentTypeSpinner = initSpinnerDocumentType(R.id.receipt_details_document_type_spinner, this);

        partnerTextView = mView.findViewById(R.id.receipt_details_partner);
        // A non-null partner id means a partner was already set, so its name is shown and kept as
        // the current selection.
        if (receipt.getPartnerId() != null) { //existing receipt
            partnerTextView.setText(receipt.getPartner().getPartnerName());
            selectedPartner = receipt.getPartner();
        }
        partnerTextView.setOnClickListener(this);
        Button removePartner = mView.findViewById(R.id.btn_rm_partner);
        removePartner.setOnClickListener(this);

        printRemarkEditText = mView.findViewById(R.id.receipt_details_print_remark);
        if (receipt.getPrintRemark() != null) {
            printRemarkEditText.setText(receipt.getPrintRemark());
        }
        Button removePrintRemark = mView.findViewById(R.id.btn_rm_print_remark);
        removePrintRemark.setOnClickListener(this);

        Button removePaperInvoiceNumberBtn = mView.findViewById(R.id.btn_rm_paper_invoice_number);
        removePaperInvoiceNumberBtn.setOnClickListener(this);
        // Serbian companies hide the paper invoice number row further down, so its clear button is
        // hidden here too.
        if (getBasicData().isCompanyInSerbia()) {
            removePaperInvoiceNumberBtn.setVisibility(View.GONE);
        }

        TableRow additionalDiscountTableRow = mView.findViewById(R.id.receipt_details_table_row_additional_discount);
        additionalDiscountPercentEditText = mView.findViewById(R.id.receipt_details_additional_discount_percent);
        // Shows the receipt's current additional discount in dot-separator format. On Save the
        // text is parsed back into a double.
        additionalDiscountPercentEditText.setText(NumberUtil.formatAsDecimalWithDotSeparator(receipt.getAdditionalDiscountPercent()));
        Button removeAdditionalDiscount = mView.findViewById(R.id.btn_rm_additional_discount);
        removeAdditionalDiscount.setOnClickListener(this);

        // When additional discount entry is off in the basic data, the whole row is hidden. Save
        // still parses whatever value the hidden field holds.
        if (!getBasicData().isAdditionalDiscountEntryEnabled()) {
            additionalDiscountTableRow.setVisibility(View.GONE);
        }

        TableRow advancePaperInvoiceNumberTableRow = mView.findViewById(R.id.receipt_details_table_row_paper_invoice_number);
        paperInvoiceNumberEditText = mView.findViewById(R.id.receipt_details_paper_invoice_number);
        if (receipt.getPaperInvoiceNumber() != null) {
            paperInvoiceNumberEditText.setText(receipt.getPaperInvoiceNumber());
        }
        TableRow dateTimeTableRowLabel = mView.findViewById(R.id.receipt_details_table_row_paper_invoice_date_time_label);
        TableRow dateTimeTableRow = mView.findViewById(R.id.receipt_details_table_row_paper_invoice_date_time);

        Button removePaperInvoiceDateTimeBt = mView.findViewById(R.id.btn_rm_paper_invoice_date_time);
        removePaperInvoiceDateTimeBt.setOnClickListener(this);

        datePickerBtn = mView.findViewById(R.id.date_picker_paper_invoice);
        timePickerBtn = mView.findViewById(R.id.time_picker_paper_invoice);
        datePickerBtn.setOnClickListener(this);
        timePickerBtn.setOnClickListener(this);
        // The paper invoice date/time rows are shown only for Slovakia. When a stored date/time
        // exists, the same value seeds both the date and the time fields, so an unchanged Save
        // merges it back to the same moment.
        if (getBasicData().isCompanyInSlovakia()) {
            dateTimeTableRow.setVisibility(View.VISIBLE);
            dateTimeTableRowLabel.setVisibility(View.VISIBLE);
            if (receipt.getPaperInvoiceDateTime() != null) {
                paperInvoiceNumberEditText.setText(receipt.getPaperInvoiceNumber());
                datePickerBtn.setText(DateTimeUtil.getLocalizedDate(receipt.getPaperInvoiceDateTime(), false));
                timePickerBtn.setText(DateTimeUtil.getLocalizedTime(receipt.getPaperInvoiceDateTime()));
                date = receipt.getPaperInvoiceDateTime();
                time = receipt.getPaperInvoiceDateTime();
            }
        }

        TableRow buyerNoteRow = mView.findViewById(R.id.receipt_details_table_row_buyer_note);
        buyerNoteEditText = mView.findViewById(R.id.receipt_details_buyer_note);
        Button removeBuyerNote = mView.findViewById(R.id.btn_rm_buyer_note);
        removeBuyerNote.setOnClickListener(this);

        TableRow advanceTableRow = mView.findViewById(R.id.receipt_details_table_row_advance);
        advanceTextView = mView.findViewById(R.id.receipt_details_advance);
        Button removeAdvance = mView.findViewById(R.id.btn_rm_advance);
        removeAdvance.setOnClickListener(this);
        advanceTextView.setOnClickListener(this);

        // In Serbia the buyer note, document type and (behind a resource flag) advance rows are
        // shown, and the paper invoice number row is hidden.
        if (getBasicData().isCompanyInSerbia()) {
            buyerNoteRow.setVisibility(View.VISIBLE);
            if (receipt.getPartnerNote() != null) {
                buyerNoteEditText.setText(receipt.getPartnerNote());
            }
            if (receipt.getReferencedByReceiptId() != null) {
                advanceTextView.setText(receipt.getReferencedByReceipt().getReceiptNumber());
                selectedAdvance = receipt.getReferencedByReceipt();
            }
            documentTypeTableRow.setVisibility(View.VISIBLE);
            advancePaperInvoiceNumberTableRow.setVisibility(View.GONE);
            // The same rs_advances_on flag also decides whether ADVANCE appears in the document
            // type list.
            if (getResources().getBoolean(R.bool.rs_advances_on)) {
                advanceTableRow.setVisibility(View.VISIBLE);
            }
        } else {
            buyerNoteRow.setVisibility(View.GONE);
            // Outside Serbia the document type row is visible only for Slovakia; in every other
            // country it is hidden.
            documentTypeTableRow.setVisibility(getBasicData().isCompanyInSlovakia() ? View.VISIBLE : View.GONE); //document type is displayed only when Slovakia selected!
            advanceTableRow.setVisibility(View.GONE);
        }

        TableRow tipTableRow = mView.findViewById(R.id.receipt_details_table_row_tip);
        btnTip = mView.findViewById(R.id.btn_tip);
        btnTip.setOnClickListener(this);
        // The tip label reads as the formatted tip total, a space, then the company currency. It
        // stays empty when the receipt manager has no tip.
        if (getReceiptManager().getTip() != null) {
            btnTip.setText(String.format("%s %s", NumberUtil.formatAsDecimalWithDotSeparator(getReceiptManager().getTip().getTotal()), getBasicData().getCompanyCurrency()));
        }
        Button removeTipPercent = mView.findViewById(R.id.btn_rm_tip);
        removeTipPercent.setOnClickListener(this);

        // The tip row is visible only for Croatian companies.
        if (getBasicData().isCompanyInCroatia()) {
            tipTableRow.setVisibility(View.VISIBLE);
        } else {
            tipTableRow.setVisibility(View.GONE);
        }

        TableRow buyersEmailAddressRow = mView.findViewById(R.id.receipt_details_table_row_buyers_email_address);
        buyersEmailAddressEditText = mView.findViewById(R.id.receipt_details_buyers_email_address);
        Button removeBuyersEmailAddress = mView.findViewById(R.id.btn_rm_buyers_email_address);
        removeBuyersEmailAddress.setOnClickListener(this);

        invoiceNumberTableRow = mView.findViewById(R.id.receipt_details_table_row_invoice_number);
        invoiceNumberEditText = mView.findViewById(R.id.receipt_details_invoice_number);
        Button removeInvoiceNumber = mView.findViewById(R.id.btn_rm_invoice_number);
        removeInvoiceNumber.setOnClickListener(this);

        // The invoice number row appears only for a Slovak receipt of type INVOICE_PAYMENT. Its
        // value is the referenced document number stored in the receipt's additionalData JSON; if
        // that parses to null, an empty string is shown.
        if (getBasicData().isCompanyInSlovakia() &&
                receipt.getDocumentTypeEnum() == DocumentType.INVOICE_PAYMENT) {
            invoiceNumberTableRow.setVisibility(View.VISIBLE);
            if (receipt.getAdditionalData() != null) {
                Gson gson = new Gson();
                ReceiptAdditionalData additionalDataObj = gson.fromJson(receipt.getAdditionalData(), ReceiptAdditionalData.class);
                String invoiceNumber = additionalDataObj != null ? additionalDataObj.getReferencedReceiptDocumentNumber() : "";
                invoiceNumberEditText.setText(invoiceNumber);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.receipt_details_entry_dialog_title));
        // Placeholder listener. The button is rebound in onStart, because the default listener
        // would always dismiss the dialog, even when validation fails.
        builder.setPositiveButton(getString(R.string.save), (paramDialogInterface, paramInt) -> {
            //DO NOTHING HERE, LISTENER IS OVERRIDEN LATER!!!
        });
        // Cancel only closes the dialog. Document type and tip changes already made stay in place,
        // because they were applied immediately.
        builder.setNegativeButton(getString(R.string.cancel),
                (paramDialogInterface, paramInt) ->
                        paramDialogInterface.cancel());

        AlertDialog alertDialog = builder.create();
        alertDialog.setView(mView);
        // Shows the keyboard when the dialog opens and pans the window instead of resizing it.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        //override positive button
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positive = d.getButton(Dialog.BUTTON_POSITIVE);
            positive.setOnClickListener(view -> {
                // Partner, advance, print remark and paper invoice number are written before any
                // validation runs, so they stay on the receipt even when an error message keeps
                // the dialog open.
                receipt.setPartner(selectedPartner);
                receipt.setReferencedByReceipt(selectedAdvance);
                receipt.setPrintRemark(printRemarkEditText.getText() != null ? printRemarkEditText.getText().toString() : null);
                receipt.setPaperInvoiceNumber(paperInvoiceNumberEditText.getText() != null ? paperInvoiceNumberEditText.getText().toString() : null);

                String dateTimeError = null;
                String invoiceNumberError = null;
                // For Slovakia, a non-empty paper invoice number requires both date and time. An
                // empty number clears date, time and the stored date/time.
                if (getBasicData().isCompanyInSlovakia()) {
                    if (paperInvoiceNumberEditText.getText() != null && !paperInvoiceNumberEditText.getText().toString().isEmpty())  {
                        if (date != null && time != null) {
                            receipt.setPaperInvoiceDateTime(DateTimeUtil.mergeDateTime(date, time));
                        } else {
                            dateTimeError = getString(R.string.warning_paper_invoice_date_and_time);
                        }
                    } else {
                        date = null;
                        time = null;
                        receipt.setPaperInvoiceDateTime(null);
                    }
                    // An INVOICE_PAYMENT receipt needs a referenced invoice number; the error is
                    // only recorded here and shown after the other checks.
                    if (receipt.getDocumentTypeEnum() == DocumentType.INVOICE_PAYMENT && (invoiceNumberEditText.getText() == null || invoiceNumberEditText.getText().toString().isEmpty())) {
                        invoiceNumberError = getString(R.string.warning_invoice_payment_invoice_number);
                    }

                    // A non-empty invoice number replaces the whole additionalData JSON with a new
                    // object that carries only this number.
                    if (invoiceNumberEditText.getText() != null && !invoiceNumberEditText.getText().toString().isEmpty()) {
                        Gson gson = new Gson();
                        ReceiptAdditionalData additionalDataObj = new ReceiptAdditionalData();
                        additionalDataObj.setReferencedReceiptDocumentNumber(invoiceNumberEditText.getText().toString());
                        receipt.setAdditionalData(gson.toJson(additionalDataObj));
                    }
                }
                if (getBasicData().isCompanyInSerbia()) {
                    // The Serbian buyer note is stored after removeWhitespaces has been applied to
                    // it.
                    receipt.setPartnerNote(buyerNoteEditText.getText() != null ?
                            StringUtils.removeWhitespaces(buyerNoteEditText.getText().toString()) : null);
                }
                if (getBasicData().isCompanyInSlovakia()) {
                    // The buyer email is saved only for Slovakia, after removeWhitespaces. This
                    // dialog never fills the email field from the receipt.
                    receipt.setBuyersEmailAddress(buyersEmailAddressEditText.getText() != null ?
                            StringUtils.removeWhitespaces(buyersEmailAddressEditText.getText().toString()) : null);
                }

                // Parses the discount text, passing 0 as the default.
                double discountPercent = NumberUtil.valueOfDoubleWithDefault(
                                additionalDiscountPercentEditText.getText().toString(), 0d);
                String discountValidationMessage = ValidationUtil.validateDiscountPercent(discountPercent, getActivity(), getBasicData());

                String buyerNoteValidationMessage = null;
                // The buyer note is validated only for Serbia and only when it is not empty.
                if (getBasicData().isCompanyInSerbia() &&
                        StringUtils.isNotEmpty(buyerNoteEditText.getText().toString())) {
                    buyerNoteValidationMessage = ValidationUtil.validateBuyerNote(buyerNoteEditText.getText().toString(), getActivity());
                }
                // Only the first error is shown, in this order: discount, buyer note, date/time,
                // invoice number. The dialog stays open so the user can correct it.
                if (StringUtils.isNotEmpty(discountValidationMessage)) {
                    MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), discountValidationMessage);
                } else if (StringUtils.isNotEmpty(buyerNoteValidationMessage)) {
                    MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), buyerNoteValidationMessage);
                } else if (StringUtils.isNotEmpty(dateTimeError)) {
                    MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), dateTimeError);
                } else if (StringUtils.isNotEmpty(invoiceNumberError)) {
                    MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), invoiceNumberError);
                } else {
                    // The discount is set only once every check has passed.
                    receipt.setAdditionalDiscountPercent(discountPercent);
                    // Each item is recalculated with the new additional discount before the
                    // receipt itself, so that the receipt recalculation runs on the updated items.
                    for (ReceiptItem receiptItem : receipt.getReceiptItemList()) {
                        receiptItem.recalculate(receipt.getAdditionalDiscountPercent(), getBasicData().getMathType(), getBasicData().getNumOfDecimalsInMathRound());
                    }
                    receipt.recalculate(getBasicData().getMathType(), getBasicData().isInVatSystem(), getBasicData().getNumOfDecimalsInMathRound());

                    //update dependent GUI components
                    EventFireHelper.fireCurrentReceiptModifiedEvent(receipt, false);
                    // Also notifies the components showing the receipt items and the LCD text,
                    // then closes the dialog.
                    EventFireHelper.fireChangeOnReceiptsItemsEvent(receipt, null);
                    EventFireHelper.fireSetLcdTextEvent();
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. The remove buttons clear both the view and any
        // matching field, and most of these changes reach the receipt only on Save.
        switch (view.getId()) {
            case R.id.receipt_details_partner:
                onClickPartner();
                break;
            case R.id.btn_rm_partner:
                selectedPartner = null;
                partnerTextView.setText("");
                break;
            case R.id.btn_rm_print_remark:
                printRemarkEditText.setText(null);
                break;
            case R.id.btn_rm_paper_invoice_number:
                paperInvoiceNumberEditText.setText(null);
                break;
            case R.id.btn_rm_buyer_note:
                buyerNoteEditText.setText(null);
                break;
            // The tip is removed from the receipt manager right away, not on Save, so Cancel does
            // not bring it back.
            case R.id.btn_rm_tip:
                getReceiptManager().setTip(null);
                btnTip.setText("");
                break;
            case R.id.btn_rm_advance:
                selectedAdvance = null;
                advanceTextView.setText("");
                break;
            case R.id.btn_rm_invoice_number:
                invoiceNumberEditText.setText(null);
                break;
            case R.id.receipt_details_advance:
                onClickAdvance();
                break;
            // The tip dialog is given this fragment, through which it can refresh the tip label
            // with updateTipLabel.
            case R.id.btn_tip:
                TipEntryDialogFragment tipEntryDialogFragment = TipEntryDialogFragment.newInstance(
                        (PosInterface) getActivity(), (PosFragment) getParentFragment(), this,
                        getReceiptManager().getCurrentReceipt());
                tipEntryDialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
                break;
            case R.id.btn_rm_additional_discount:
                // Clearing the discount writes 0 in the same format that is parsed on Save.
                additionalDiscountPercentEditText.setText(NumberUtil.formatAsDecimalWithDotSeparator(0.0d));
                break;
            case R.id.date_picker_paper_invoice:
                // Opens the picker at the chosen date, or at today when none is set.
                showDatePicker(date, true);
                break;
            case R.id.time_picker_paper_invoice:
                showTimePicker(time, true);
                break;
            // Clears only the local date and time. The receipt's stored date/time changes on Save,
            // where an empty paper invoice number clears it and a non-empty one makes Save report
            // the missing date and time.
            case R.id.btn_rm_paper_invoice_date_time:
                date = null;
                time = null;
                datePickerBtn.setText("");
                timePickerBtn.setText("");
                break;
            case R.id.date_picker:
                showDatePicker(date, true);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Looks the spinner up again in the root view and stores it back into the field before
        // handling the selection.
        Spinner selectedDocumentTypeSpinner = documentTypeSpinner = mView.findViewById(R.id.receipt_details_document_type_spinner);
        // A position equal to the last handled one is skipped. For example, with the receipt at
        // position 2, choosing position 2 again does nothing, while choosing position 1 applies
        // the type and records 1.
        if (position != spinnerLastPosition) {
            documentTypeTypeSelected(selectedDocumentTypeSpinner, position);
            spinnerLastPosition = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Opens partner selection. Its callback replaces the pending partner, and a null partner
     * clears both the selection and the label.
     */
    private void onClickPartner() {
        PartnerSelectDialogFragment partnerSelectDialogFragment = new PartnerSelectDialogFragment();
        partnerSelectDialogFragment.setOnPartnerSelectedListener(new PartnerSelectDialogFragment.OnPartnerSelectedListener() {
            @Override
            public void onPartnerSelected(Partner partner) {
                selectedPartner = partner;
                partnerTextView.setText(partner != null ? partner.getPartnerName() : "");
            }
        });
        partnerSelectDialogFragment.show(getActivity().getSupportFragmentManager(),
                PartnerSelectDialogFragment.TAG);
    }

    /**
     * Opens advance selection. Its callback replaces the pending advance and shows its receipt
     * number, or clears the label when given null.
     */
    private void onClickAdvance() {
        AdvanceSelectDialogFragment advanceSelectDialogFragment = new AdvanceSelectDialogFragment();
        advanceSelectDialogFragment.setOnAdvanceSelectedListener(new AdvanceSelectDialogFragment.OnAdvanceSelectedListener() {
            @Override
            public void onAdvanceSelected(Receipt advance) {
                selectedAdvance = advance;
                advanceTextView.setText(advance != null ? advance.getReceiptNumber() : "");
            }
        });
        advanceSelectDialogFragment.show(getActivity().getSupportFragmentManager(),
                AdvanceSelectDialogFragment.TAG);
    }

    /**
     * Builds the document type choices. A COPY receipt offers only COPY; Slovakia offers INVOICE,
     * TRAINING and INVOICE_PAYMENT; Serbia with advances on offers INVOICE, PROFORMA, TRAINING and
     * ADVANCE; all other cases offer INVOICE, PROFORMA and TRAINING.
     */
    protected Spinner initSpinnerDocumentType(int id, AdapterView.OnItemSelectedListener itemSelectedListenerImpl) {
        documentTypeSpinner = mView.findViewById(id);

        DocumentType[] documentTypeArr;
        if (receipt.getDocumentTypeEnum().equals(DocumentType.COPY)) {
            documentTypeArr = new DocumentType[]{DocumentType.COPY};
        } else if (getBasicData().isCompanyInSlovakia()) {
            documentTypeArr = new DocumentType[]{DocumentType.INVOICE, DocumentType.TRAINING, DocumentType.INVOICE_PAYMENT};
        } else if (getBasicData().isCompanyInSerbia()) {
            if (getResources().getBoolean(R.bool.rs_advances_on)) {
                documentTypeArr = new DocumentType[]{DocumentType.INVOICE, DocumentType.PROFORMA, DocumentType.TRAINING, DocumentType.ADVANCE};
            } else {
                documentTypeArr = new DocumentType[]{DocumentType.INVOICE, DocumentType.PROFORMA, DocumentType.TRAINING};
            }
        } else {
            documentTypeArr = new DocumentType[]{DocumentType.INVOICE, DocumentType.PROFORMA, DocumentType.TRAINING};
        }

        DocumentTypeAdapter documentTypeAdapter =
                new DocumentTypeAdapter(getActivity(), R.layout.simple_spinner_item_custom, R.layout.simple_spinner_item_custom_dropdown, documentTypeArr);
        documentTypeSpinner.setAdapter(documentTypeAdapter);
        documentTypeSpinner.setOnItemSelectedListener(itemSelectedListenerImpl);
        // Preselects the receipt's current type by its index in the array. For example, a Slovak
        // INVOICE_PAYMENT receipt gets index 2.
        documentTypeSpinner.setSelection(
                Arrays.asList(documentTypeArr).indexOf(DocumentType.getDocumentType(receipt.getDocumentType())));

        return documentTypeSpinner;
    }

    /**
     * Applies the chosen type to the receipt immediately. In Serbia a type different from the
     * receipt's current one drops the pending advance. In Slovakia any type other than
     * INVOICE_PAYMENT hides the invoice number row and wipes additionalData.
     */
    protected void documentTypeTypeSelected(Spinner selectedPlTypeSpinner, int position) {
        selectedPlTypeSpinner.setSelection(position);

        DocumentType documentType = (DocumentType) selectedPlTypeSpinner.getSelectedItem();
        if (getBasicData().isCompanyInSerbia() && documentType.getId() != receipt.getDocumentType()) {
            //reset receipt advance attribute and view
            this.advanceTextView.setText("");
            this.selectedAdvance = null;
        }
        receipt.setDocumentType(documentType.getId());
        if (getBasicData().isCompanyInSlovakia()) {
            if (documentType == DocumentType.INVOICE_PAYMENT) {
                invoiceNumberTableRow.setVisibility(View.VISIBLE);
            } else {
                invoiceNumberTableRow.setVisibility(View.GONE);
                receipt.setAdditionalData(null);
            }
        }
    }

    /**
     * Refreshes the tip label in the same format used in onCreateDialog, reading the tip total
     * from the receipt manager.
     */
    public void updateTipLabel() {
        this.btnTip.setText(String.format("%s %s", NumberUtil.formatAsDecimalWithDotSeparator(getReceiptManager().getTip().getTotal()), getBasicData().getCompanyCurrency()));
    }

    /**
     * Shows the date picker
     * @param date Date
     * @param canEdit boolean
     */
    private void showDatePicker(Date date, boolean canEdit) {
        // Preloads the picker with the given date, or the current date when none is given, passed
        // as year, month and day arguments.
        DatePickerFragment dpf = new DatePickerFragment();
        Calendar calendar = Calendar.getInstance();
        if (date == null) {
            calendar.setTime(new Date());
        } else {
            calendar.setTime(date);
        }

        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so January goes out as 0. The date callback receives the
        // month in the same form and passes it on unchanged.
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        dpf.setArguments(args);

        // The callback stores the picked date and updates the date button.
        dpf.setCallBack(dateSelectedListener);
        dpf.show(getParentFragmentManager(), "Date Picker");
    }

    /**
     * OnDateSet listener
     */
    DatePickerDialog.OnDateSetListener dateSelectedListener = new DatePickerDialog.OnDateSetListener() {
        // Replaces the pending date with the picked year, month and day and shows it in localized
        // form. It reaches the receipt only through the merge on Save.
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            date = DateTimeUtil.instantiateDate(year, month, day);
            datePickerBtn.setText(DateTimeUtil.getLocalizedDate(date, false));
        }
    };

    /**
     * Shows the time picker
     * @param date Date
     * @param canEdit boolean
     */
    private void showTimePicker(Date date, boolean canEdit) {
        // Preloads the picker with the hour and minute of the given time, or of now when none is
        // given.
        TimePickerFragment tpf = new TimePickerFragment();
        Calendar calendar = Calendar.getInstance();
        if (date == null) {
            calendar.setTime(new Date());
        } else {
            calendar.setTime(date);
        }

        Bundle args = new Bundle();
        args.putInt("hourOfDay", calendar.get(Calendar.HOUR_OF_DAY));
        args.putInt("minute", calendar.get(Calendar.MINUTE));
        tpf.setArguments(args);

        // The callback stores the picked time and updates the time button.
        tpf.setCallBack(timeSelectedListener);
        tpf.show(getParentFragmentManager(), "Time Picker");
    }

    /**
     * Builds a time for today at the picked hour and minute. Because Save merges it with date, the
     * day part here has no effect; for example, picking 14:30 with a chosen date gives that date
     * at 14:30.
     */
    TimePickerDialog.OnTimeSetListener timeSelectedListener =  new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            time = DateTimeUtil.getTodayWithTimeSet(hourOfDay, minute);
            timePickerBtn.setText(DateTimeUtil.getLocalizedTime(time));
        }
    };
}
