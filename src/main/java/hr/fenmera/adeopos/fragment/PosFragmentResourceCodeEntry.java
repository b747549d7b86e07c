/*
 * Turns typed or scanned text into a sale item. Digits come from the on-screen keyboard buttons
 * through onClick. Enter, whether from the keyboard button, the soft keyboard or a hardware key,
 * leads to addResourceForCode, which looks the code up and then empties the field.
 */
package hr.fenmera.adeopos.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

/**
 * Sale items by code: the resource code is typed on the digit keyboard (or a barcode is scanned
 * into the field) and Enter adds the active resource with that code, else the one with that
 * barcode or weight barcode. The floating button opens the free item entry when enabled.
 */
public class PosFragmentResourceCodeEntry extends PosFragment implements View.OnClickListener {

    private EditText codeEntry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.pos_fragment_resource_code_entry_layout, container, false);
        codeEntry = view.findViewById(R.id.resource_code_entry);
        codeEntry.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts either the IME done action or a hardware Enter. Only ACTION_DOWN counts, so
            // one key press does not add the item twice, and returning true consumes the event.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                addResourceForCode();
                return true;
            }
            return false;
        });
        // The helper wires the keyboard buttons to this listener; the clear and enter buttons are
        // then set explicitly below.
        posFragmentHelper.initKeyboardBtns(view, this);
        Button clear = view.findViewById(R.id.keyboard_button_clear);
        Button enter = view.findViewById(R.id.keyboard_button_enter);
        clear.setOnClickListener(this);
        enter.setOnClickListener(this);
        posFragmentHelper.initFabButton(view, v -> onClickFab());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.keyboard_button_clear) {
            codeEntry.setText("");
        } else if (v.getId() == R.id.keyboard_button_enter) {
            addResourceForCode();
        } else {
            // Every other click is taken to come from a digit button, so its label is appended; a
            // view that is not a Button would fail the cast.
            codeEntry.append(((Button) v).getText());
        }
    }

    private void addResourceForCode() {
        String code = codeEntry.getText().toString().trim();
        // Blank input does nothing and leaves the field as it is.
        if (StringUtils.isNullOrEmpty(code)) {
            return;
        }
        List<Resource> resources = posInterface.getResourceManager().find(new ResourceFilter().setCode(code).setActive(true));
        if (!resources.isEmpty()) {
            // When several active resources share the code, the first one returned is used.
            onClickResource(resources.get(0).getId());
        } else {
            // When no active resource has this code, the text is tried as a barcode instead.
            posFragmentHelper.findResourceForBarcode(code);
        }
        // The field is cleared on both paths, ready for the next code or scan.
        codeEntry.setText("");
    }
}
