/*
 * show makes the dialog not cancelable, so only its buttons close it. onCreateDialog lists every
 * payment type except multi payment at amount 0, and MultiPaymentAdapter holds those amounts and
 * the amount-left label. Confirm checks their sum against amountToPay and passes them to
 * onAmountsConfirmed, which builds the Payment rows. The receipt manager's
 * getChangePaymentTypeToMultiPayment flag decides both what Cancel does and where the payments go.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.fragment.PosFragment;
import hr.fenmera.adeopos.gui.adapter.MultiPaymentAdapter;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.model.PaymentTypeWithAmount;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;

/**
 * Splits a multi-payment receipt into one amount per payment type. The amounts must add up to the
 * amount to pay (for a Serbian invoice, the total less the advances it settles); each non-zero
 * amount becomes a paid payment. On fiscalization the payments go to the receipt and the
 * fiscalization goes on; on a change of payment type to multi payment they are the new payments.
 */
public class MultiPaymentDialogFragment extends BaseDialogFragment {

    public static final String TAG = "MultiPaymentDialogFragment";

    private PosFragment posFragment;
    private Receipt receipt;

    public static void show(FragmentManager fragmentManager, PosFragment posFragment, Receipt receipt) {
        MultiPaymentDialogFragment fragment = new MultiPaymentDialogFragment();
        fragment.posFragment = posFragment;
        fragment.receipt = receipt;
        // Back and outside taps are blocked, so the flow always goes through Cancel, which may
        // revert a payment-type change, or Confirm, which continues.
        fragment.setCancelable(false);
        fragment.show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(requireActivity(), R.layout.multi_payment_layout, null);
        TextView amountLeft = view.findViewById(R.id.multi_payment_amount_left);
        List<PaymentTypeWithAmount> amounts = new ArrayList<>();
        for (PaymentType paymentType : getPaymentTypeManager().getPaymentTypesWithoutMultiPayment()) {
            // Each type starts at 0, and the cashier fills in the amounts in the list.
            amounts.add(new PaymentTypeWithAmount(paymentType, 0));
        }
        final MultiPaymentAdapter adapter = new MultiPaymentAdapter(requireActivity(), R.layout.multi_payment_list_item, amounts, amountLeft, receipt);
        ListView listView = view.findViewById(R.id.multi_payment_list);
        listView.setAdapter(adapter);
        // The amount left is computed once up front, before any amount is entered.
        adapter.calculateAmountLeft();

        final AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.multi_payment_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, (d, which) -> {
                    // The flag tells the two callers apart. After a change of payment type, Cancel
                    // hands the receipt to revertChangePaymentType; during fiscalization, Cancel
                    // only closes.
                    if (getReceiptManager().getChangePaymentTypeToMultiPayment()) {
                        posFragment.revertChangePaymentType(receipt);
                    }
                })
                .create();
        // Confirm closes the dialog only when the amounts add up.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Focus is cleared and the amount left recomputed before the check, so the values are
            // read with no field still being edited.
            View focused = dialog.getCurrentFocus();
            if (focused != null) {
                focused.clearFocus();
            }
            adapter.calculateAmountLeft();
            // The rounded difference must be exactly 0. With 100 to pay, 60 + 39.99 leaves 0.01
            // and is refused. 60.1 + 39.9, whose double sum can be off by a tiny fraction, rounds
            // to 0 and passes.
            if (NumberUtil.round2(amountToPay() - sum(adapter.getValues())) != 0) {
                Toast.makeText(requireActivity(), R.string.multi_payment_sum_warning, Toast.LENGTH_LONG).show();
                return;
            }
            // The dialog is dismissed before the callback, so the next step of the flow starts
            // with it already closed.
            dialog.dismiss();
            onAmountsConfirmed(adapter.getValues());
        }));
        return dialog;
    }

    private double amountToPay() {
        // Only a Serbian invoice with a referenced-by receipt id subtracts the advances from
        // ReceiptHelper. A total of 500 with 200 in advances leaves 300 to split; every other
        // receipt splits its full total.
        if (getBasicData().isCompanyInSerbia() && receipt.getDocumentTypeEnum() == DocumentType.INVOICE
                && receipt.getReferencedByReceiptId() != null) {
            return receipt.getTotal() - ReceiptHelper.getAdvancesTotalAmount(receipt, getReceiptManager());
        }
        return receipt.getTotal();
    }

    private static double sum(List<PaymentTypeWithAmount> amounts) {
        // This is a plain double sum; rounding is left to the check that calls it.
        double sum = 0;
        for (PaymentTypeWithAmount amount : amounts) {
            sum += amount.getAmount();
        }
        return sum;
    }

    private void onAmountsConfirmed(List<PaymentTypeWithAmount> amounts) {
        List<Payment> payments = new ArrayList<>();
        for (PaymentTypeWithAmount amount : amounts) {
            // Rows left at 0 make no payment. Any other amount, negative included, becomes one.
            if (amount.getAmount() != 0) {
                Payment payment = new Payment();
                payment.setPaymentIntegrationId(amount.getPaymentType().getIntegrationId());
                payment.setIsPaid(true);
                // Each payment is stamped with the current time without milliseconds and marked
                // paid at once.
                payment.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
                payment.setReceiptIntegrationId(receipt.getIntegrationId());
                // Rounded again so each stored amount has at most two decimals, even if more were
                // entered.
                payment.setAmount(NumberUtil.round2(amount.getAmount()));
                payments.add(payment);
            }
        }
        // On a change to multi payment the list is only staged with setNewPaymentList and passed
        // to handlePayments together with the receipt's current list. Otherwise it becomes the
        // receipt's payment list, and fiscalization goes on in fiscalCancel4.
        if (getReceiptManager().getChangePaymentTypeToMultiPayment()) {
            getReceiptManager().setNewPaymentList(payments);
            posFragment.handlePayments(receipt, payments, receipt.getPaymentList());
        } else {
            getReceiptManager().setReceiptPaymentList(payments);
            posFragment.fiscalCancel4();
        }
    }
}
