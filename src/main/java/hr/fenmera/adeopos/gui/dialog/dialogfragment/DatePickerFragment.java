/*
 * The caller sets the arguments and the callback before showing; onCreateDialog hands both
 * straight to a platform DatePickerDialog.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Date picker opened on the date given in the arguments "year", "month" (0-based) and "day"; the
 * picked date goes to the callback.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener onDateSet;

    public void setCallBack(DatePickerDialog.OnDateSetListener onDateSet) {
        this.onDateSet = onDateSet;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when no arguments were set. A missing key
        // reads as 0 from getInt.
        Bundle args = requireArguments();
        return new DatePickerDialog(requireActivity(), onDateSet, args.getInt("year"), args.getInt("month"), args.getInt("day"));
    }
}
