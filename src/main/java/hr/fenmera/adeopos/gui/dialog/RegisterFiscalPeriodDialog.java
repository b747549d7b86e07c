/*
 * Builds a dialog once in the constructor, showing the period's deposit and offering an operation,
 * an amount and a remark. Confirm reads the radio choice, parses the amount and passes everything,
 * with the dialog, to the listener. show() may be called after construction.
 */
package hr.fenmera.adeopos.gui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalPeriodOperation;
import hr.fenmera.adeoposlib.util.NumberUtil;

/**
 * Asks for a cash operation of the open fiscal period (deposit, credit, initial amount or counted cash), its
 * amount and a remark. The listener gets the dialog and closes it itself once the operation is
 * accepted; an amount that is not a number comes as null.
 */
public class RegisterFiscalPeriodDialog {

    public interface OnFiscalPeriodOperationSelectedEventListener {
        void fiscalPeriodOperationSelectedEvent(AlertDialog alertDialogView, FiscalPeriodOperation operation, Double amount, String remark);
    }

    /**
     * Built once, so show() can reopen the same dialog with the values already entered.
     */
    private final AlertDialog alertDialog;

    public RegisterFiscalPeriodDialog(Context context, FiscalPeriod fiscalPeriod, final OnFiscalPeriodOperationSelectedEventListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.register_fiscal_period_layout, null);
        final RadioGroup operations = view.findViewById(R.id.fiscal_period_operation);
        final EditText amount = view.findViewById(R.id.fiscal_period_amount);
        final EditText remark = view.findViewById(R.id.fiscal_period_remark);
        TextView deposit = view.findViewById(R.id.fiscal_period_deposit);
        // Shows the period's current deposit as a reference for the entry.
        deposit.setText(NumberUtil.formatAsDecimalWithDotSeparator(fiscalPeriod.getDeposit()));

        // The positive button gets no listener here, because AlertDialog would close the dialog
        // after any listener set through the builder.
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.fiscal_period_operation_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The confirm button does not close the dialog: the listener closes it when it accepts
        // the operation, and leaves it open to correct the amount.
        alertDialog.setOnShowListener(d -> alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            FiscalPeriodOperation operation;
            // Deposit is the fallback, used both when its radio button is checked and when none
            // is.
            if (operations.getCheckedRadioButtonId() == R.id.fiscal_period_operation_credit) {
                operation = FiscalPeriodOperation.Credit;
            } else if (operations.getCheckedRadioButtonId() == R.id.fiscal_period_operation_initial) {
                operation = FiscalPeriodOperation.Initial;
            } else if (operations.getCheckedRadioButtonId() == R.id.fiscal_period_operation_state) {
                operation = FiscalPeriodOperation.State;
            } else {
                operation = FiscalPeriodOperation.Deposit;
            }
            Double value;
            try {
                // Double.valueOf needs a dot as separator: "12.5" parses, while "12,5" or an empty
                // field throws and yields null.
                value = Double.valueOf(amount.getText().toString());
            } catch (NumberFormatException e) {
                value = null;
            }
            // The remark is passed as typed and may be empty.
            listener.fiscalPeriodOperationSelectedEvent(alertDialog, operation, value, remark.getText().toString());
        }));
    }

    public void show() {
        alertDialog.show();
    }
}
