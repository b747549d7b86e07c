/*
 * Shows a prompt for changing the discount percentage of one receipt item, starting from the
 * current value. On confirm, the typed text is parsed and checked against the POS basic data. A
 * rejected value only shows a toast. An accepted one is applied through the receipt manager, and
 * two events announce the changed receipt.
 */
package hr.fenmera.adeopos.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;
import hr.fenmera.adeoposlib.util.ValidationUtil;

public class DiscountPercentDialog {

    public void show(final Context context, final String receiptItemIntegrationId, final String currentPercent, final PosInterface posInterface) {
        LayoutInflater lView = LayoutInflater.from(context);
        View promptView = lView.inflate(R.layout.discount_percent_prompt, null);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setView(promptView);

        final EditText userInput = promptView.findViewById(R.id.editTextDialogUserInput);

        // The field starts with the current percent, fully selected, so typing replaces it instead
        // of appending to it.
        userInput.setText(currentPercent);
        userInput.selectAll();
        alertBuilder.setCancelable(true);
        alertBuilder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Empty or unparsable text becomes 0 rather than failing, so clearing the field
                // and confirming submits a zero discount to the validator.
                double discountPercent = NumberUtil.valueOfDoubleWithDefault(userInput.getText().toString(), 0);


                String errorMessage = ValidationUtil.validateDiscountPercent(discountPercent, context, posInterface.getBasicData());

                // A non-empty message means the value was rejected. The AlertDialog still closes
                // after this listener, so the user has to reopen it to try again.
                if (StringUtils.isNotEmpty(errorMessage)) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    // The manager returns the updated receipt, which both events then carry.
                    Receipt receipt = posInterface.getReceiptManager().resourceDiscountPercentChanged(receiptItemIntegrationId, discountPercent);
                    EventFireHelper.fireCurrentReceiptModifiedEvent(receipt, Boolean.FALSE);
                    EventFireHelper.fireChangeOnReceiptsItemsEvent(receipt, null);
                }
            }
        });
        alertBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog alertD = alertBuilder.create();
        // Opens the keyboard with the dialog and pans the window rather than resizing it.
        alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        alertD.show();
    }

}
