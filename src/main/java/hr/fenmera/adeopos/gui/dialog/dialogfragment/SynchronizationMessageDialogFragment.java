/*
 * Takes the error list through its arguments. When the dialog is built, a non-empty list gives the
 * error title with the errors joined by newlines; otherwise it shows the info title and the
 * success text.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import hr.fenmera.adeopos.R;

/**
 * The outcome of a manual synchronization: success, or the error messages it collected, one a
 * line.
 */
public class SynchronizationMessageDialogFragment extends DialogFragment {

    public static SynchronizationMessageDialogFragment newInstance(ArrayList<String> synchronizationErrorList) {
        SynchronizationMessageDialogFragment fragment = new SynchronizationMessageDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("errors", synchronizationErrorList);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> errors = requireArguments().getStringArrayList("errors");
        // A null list (the key is absent) counts as success, the same as an empty list. For
        // example, ["A", "B"] shows "A\nB" under the error title.
        boolean failed = errors != null && !errors.isEmpty();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(failed ? R.string.message_alert_title_error : R.string.message_alert_title_info)
                .setMessage(failed ? TextUtils.join("\n", errors) : getString(R.string.sync_finished_successfully))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
