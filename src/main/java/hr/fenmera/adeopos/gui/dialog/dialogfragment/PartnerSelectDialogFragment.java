/*
 * onCreateDialog loads the active partners once into PartnerListViewAdapter and narrows them
 * through the adapter's filter as the search text changes. getMarkedPartner and onPartnerPicked
 * are hooks a subclass can override to mark a partner on open and to change what a tap does. By
 * default no partner is marked and a tap is forwarded to the listener given to
 * setOnPartnerSelectedListener. There is no confirm button, and Cancel closes without calling
 * anything.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.gui.adapter.PartnerListViewAdapter;
import hr.fenmera.adeoposlib.dao.generated.Partner;

/**
 * Picks one of the active partners; the search field narrows the list by name or identification
 * number. A tap hands the partner to the listener and closes the dialog.
 */
public class PartnerSelectDialogFragment extends BaseDialogFragment {

    public static final String TAG = "PartnerSelectDialogFragment";

    public interface OnPartnerSelectedListener {
        void onPartnerSelected(Partner partner);
    }

    private OnPartnerSelectedListener onPartnerSelectedListener;

    public void setOnPartnerSelectedListener(OnPartnerSelectedListener onPartnerSelectedListener) {
        this.onPartnerSelectedListener = onPartnerSelectedListener;
    }

    /** The partner marked in the list when the dialog opens; none by default. */
    protected Partner getMarkedPartner() {
        return null;
    }

    /** Hands the tapped partner on. */
    protected void onPartnerPicked(Partner partner) {
        // Without a listener a tap only closes the dialog.
        if (onPartnerSelectedListener != null) {
            onPartnerSelectedListener.onPartnerSelected(partner);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(requireActivity(), R.layout.select_list_dialog_layout, null);
        final PartnerListViewAdapter adapter = new PartnerListViewAdapter(requireActivity(),
                getPosInterface().getPartnerManager().searchActivePartners(null));
        adapter.setSelectedPartner(getMarkedPartner());
        ListView listView = view.findViewById(R.id.select_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // The partner is handed on first and the dialog closed after, so an override of
            // onPartnerPicked runs on every tap.
            onPartnerPicked(adapter.getItem(position));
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
                // An emptied search field gives the filter null rather than an empty string.
                adapter.getFilter().filter(s.length() == 0 ? null : s.toString());
            }
        });
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.partner_select_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
