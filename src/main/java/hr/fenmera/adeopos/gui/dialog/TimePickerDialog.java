/*
 * Shows three number wheels for hours, minutes and seconds and, on OK, passes the picked time to
 * the listener both as text and as numbers. The dialog is built once in the constructor and opened
 * by show().
 */
package hr.fenmera.adeopos.gui.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import hr.fenmera.adeopos.R;

/**
 * Picks a time of day with seconds; the listener gets it as "HH:mm:ss" and as its three parts.
 */
public class TimePickerDialog {

    public interface OnTimeSelectedEventListener {
        void timeSelectedEvent(String time, int hour, int minute, int second);
    }

    private final AlertDialog alertDialog;

    public TimePickerDialog(Context context, int hour, int minute, int second, final OnTimeSelectedEventListener listener) {
        // The wheels run 0 to 23 for hours and 0 to 59 for minutes and seconds.
        final NumberPicker hourPicker = picker(context, 23, hour);
        final NumberPicker minutePicker = picker(context, 59, minute);
        final NumberPicker secondPicker = picker(context, 59, second);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(hourPicker);
        layout.addView(minutePicker);
        layout.addView(secondPicker);

        alertDialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.timeSelectedEvent(
                        String.format(Locale.ROOT, "%02d:%02d:%02d", hourPicker.getValue(), minutePicker.getValue(), secondPicker.getValue()),
                        hourPicker.getValue(), minutePicker.getValue(), secondPicker.getValue()))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Every wheel starts at 0; max is the top value and value is the initial position.
     */
    private static NumberPicker picker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Pads wheel labels to two digits, matching the text the listener receives.
        picker.setFormatter(v -> String.format(Locale.ROOT, "%02d", v));
        return picker;
    }

    /**
     * Each call reopens the same dialog, which keeps the last wheel positions.
     */
    public void show() {
        alertDialog.show();
    }
}
