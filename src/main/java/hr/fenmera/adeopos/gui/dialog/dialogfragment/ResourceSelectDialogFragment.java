/*
 * Lists active resources and filters them as the user types. The resources are loaded once when
 * the dialog is built. After that, show() rebuilds two parallel lists on every text change: shown
 * holds the Resource objects and the adapter holds their labels. Because the two stay aligned, a
 * tapped row's position indexes straight into shown. The first show("") fills the whole list
 * before the dialog appears. A tap calls the listener, if one is set, and then dismisses the
 * dialog.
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
import java.util.Locale;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;

/**
 * Picks one of the active resources (as a template for a manual item); the search field narrows
 * the list by name or code. A tap hands the resource to the listener and closes the dialog.
 */
public class ResourceSelectDialogFragment extends BaseDialogFragment {

    public static final String TAG = "ResourceSelectDialogFragment";

    public interface OnResourceSelectedListener {
        void onResourceSelected(Resource resource);
    }

    private OnResourceSelectedListener onResourceSelectedListener;
    /**
     * Holds all active resources, loaded in onCreateDialog. The filter always starts from this
     * list, never from shown.
     */
    private List<Resource> resources;
    /**
     * Kept in step with the adapter's labels: entry i of shown is the resource behind list row i.
     */
    private final List<Resource> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public void setOnResourceSelectedListener(OnResourceSelectedListener onResourceSelectedListener) {
        this.onResourceSelectedListener = onResourceSelectedListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(requireActivity(), R.layout.select_list_dialog_layout, null);
        // Loaded once per dialog build, so changes made to resources while the dialog is open are
        // not seen until the dialog is built again.
        resources = getPosInterface().getResourceManager().find(new ResourceFilter().setActive(true));
        adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listView = view.findViewById(R.id.select_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            if (onResourceSelectedListener != null) {
                // The position is valid for shown because show() clears and refills shown and the
                // adapter together.
                onResourceSelectedListener.onResourceSelected(shown.get(position));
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
                // Only afterTextChanged refilters; the other two callbacks stay empty.
                show(s.toString());
            }
        });
        // An empty search matches every resource, because contains("") is always true, so this
        // fills the list with all of them.
        show("");
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.resource_select_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Matches without regard to case and lowercases with Locale.ROOT, so the result does not
     * depend on the device language. A null name or code counts as empty. For example, the search
     * "ab" matches code "AB12" or name "Slab".
     */
    private void show(String text) {
        String search = text.toLowerCase(Locale.ROOT);
        shown.clear();
        adapter.clear();
        for (Resource resource : resources) {
            String name = resource.getName() != null ? resource.getName() : "";
            String code = resource.getCode() != null ? resource.getCode() : "";
            if (name.toLowerCase(Locale.ROOT).contains(search) || code.toLowerCase(Locale.ROOT).contains(search)) {
                shown.add(resource);
                // The label is the code, two spaces, then the name. With no code it is the name
                // alone. For example, code "12" and name "Tea" give "12  Tea".
                adapter.add(code.isEmpty() ? name : code + "  " + name);
            }
        }
    }
}
