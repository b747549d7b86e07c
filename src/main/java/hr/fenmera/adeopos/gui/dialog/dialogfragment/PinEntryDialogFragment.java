/*
 * newInstance keeps the host, the screen and the pending action in fields and makes the dialog not
 * cancelable, so only Confirm or Cancel ends it. Confirm takes the PIN on the main thread and runs
 * enterPinRs on the application's executor. It posts the outcome back with runOnUiThread, and both
 * Cancel and a failure remove the screen's fiscalization-in-progress dialog.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.fragment.PosFragment;
import hr.fenmera.adeoposlib.model.ReceiptAction;
import hr.fenmera.adeoposlib.provider.fiscalization.rs.FiscalizationVerifyPinResponseRs;

/**
 * Asks for the PIN of the Serbian fiscal device when the tax service needs it. The PIN is checked
 * off the main thread; when it is accepted the same fiscal action is sent again, otherwise the
 * error is shown. Cancel gives the fiscalization up.
 */
public class PinEntryDialogFragment extends BaseDialogFragment {

    public static final String TAG = "PinEntryDialogFragment";

    private PosInterface posInterface;
    private PosFragment posFragment;
    private ReceiptAction receiptAction;

    public static PinEntryDialogFragment newInstance(PosInterface posInterface, PosFragment posFragment, ReceiptAction receiptAction) {
        PinEntryDialogFragment fragment = new PinEntryDialogFragment();
        fragment.posInterface = posInterface;
        fragment.posFragment = posFragment;
        fragment.receiptAction = receiptAction;
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(requireActivity(), R.layout.pin_entry_layout, null);
        final EditText pin = view.findViewById(R.id.pin_entry_pin);
        // The activity is captured while the dialog is open, because the background check finishes
        // after Confirm has already closed the dialog. runOnUiThread and getString use this
        // reference.
        final Activity activity = requireActivity();
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.pin_entry_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // The text is read on the main thread before the task starts, so the executor
                    // never touches the view.
                    final String enteredPin = pin.getText().toString();
                    posInterface.getApp().getExecutorService().execute(() -> {
                        // The stored posInterface is used rather than getReceiptManager, which
                        // calls requireActivity and fails once the closed fragment is detached.
                        FiscalizationVerifyPinResponseRs response = posInterface.getReceiptManager().getFiscalizationProvider().enterPinRs(enteredPin);
                        activity.runOnUiThread(() -> {
                            // A null response counts as a failure and shows the generic
                            // pin_entry_failed text. Otherwise the response supplies its own error
                            // message.
                            if (response != null && response.isSuccess()) {
                                posFragment.startTaxServiceRegistrationTaskRs(receiptAction);
                            } else {
                                // The in-progress dialog is removed before the error is shown,
                                // here and on Cancel, so it does not stay on screen over the
                                // message.
                                posFragment.removeFiscalizationInProgressDialog();
                                // The error goes through the screen's parent fragment manager,
                                // because this dialog has closed by now.
                                MessageDialogFragmentOk.show(posFragment.getParentFragmentManager(), activity.getString(R.string.message_alert_title_error),
                                        response != null ? response.getFullUIErrorMessage() : activity.getString(R.string.pin_entry_failed));
                            }
                        });
                    });
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> posFragment.removeFiscalizationInProgressDialog())
                .create();
    }
}
