/*
 * Opens an AlertDialog for one item's quantity, pre-filled and selected for overwriting. On
 * confirm the typed value goes to the receipt manager by the item's integration id, and the
 * returned receipt is broadcast through two events so the screens refresh. Cancel closes without
 * changes.
 */
package hr.fenmera.adeopos.gui.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.helper.DecimalFilter;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.util.NumberUtil;

/**
 * Prompt for changing the quantity of a single receipt item on the current receipt; a quantity of
 * 0 removes the item.
 */
public class QuantityDialog {

    public void show(final Context context, final String receiptItemIntegrationId, final String currentQuantity, final PosInterface posInterface) {
        View promptView = LayoutInflater.from(context).inflate(R.layout.quantity_prompt, null);
        final EditText userInput = promptView.findViewById(R.id.editTextDialogUserInput);
        // Same sign rule as the item entry and price/quantity dialogs.
        userInput.setFilters(new InputFilter[]{new DecimalFilter(posInterface.getBasicData().getQuantityDecimals(),
                !posInterface.getBasicData().isNegativeInvoiceSpecificProcedureOn())});
        userInput.setText(currentQuantity);
        // Selecting the current value means the first keystroke replaces it.
        userInput.selectAll();

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(promptView)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.confirm), (dialog, id) -> {
                    // Empty or unparsable text becomes 0, so clearing the field and confirming
                    // removes the item.
                    double quantity = NumberUtil.valueOfDoubleWithDefault(userInput.getText().toString(), 0);
                    // The manager applies the change and returns the receipt, which both events
                    // carry.
                    Receipt receipt = posInterface.getReceiptManager().resourceQtyChanged(receiptItemIntegrationId, quantity);
                    EventFireHelper.fireCurrentReceiptModifiedEvent(receipt, false);
                    EventFireHelper.fireChangeOnReceiptsItemsEvent(receipt, null);
                })
                .setNegativeButton(context.getString(R.string.cancel), (dialog, id) -> dialog.cancel())
                .create();
        // The window exists only after create(). This opens the keyboard at once and pans the
        // dialog so the field stays visible.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        alertDialog.show();
    }
}
