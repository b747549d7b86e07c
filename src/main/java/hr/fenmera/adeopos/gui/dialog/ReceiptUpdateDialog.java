/*
 * Shows the receipt's print remark in an editable field and, on Save, writes it back to the
 * receipt, stores it when it has a database id, and fires a refresh event. A failed save shows the
 * error as a toast and fires nothing.
 */
package hr.fenmera.adeopos.gui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;

/**
 * Edits the print remark of a receipt picked in the receipt list. A saved receipt is stored at
 * once; the screens showing it are refreshed.
 */
public class ReceiptUpdateDialog {

    public void show(final Context context, final Receipt receipt, final PosInterface posInterface) {
        View view = LayoutInflater.from(context).inflate(R.layout.receipt_update_layout, null);
        final EditText printRemark = view.findViewById(R.id.receipt_update_print_remark);
        printRemark.setText(receipt.getPrintRemark());

        new AlertDialog.Builder(context)
                .setTitle(R.string.receipt_update_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // The remark is set on the object before saving, so it stays changed in memory
                    // even if the save fails. A receipt without an id is only changed in memory.
                    receipt.setPrintRemark(printRemark.getText().toString());
                    try {
                        if (receipt.getId() != null) {
                            posInterface.getReceiptManager().saveOrUpdate(receipt, true, false);
                        }
                    } catch (AdeoPOSException e) {
                        // Returning here skips the events, so the screens keep showing the old
                        // remark.
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Identity comparison: only the very object held as current receipt refreshes
                    // the current receipt views; any other receipt refreshes the lists that show
                    // it.
                    if (receipt == posInterface.getReceiptManager().getCurrentReceipt()) {
                        EventFireHelper.fireCurrentReceiptModifiedEvent(receipt, false);
                    } else {
                        EventFireHelper.fireNonCurrentReceiptChangedEvent(receipt);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
