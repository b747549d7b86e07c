/*
 * The static show() stores the screen, the receipt and the cash share on a new instance, and
 * onCreateDialog builds the view from them. A TextWatcher redraws the change after every edit. A
 * click listener, attached once the dialog is shown, checks the amount, writes it to the receipt
 * and calls back into PosFragment. Both paths read the field through receivedAmount, so they treat
 * the entry the same way.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.fragment.PosFragment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.util.NumberUtil;

/**
 * Cash change calculator shown when a receipt paid (partly) in cash is fiscalized: the cash
 * received gives the change, both are kept on the receipt for its print, and the fiscalization
 * goes on. An empty field counts as the exact amount; less than the amount is refused.
 */
public class CalculateCashChangeDialogFragment extends BaseDialogFragment {

    public static final String TAG = "CalculateCashChangeDialogFragment";

    private PosFragment posFragment;
    private Receipt receipt;
    /**
     * This is the part of the receipt paid in cash, and the received amount is measured against
     * it. The Double passed to show is unboxed into it, so it must not be null.
     */
    private double cashAmount;

    public static void show(FragmentManager fragmentManager, PosFragment posFragment, Receipt receipt, Double cashAmount) {
        CalculateCashChangeDialogFragment fragment = new CalculateCashChangeDialogFragment();
        fragment.posFragment = posFragment;
        fragment.receipt = receipt;
        fragment.cashAmount = cashAmount;
        fragment.show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(requireActivity(), R.layout.calculate_cash_change_layout, null);
        TextView amount = view.findViewById(R.id.cash_change_amount);
        final EditText received = view.findViewById(R.id.cash_change_received);
        final TextView change = view.findViewById(R.id.cash_change_change);
        amount.setText(NumberUtil.formatAsDecimalWithDotSeparator(cashAmount));
        // The change starts at 0, which matches an empty field, since an empty field counts as
        // exactly the cash amount.
        change.setText(NumberUtil.formatAsDecimalWithDotSeparator(0d));
        received.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The change is recomputed after every edit and rounded to two decimals. A
                // shortfall is shown as a negative number: 50 received against 62.4 gives
                // round2(-12.4) = -12.4.
                change.setText(NumberUtil.formatAsDecimalWithDotSeparator(NumberUtil.round2(receivedAmount(received) - cashAmount)));
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.cash_change_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.btn_continue, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The positive button is built with a null listener, and its click handler is replaced
        // after show. AlertDialog's own button listener always dismisses the dialog; this handler
        // lets a too-small amount keep it open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            double cashReceived = receivedAmount(received);
            // Rounding before the test keeps a difference smaller than half a cent from being
            // refused. Received 10.3 against 10.3 rounds to 0 and passes.
            if (NumberUtil.round2(cashReceived - cashAmount) < 0) {
                Toast.makeText(requireActivity(), R.string.cash_change_received_too_small, Toast.LENGTH_LONG).show();
                return;
            }
            // Both values are stored rounded, and before fiscalCancel6 runs, so they are already
            // on the receipt when the flow goes on.
            receipt.setCashReceived(NumberUtil.round2(cashReceived));
            receipt.setCashChange(NumberUtil.round2(cashReceived - cashAmount));
            dialog.dismiss();
            posFragment.fiscalCancel6();
        }));
        return dialog;
    }

    private double receivedAmount(EditText received) {
        // The default of valueOfDoubleWithDefault is the cash amount itself, so an empty field
        // yields a change of 0.
        return NumberUtil.valueOfDoubleWithDefault(received.getText().toString(), cashAmount);
    }
}
