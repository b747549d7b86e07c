/*
 * Both show overloads end in the seven-argument one. Titles and resource ids go into the
 * arguments, and the listeners into fields. onCreateDialog always adds Cancel and the positive
 * button. It adds the neutral button only when its text id is not 0, and each action button calls
 * its listener only when one was given.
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
 * A question with Cancel and OK, or with Cancel and two named actions. Cancel only closes the
 * dialog; each action runs its listener.
 */
public class MessageDialogFragmentCancelOk extends DialogFragment {

    public static final String TAG = "MessageDialogFragmentCancelOk";

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener neutralListener;

    public static void show(FragmentManager fragmentManager, String title, String message, DialogInterface.OnClickListener onOkListener) {
        // The short form passes 0 as the neutral text, so the dialog has just Cancel and OK.
        show(fragmentManager, title, message, R.string.ok, onOkListener, 0, null);
    }

    /**
     * @param positiveTextId text of the first action, run by positiveListener
     * @param neutralTextId  text of the second action, run by neutralListener; 0 for none
     */
    public static void show(FragmentManager fragmentManager, String title, String message, int positiveTextId,
                            DialogInterface.OnClickListener positiveListener, int neutralTextId,
                            DialogInterface.OnClickListener neutralListener) {
        MessageDialogFragmentCancelOk fragment = new MessageDialogFragmentCancelOk();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("positiveText", positiveTextId);
        // 0 marks that there is no second action; Android resource ids are never 0.
        args.putInt("neutralText", neutralTextId);
        fragment.setArguments(args);
        fragment.positiveListener = positiveListener;
        fragment.neutralListener = neutralListener;
        fragment.show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(args.getInt("positiveText"), (dialog, which) -> {
                    // A null listener turns the button into a plain close, since AlertDialog
                    // dismisses after the click either way.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, which);
                    }
                });
        // getInt returns 0 for a missing key, so arguments without neutralText also give no third
        // button.
        if (args.getInt("neutralText") != 0) {
            builder.setNeutralButton(args.getInt("neutralText"), (dialog, which) -> {
                if (neutralListener != null) {
                    neutralListener.onClick(dialog, which);
                }
            });
        }
        return builder.create();
    }
}
