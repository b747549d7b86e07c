/*
 * onCreateDialog reads the active payment types and the current receipt once. The single-choice
 * list and the Continue listener share the index held in checked. Continue fires the
 * receipt-modified event only when the chosen type differs from the receipt's. It then always
 * calls fiscalCancel3 on the screen passed to show.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.fragment.PosFragment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;

/**
 * Offers a last change of the payment type when a receipt is fiscalized. Continue keeps the
 * checked type on the receipt and goes on with the fiscalization; Cancel stops it.
 */
public class ChangePaymentTypeDialogFragment extends BaseDialogFragment {

    public static final String TAG = "ChangePaymentTypeDialogFragment";

    private PosFragment posFragment;
    /**
     * This is the index, in the active payment types, of the marked row. It starts at the
     * receipt's own type and follows every tap.
     */
    private int checked;

    public static void show(FragmentManager fragmentManager, PosFragment posFragment) {
        ChangePaymentTypeDialogFragment fragment = new ChangePaymentTypeDialogFragment();
        fragment.posFragment = posFragment;
        fragment.show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<PaymentType> paymentTypes = getPaymentTypeManager().getActivePaymentTypes();
        final Receipt receipt = getReceiptManager().getCurrentReceipt();
        String[] names = new String[paymentTypes.size()];
        // The first row is the fallback when the receipt's current type is not among the active
        // ones.
        checked = 0;
        for (int i = 0; i < paymentTypes.size(); i++) {
            names[i] = paymentTypes.get(i).getName();
            // A receipt without a payment type matches no row, because equals on a non-null id is
            // false for null.
            if (paymentTypes.get(i).getId().equals(receipt.getPaymentTypeId())) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.change_payment_type_dialog_title)
                .setSingleChoiceItems(names, checked, (dialog, which) -> checked = which)
                .setPositiveButton(R.string.btn_continue, (dialog, which) -> {
                    PaymentType paymentType = paymentTypes.get(checked);
                    // Comparing the ids again skips paymentTypeChanged and the event when the
                    // cashier leaves the type as it was.
                    if (!paymentType.getId().equals(receipt.getPaymentTypeId())) {
                        EventFireHelper.fireCurrentReceiptModifiedEvent(getReceiptManager().paymentTypeChanged(paymentType), false);
                    }
                    posFragment.fiscalCancel3();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
