/*
 * Offers payment types other than the receipt's current one. It starts from all active types, or
 * from those without multi payment, and drops the type whose id the receipt already has. The rest
 * appear as a single-choice list with the first item preselected. The checked field follows taps,
 * and Confirm hands paymentTypes.get(checked) to the listener. When no type remains, the dialog
 * shows no Confirm button.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;

/**
 * Picks a new payment type for a fiscalized receipt among the active ones other than its own
 * (multi payment only when asked for); the choice goes to the listener on Confirm.
 */
public class UpdatePaymentTypeDialogFragment extends BaseDialogFragment {

    public static final String TAG = "UpdatePaymentTypeDialogFragment";

    public interface OnPaymentTypeSelectedListener {
        void onPaymentTypeSelected(PaymentType paymentType);
    }

    private PosInterface posInterface;
    private Receipt receipt;
    private boolean includeMultiPayment;
    private OnPaymentTypeSelectedListener onPaymentTypeSelectedListener;
    /**
     * An index into the filtered paymentTypes list, not into the manager's list. It is reset to 0
     * on each build to match the item shown as preselected.
     */
    private int checked;

    public static UpdatePaymentTypeDialogFragment newInstance(PosInterface posInterface, Receipt receipt, boolean includeMultiPayment) {
        UpdatePaymentTypeDialogFragment fragment = new UpdatePaymentTypeDialogFragment();
        fragment.posInterface = posInterface;
        fragment.receipt = receipt;
        fragment.includeMultiPayment = includeMultiPayment;
        return fragment;
    }

    public void setOnPaymentTypeSelectedListener(OnPaymentTypeSelectedListener onPaymentTypeSelectedListener) {
        this.onPaymentTypeSelectedListener = onPaymentTypeSelectedListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<PaymentType> paymentTypes = new ArrayList<>();
        for (PaymentType paymentType : includeMultiPayment ? posInterface.getPaymentTypeManager().getActivePaymentTypes()
                : posInterface.getPaymentTypeManager().getPaymentTypesWithoutMultiPayment()) {
            // equals is called on each type's id, so every type needs a non-null id. A receipt
            // whose payment type id is null keeps every type in the list.
            if (!paymentType.getId().equals(receipt.getPaymentTypeId())) {
                paymentTypes.add(paymentType);
            }
        }
        // names mirrors paymentTypes index for index, so the chosen row's index selects the
        // matching type.
        String[] names = new String[paymentTypes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = paymentTypes.get(i).getName();
        }
        checked = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.change_payment_type_dialog_title)
                .setSingleChoiceItems(names, checked, (dialog, which) -> checked = which)
                .setNegativeButton(R.string.cancel, null);
        // Without candidates Confirm is left out, so paymentTypes.get(checked) never runs on an
        // empty list; only Cancel remains.
        if (!paymentTypes.isEmpty()) {
            builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                if (onPaymentTypeSelectedListener != null) {
                    onPaymentTypeSelectedListener.onPaymentTypeSelected(paymentTypes.get(checked));
                }
            });
        }
        return builder.create();
    }
}
