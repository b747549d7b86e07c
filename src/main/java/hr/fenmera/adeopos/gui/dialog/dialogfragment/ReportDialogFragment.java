/*
 * Builds an alert dialog that shows a report under a title. newInstance puts the title and the
 * report into the argument bundle, and onCreateDialog reads them back every time it builds the
 * dialog, so a recreated dialog shows the same content. The Print button fires a print event that
 * carries the report text.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;

/**
 * Shows a text report (e.g. a fiscal device's status) under a title, scrollable, with OK and
 * Print (the text as it is, through the print service).
 */
public class ReportDialogFragment extends DialogFragment {

    public static final String TAG = "ReportDialogFragment";

    /**
     * The title and report go into arguments rather than fields so they survive recreation of the
     * fragment; onCreateDialog reads both keys back.
     */
    public static ReportDialogFragment newInstance(String title, String report) {
        ReportDialogFragment fragment = new ReportDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("report", report);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the alert dialog becomes the view's host through
        // setView.
        View view = View.inflate(requireActivity(), R.layout.report_dialog_layout, null);
        ((TextView) view.findViewById(R.id.report_text)).setText(requireArguments().getString("report"));
        // OK has a null listener because an alert dialog closes itself on any button click. Print
        // reads the report from the arguments again when it is clicked, not when the dialog is
        // built.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getString("title"))
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.sct_print, (dialog, which) -> EventFireHelper.firePrintTestPrintEvent(requireArguments().getString("report")))
                .create();
    }
}
