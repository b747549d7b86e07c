/*
 * Builds a read-only details dialog for one receipt. It inflates a table layout, fills text views
 * from the receipt held in a field, and shows or hides rows based on the company's country and the
 * settings from getBasicData(). The Serbia, Croatia and Slovakia checks run one after another, and
 * each block only makes its own rows visible and fills their values. Related receipts come from
 * getReceiptManager() and payment type names from getPaymentTypeManager(), all fetched
 * synchronously while the dialog is being created. The resulting dialog has a single neutral OK
 * button that dismisses it.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.helper.UserHelper;
import hr.fenmera.adeopos.helper.ViewLoader;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.model.ReceiptAdditionalData;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;

import java.util.List;

/**
 * Dialog fragment whose only own state is the receipt given to newInstance; the BaseDialogFragment
 * superclass supplies the basic data and manager accessors used below.
 */
public class ReceiptDetailsDialogFragment extends BaseDialogFragment {

    public static final String TAG = ReceiptDetailsDialogFragment.class.getSimpleName();

    /**
     * Receipt to display; when it is null the whole filling block is skipped and the layout is
     * shown with its default texts and visibilities.
     */
    private Receipt mReceipt;

    /**
     * The factory assigns the receipt directly to the field rather than to the fragment arguments,
     * so the dialog shows receipt data only when it is built through this method.
     */
    public static ReceiptDetailsDialogFragment newInstance(Receipt receipt) {
        ReceiptDetailsDialogFragment receiptDetailsDialogFragment = new ReceiptDetailsDialogFragment();
        receiptDetailsDialogFragment.mReceipt = receipt;
        return receiptDetailsDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Inflated with a null parent because the dialog that will host the view does not exist
        // yet; the view is attached later through setView.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.receipt_details_layout, null);

        if (mReceipt != null) {

            ViewLoader.findTextViewById(view, R.id.textView_receipt_property_receipt_number).setText(mReceipt.getReceiptFiscalNumber());
            // The localized state name depends on the RS registration flag, the same flag that
            // later decides whether ZK and JIR are filled.
            ViewLoader.findTextViewById(view, R.id.textView_receipt_property_state).setText(mReceipt.getReceiptState().getLocalizedName(getBasicData().isRsRegistrationEnabled()));
            ViewLoader.findTextViewById(view, R.id.textView_receipt_property_created_by_user).setText(UserHelper.getUserFullName(mReceipt.getPosUser()));

            ViewLoader.findTextViewById(view, R.id.textView_receipt_property_created_datetime).setText(DateTimeUtil.getLocalizedDateTime(mReceipt.getDateTime()));
            ViewLoader.findTextViewById(view, R.id.textView_receipt_property_last_edit_datetime).setText(DateTimeUtil.getLocalizedDateTime(mReceipt.getDateTime()));

            ViewLoader.findTextViewById(view, R.id.textView_receipt_property_total).setText(NumberUtil.formatAsDecimalWithDotSeparator(mReceipt.getTotal()));
            // The discount percent is widened to double before formatting, and a percent sign is
            // appended after the formatted number.
            ViewLoader.findTextViewById(view, R.id.textView_receipt_property_discount).setText(NumberUtil.formatAsDecimalWithDotSeparator((double) mReceipt.getAdditionalDiscountPercent()) + "%");
            ViewLoader.findTextViewById(view, R.id.textView_receipt_property_fiscalization_datetime).setText(DateTimeUtil.getLocalizedDateTime(mReceipt.getFiscalizationDateTime(), ""));

            // For Serbian companies, the document type and buyer note rows are shown, and the ZK
            // and additional discount rows are always hidden, whatever the receipt.
            if (getBasicData().isCompanyInSerbia()) {
                ViewLoader.findTableRowById(view, R.id.table_row_document_type).setVisibility(View.VISIBLE);
                ViewLoader.findTableRowById(view, R.id.table_row_line_document_type).setVisibility(View.VISIBLE);
                ViewLoader.findTextViewById(view, R.id.textView_receipt_property_document_type).setText((mReceipt.getDocumentTypeEnum().label()));

                TableRow tableRowZk = ViewLoader.findTableRowById(view, R.id.table_row_zk);
                TableRow zkTableRowDivider = ViewLoader.findTableRowById(view, R.id.table_row_zk_divider);

                tableRowZk.setVisibility(View.GONE);
                zkTableRowDivider.setVisibility(View.GONE);

                ViewLoader.findTableRowById(view, R.id.table_row_buyer_note).setVisibility(View.VISIBLE);
                ViewLoader.findTableRowById(view, R.id.table_row_buyer_note_divider).setVisibility(View.VISIBLE);

                // A missing partner note is replaced by an empty string, so the buyer note row
                // shows blank.
                ViewLoader.findTextViewById(view, R.id.textView_receipt_property_buyer_note)
                        .setText(mReceipt.getPartnerNote() != null ? mReceipt.getPartnerNote() : "");

                TableRow tableRowAdditionalDiscount = ViewLoader.findTableRowById(view, R.id.table_row_additional_discount);
                TableRow additionalDiscountDivider = ViewLoader.findTableRowById(view, R.id.table_row_additional_discount_divider);

                tableRowAdditionalDiscount.setVisibility(View.GONE);
                additionalDiscountDivider.setVisibility(View.GONE);

                TableRow tableRowAdvance = ViewLoader.findTableRowById(view, R.id.table_row_advance);
                TableRow advanceDivider = ViewLoader.findTableRowById(view, R.id.table_row_advance_divider);

                // The advance row is shown only when the rs_advances_on resource flag is true;
                // otherwise it keeps the visibility set in the layout.
                if (getResources().getBoolean(R.bool.rs_advances_on)) {
                    tableRowAdvance.setVisibility(View.VISIBLE);
                    advanceDivider.setVisibility(View.VISIBLE);
                }

                TableRow tableRowAdvancePaidDateTime = ViewLoader.findTableRowById(view, R.id.table_row_advance_paid_date_time);
                TableRow advancePaidDateTimeDivider = ViewLoader.findTableRowById(view, R.id.table_row_advance_paid_date_time_divider);
                
                // Advance references are looked up only when another receipt refers to this one.
                // The paid date starts empty because only the INVOICE branch fills it.
                if (mReceipt.getReferencedByReceiptId() != null) {

                    String advanceInvoiceNumber;
                    String advanceInvoicePaidDate = "";

                    // For an invoice, the referencing receipt is loaded first, and the receipts it
                    // references are listed; the first of those supplies both the number and the
                    // paid date.
                    if (mReceipt.getDocumentTypeEnum() == DocumentType.INVOICE) {

                        if (getResources().getBoolean(R.bool.rs_advances_on)) {
                            tableRowAdvancePaidDateTime.setVisibility(View.VISIBLE);
                            advancePaidDateTimeDivider.setVisibility(View.VISIBLE);
                        }

                        Receipt invoicePaymentReceipt = getReceiptManager().getReceiptById(mReceipt.getReferencedByReceiptId());
                        List<Receipt> advanceInvoices = getReceiptManager().findAllReferencedReceipts(invoicePaymentReceipt);

                        if (!advanceInvoices.isEmpty()) {
                            advanceInvoiceNumber = advanceInvoices.get(0).getReceiptFiscalNumber();
                            advanceInvoicePaidDate = DateTimeUtil.getLocalizedDateTime(advanceInvoices.get(0).getDateTime());
                        } else {
                            advanceInvoiceNumber = "";
                        }

                    } else {

                        // For any other document type, the receipts referenced by this receipt are
                        // listed directly. Only the first one's fiscal number is used, and the
                        // paid-date text stays empty.
                        List<Receipt> referencedReceipts = getReceiptManager().findAllReferencedReceipts(mReceipt);

                        if (!referencedReceipts.isEmpty()) {
                            advanceInvoiceNumber = referencedReceipts.get(0).getReceiptFiscalNumber();
                        } else {
                            advanceInvoiceNumber = "";
                        }
                    }

                    // Both text views are filled even when the resource flag left their rows
                    // hidden.
                    ViewLoader.findTextViewById(view, R.id.textView_receipt_property_advance_paid_date_time).setText(advanceInvoicePaidDate);
                    ViewLoader.findTextViewById(view, R.id.textView_receipt_property_advance).setText(advanceInvoiceNumber);
                }
            }

            if (getBasicData().isCompanyInCroatia()) {
                // A tip is a separate receipt, found by filtering documents whose additional data
                // matches this receipt's integration id.
                List<Receipt> tipReceipts = getReceiptManager().getFilteredDocuments(new ReceiptFilter().setAdditionalData(mReceipt.getIntegrationId()), null, true);

                // Only the first matching tip receipt is shown; with no match, the five tip rows
                // keep their layout visibility.
                if (!tipReceipts.isEmpty()) {
                    Receipt receipt = tipReceipts.get(0);

                    TableRow tableRowTipLabel = ViewLoader.findTableRowById(view, R.id.textView_receipt_property_tip_label_row);
                    TableRow tableRowTipAmount = ViewLoader.findTableRowById(view, R.id.textView_receipt_property_tip_amount_row);
                    TableRow tableRowTipPaymentType = ViewLoader.findTableRowById(view, R.id.textView_receipt_property_tip_payment_type_row);
                    TableRow tableLine15 = ViewLoader.findTableRowById(view, R.id.table_row_line15);
                    TableRow tableLine16 = ViewLoader.findTableRowById(view, R.id.table_row_line16);

                    tableRowTipLabel.setVisibility(View.VISIBLE);
                    tableRowTipAmount.setVisibility(View.VISIBLE);
                    tableRowTipPaymentType.setVisibility(View.VISIBLE);
                    tableLine15.setVisibility(View.VISIBLE);
                    tableLine16.setVisibility(View.VISIBLE);

                    ViewLoader.findTextViewById(view, R.id.textView_receipt_property_tip_amount).setText(NumberUtil.formatAsDecimalWithDotSeparator(receipt.getTotal()));
                    // The payment type is looked up by the tip receipt's own payment type id, not
                    // by the id of the receipt being displayed.
                    ViewLoader.findTextViewById(view, R.id.textView_receipt_property_tip_payment_type).setText(getPaymentTypeManager().getPaymentType(receipt.getPaymentTypeId()).getName());
                }
            }

            TextView textViewZK = ViewLoader.findTextViewById(view, R.id.textView_receipt_property_zk);
            TextView textViewJIR = ViewLoader.findTextViewById(view, R.id.textView_receipt_property_jir);
            // ZK and JIR are filled only when RS registration is enabled. INVISIBLE, rather than
            // GONE, keeps the space they take up in the table.
            if (getBasicData().isRsRegistrationEnabled()) {
                textViewZK.setText(mReceipt.getZk());
                textViewJIR.setText(mReceipt.getJir());
            } else {
                textViewZK.setVisibility(View.INVISIBLE);
                textViewJIR.setVisibility(View.INVISIBLE);
            }

            // The partner name is set only when a partner id is present; otherwise the text view
            // keeps its layout text.
            if (mReceipt.getPartnerId() != null) {
                ViewLoader.findTextViewById(view, R.id.textView_receipt_property_partner).setText(mReceipt.getPartner().getPartnerName());
            }
            ViewLoader.findTextViewById(view, R.id.textView_receipt_property_print_remark).setText(mReceipt.getPrintRemark());

            // The cancelling receipt's number is shown only when a cancelling receipt id exists
            // and that receipt is in one of three states checked by id. The || operators stop at
            // the first state that matches.
            if ((mReceipt.getCanceledByReceiptId() != null)
                    && (
                        getReceiptManager().receiptIsInState(mReceipt.getCanceledByReceipt(), "397ec52f-5fff-4c33-855e-5e6fc4c17f63")
                        || getReceiptManager().receiptIsInState(mReceipt.getCanceledByReceipt(), "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef")
                        || getReceiptManager().receiptIsInState(mReceipt.getCanceledByReceipt(), "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2")
                        )
            ) {
                view.findViewById(R.id.line12_row).setVisibility(View.VISIBLE);
                view.findViewById(R.id.textView_receipt_property_canceled_by_receipt_number_row).setVisibility(View.VISIBLE);
                ViewLoader.findTextViewById(view, R.id.textView_receipt_property_canceled_by_receipt_number).setText(mReceipt.getCanceledByReceipt().getReceiptFiscalNumber());
            }

            if (getBasicData().isCompanyInSlovakia()) {

                // For Slovak companies, the invoice number row and its divider are shown only for
                // invoice payments; other document types keep the layout defaults.
                if ( mReceipt.getDocumentTypeEnum() == DocumentType.INVOICE_PAYMENT) {
                    ViewLoader.findTableRowById(view, R.id.table_row_invoice_number).setVisibility(View.VISIBLE);
                    ViewLoader.findTableRowById(view, R.id.table_row_line17).setVisibility(View.VISIBLE);
                    // Additional data is parsed as JSON only for invoice payments in Slovakia; a
                    // null or empty string gives a null object here, which leaves the invoice
                    // number blank.
                    ReceiptAdditionalData receiptAdditionalData = new Gson().fromJson(mReceipt.getAdditionalData(), ReceiptAdditionalData.class);
                    // The displayed number is the referenced receipt document number read from the
                    // parsed additional data.
                    String invoiceNumber = receiptAdditionalData != null ? receiptAdditionalData.getReferencedReceiptDocumentNumber() : "";
                    ViewLoader.findTextViewById(view, R.id.textView_receipt_property_invoice_number).setText(invoiceNumber);
                }
            }
        }

        // The builder uses the hosting activity as its context, the same activity whose inflater
        // produced the view.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

        alertBuilder.setCancelable(true);
        // The OK button dismisses the dialog explicitly; setCancelable(true) also lets back press
        // or an outside touch close it.
        alertBuilder.setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss());

        AlertDialog dialog = alertBuilder.create();
        // The view is set on the dialog returned by create() instead of on the builder.
        dialog.setView(view);

        return dialog;
    }
}
