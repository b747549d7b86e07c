/*
 * Shows the table buttons screen as a child fragment inside this dialog. It passes isDialog as
 * true, plus the filter flag copied from this fragment's arguments. The title is set on the dialog
 * while the view is created.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.fragment.PosFragmentTableButtons;

/**
 * Table picker: the table buttons screen shown as a dialog. A picked table either goes to the
 * current receipt, or, with the argument "isFilter", to the receipt list's table filter; the table
 * buttons dismiss this dialog then.
 */
public class SelectTableDialogFragment extends DialogFragment {

    public static final String TAG = "SelectTableDialogFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
        // title is set only when a dialog exists.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.sct_choose_table);
        }
        return inflater.inflate(R.layout.select_table_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child is added only on first creation. After recreation the child fragment manager
        // restores the existing child, and adding another would put two in the pane.
        if (savedInstanceState == null) {
            PosFragmentTableButtons tableButtons = new PosFragmentTableButtons();
            Bundle args = new Bundle();
            args.putBoolean("isDialog", true);
            // Missing arguments, or a missing key, mean false: the picked table goes to the
            // receipt.
            args.putBoolean("isFilter", getArguments() != null && getArguments().getBoolean("isFilter"));
            tableButtons.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.select_table_pane, tableButtons).commit();
        }
    }
}
