/*
 * Builds a platform time picker that starts at the hourOfDay and minute arguments, uses 24-hour
 * style when the device does, and hands the picked time to the listener given through setCallBack.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Time picker opened on the time given in the arguments "hourOfDay" and "minute"; the picked time
 * goes to the callback.
 */
public class TimePickerFragment extends DialogFragment {

    /**
     * A plain field, not an argument, so it holds only what setCallBack set on this instance
     * before the dialog was built.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSet;

    public void setCallBack(TimePickerDialog.OnTimeSetListener onTimeSet) {
        this.onTimeSet = onTimeSet;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // getInt returns 0 for a missing key, so absent arguments open the picker at 0:00.
        return new TimePickerDialog(requireActivity(), onTimeSet, args.getInt("hourOfDay"), args.getInt("minute"),
                DateFormat.is24HourFormat(requireActivity()));
    }
}
