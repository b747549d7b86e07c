/*
 * newInstance puts the title and message into the arguments and keeps the listener in a field.
 * show is the shortcut without a listener. Callers that need one call newInstance and show the
 * result themselves. onCreateDialog reads both texts back with requireArguments, so an instance
 * must come from newInstance.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import hr.fenmera.adeopos.R;

/**
 * A message with a title and one OK button. The OK listener, when given, runs on OK; without one
 * OK only closes the dialog.
 */
public class MessageDialogFragmentOk extends DialogFragment {

    public static final String TAG = "MessageDialogFragmentOk";

    private DialogInterface.OnClickListener onOkListener;

    public static MessageDialogFragmentOk newInstance(String title, String message, DialogInterface.OnClickListener onOkListener) {
        MessageDialogFragmentOk fragment = new MessageDialogFragmentOk();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        fragment.onOkListener = onOkListener;
        return fragment;
    }

    public static void show(FragmentManager fragmentManager, String title, String message) {
        newInstance(title, message, null).show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The null check lets a listener be left out; the dialog closes after the
                    // click either way.
                    if (onOkListener != null) {
                        onOkListener.onClick(dialog, which);
                    }
                })
                .create();
    }
}
