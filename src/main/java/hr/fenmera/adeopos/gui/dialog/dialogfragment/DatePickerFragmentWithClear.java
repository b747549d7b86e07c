/*
 * initWithClearButton must be called before the dialog is created. It packs the date and the clear
 * flag into the arguments and keeps the listener, which onCreateDialog then puts on every button.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import hr.fenmera.adeopos.R;

/**
 * Date picker whose buttons all go to one listener: positive (the picked date is read from the
 * dialog's DatePicker), negative, and neutral to clear the date.
 */
public class DatePickerFragmentWithClear extends DialogFragment {

    private DialogInterface.OnClickListener listener;

    /**
     * month is passed straight to DatePickerDialog, so it is 0-based.
     */
    public void initWithClearButton(Context context, int year, int month, int day, boolean withClearButton,
                                    DialogInterface.OnClickListener listener) {
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        args.putBoolean("withClearButton", withClearButton);
        setArguments(args);
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // There is no date listener, and the buttons are replaced with the one listener. That
        // listener tells them apart by its which argument: BUTTON_POSITIVE, BUTTON_NEGATIVE or
        // BUTTON_NEUTRAL.
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), null, args.getInt("year"), args.getInt("month"), args.getInt("day"));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), listener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), listener);
        // Without the flag no neutral button exists, so the listener never receives
        // BUTTON_NEUTRAL.
        if (args.getBoolean("withClearButton")) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear), listener);
        }
        return dialog;
    }
}
