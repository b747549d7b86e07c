/*
 * Lists the advances the receipt manager finds for the current receipt's document type and reloads
 * the list on every edit of the search field. Each load refills advances and the adapter's labels
 * in the same order, so a tapped row's position indexes straight into advances. The tap passes
 * that receipt to the listener, if one is set, and dismisses.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;

/**
 * Picks the advance (Serbia) that the current receipt settles: the advances not yet referenced by
 * another receipt that suit the receipt's document type, narrowed by the typed advance number. A
 * tap hands the advance to the listener and closes the dialog.
 */
public class AdvanceSelectDialogFragment extends BaseDialogFragment {

    public static final String TAG = "AdvanceSelectDialogFragment";

    public interface OnAdvanceSelectedListener {
        void onAdvanceSelected(Receipt advance);
    }

    /**
     * Optional: without a listener a tap only closes the dialog.
     */
    private OnAdvanceSelectedListener onAdvanceSelectedListener;
    /**
     * Parallel to the adapter's rows; load keeps both in the same order.
     */
    private final List<Receipt> advances = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public void setOnAdvanceSelectedListener(OnAdvanceSelectedListener onAdvanceSelectedListener) {
        this.onAdvanceSelectedListener = onAdvanceSelectedListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(requireActivity(), R.layout.select_list_dialog_layout, null);
        adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listView = view.findViewById(R.id.select_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            if (onAdvanceSelectedListener != null) {
                // Relies on advances and the adapter being filled in the same order, so position
                // picks the tapped advance.
                onAdvanceSelectedListener.onAdvanceSelected(advances.get(position));
            }
            dismiss();
        });
        EditText search = view.findViewById(R.id.select_list_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit queries the manager again with the full text typed.
                load(s.toString());
            }
        });
        // The first load passes null as the number, and whatever the manager returns for it is
        // shown before anything is typed.
        load(null);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.advance_select_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void load(String advanceNumber) {
        advances.clear();
        // A current receipt must exist; its document type limits which advances are searched.
        advances.addAll(getReceiptManager().searchAdvances(advanceNumber, getReceiptManager().getCurrentReceipt().getDocumentTypeEnum()));
        adapter.clear();
        for (Receipt advance : advances) {
            // Each row shows the receipt number, the localized date-time and the total, separated
            // by three spaces.
            adapter.add(String.format("%s   %s   %s", advance.getReceiptNumber(), DateTimeUtil.getLocalizedDateTime(advance.getDateTime()),
                    NumberUtil.formatAsDecimalWithDotSeparator(advance.getTotal())));
        }
    }
}
