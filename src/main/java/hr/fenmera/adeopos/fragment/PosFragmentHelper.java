/*
 * Supplies shared setup and lookup steps for the point-of-sale fragment, reading receipts, payment
 * types, resources and settings through the PosInterface it is built with. The instance methods
 * wire payment-type spinners, the floating action button and the numeric keypad buttons to
 * listeners the fragment passes in. They also resolve scanned barcodes to resources, which go back
 * through posFragment.onClickResource. Dialogs and adapters use the activity reached by casting
 * the fragment's posInterface, while getXvisioOrderNext is static and only talks to the client it
 * is given.
 */
package hr.fenmera.adeopos.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.getbase.floatingactionbutton.FloatingActionButton;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.gui.adapter.PaymentTypeAdapter;
import hr.fenmera.adeopos.helper.PaymentTypeHelper;
import hr.fenmera.adeopos.integration.restful.xvisio.model.GetNextOrderResponse;
import hr.fenmera.adeopos.integration.restful.xvisio.model.IXVisioServiceClient;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosFragmentHelper {

    private static final String TAG = "PosFragmentHelper";

    private final PosFragment posFragment;
    private final PosInterface posInterface;

    public PosFragmentHelper(PosFragment posFragment, PosInterface posInterface) {
        this.posFragment = posFragment;
        this.posInterface = posInterface;
    }

    /**
     * Calls getNextOrder at most twice and returns the data of the first response whose status
     * equals success, ignoring case, and whose data is not null. Any exception, including one
     * raised by a null status, is logged and the next attempt follows. After two misses the result
     * is null, so callers must handle null.
     */
    public static Integer getXvisioOrderNext(IXVisioServiceClient xvisioService) {
        for (int i = 0; 2 != i; i++) {
            try {
                GetNextOrderResponse nextOrder = xvisioService.getNextOrder();
                if (nextOrder.getStatus().equalsIgnoreCase("success") && nextOrder.getData() != null) {
                    return nextOrder.getData();
                }
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
            }
        }
        return null;
    }

    protected Spinner initSpinnerPaymentType(int spinnerPaymentTypeViewId, View fragment, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        Spinner spinnerPaymentType = fragment.findViewById(spinnerPaymentTypeViewId);
        List<PaymentType> list;
        // While the current receipt is in a change-forbidden state the list holds all payment
        // types instead of only active ones. The spinner then selects the receipt's payment type
        // by its index in this list, or index 0 when the receipt has none.
        if (!posInterface.getReceiptManager().receiptIsInChangeForbiddenState(posInterface.getReceiptManager().getCurrentReceipt())) {
            list = posInterface.getPaymentTypeManager().getActivePaymentTypes();
        } else {
            list = posInterface.getPaymentTypeManager().getPaymentTypes();
        }
        spinnerPaymentType.setAdapter(new PaymentTypeAdapter(getActivity(), R.layout.simple_spinner_item_custom,
                R.layout.simple_spinner_item_custom_dropdown, list));
        spinnerPaymentType.setOnItemSelectedListener(onItemSelectedListener);
        spinnerPaymentType.setSelection((posInterface.getReceiptManager().getCurrentReceipt().getPaymentType() != null) ?
                PaymentTypeHelper.getIndexOfPaymentTypeInList(list, posInterface.getReceiptManager().getCurrentReceipt().getPaymentType()) : 0);
        return spinnerPaymentType;
    }

    protected void spinnerPaymentTypePopulate(View fragment, Receipt receipt, int spinnerPaymentTypeViewId) {
        Spinner spinnerPaymentType = fragment.findViewById(spinnerPaymentTypeViewId);
        List<PaymentType> list;
        if (!posInterface.getReceiptManager().receiptIsInChangeForbiddenState(posInterface.getReceiptManager().getCurrentReceipt())) {
            list = posInterface.getPaymentTypeManager().getActivePaymentTypes();
        } else {
            list = posInterface.getPaymentTypeManager().getPaymentTypes();
        }
        // The index is computed against a freshly fetched list, chosen by the current receipt's
        // state rather than by the given receipt. It matches the spinner only when the manager
        // returns the same list, in the same order, as the one given to the adapter in
        // initSpinnerPaymentType.
        spinnerPaymentType.setSelection(PaymentTypeHelper.getIndexOfPaymentTypeInList(list, receipt.getPaymentType()));
    }

    /**
     * When receipt item entry is disabled this returns null and leaves the button as the layout
     * defines it, so callers must check for null.
     */
    protected FloatingActionButton initFabButton(View fragment, View.OnClickListener onClickListener) {
        if (posInterface.getBasicData().isEnableReceiptItemEntry()) {
            FloatingActionButton actionButton = fragment.findViewById(R.id.fab);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setColorNormalResId(R.color.floating_button_normal);
            actionButton.setColorPressedResId(R.color.floating_button_pressed);
            actionButton.setOnClickListener(onClickListener);
            return actionButton;
        }
        return null;
    }

    /**
     * Keys are the digits 0 to 9, and every button gets the same listener, which has to tell the
     * buttons apart by the clicked view.
     */
    protected Map<Integer, Button> initKeyboardBtns(View keyboardContainerView, View.OnClickListener onClickListener) {

        Map<Integer, Button> keyboardBtnMap = new HashMap<>();
        keyboardBtnMap.put(0, (Button) keyboardContainerView.findViewById(R.id.keyboard_button_0));
        keyboardBtnMap.put(1, (Button) keyboardContainerView.findViewById(R.id.keyboard_button_1));
        keyboardBtnMap.put(2, (Button) keyboardContainerView.findViewById(R.id.keyboard_button_2));
        keyboardBtnMap.put(3, (Button) keyboardContainerView.findViewById(R.id.keyboard_button_3));
        keyboardBtnMap.put(4, (Button) keyboardContainerView.findViewById(R.id.keyboard_button_4));
        keyboardBtnMap.put(5, (Button) keyboardContainerView.findViewById(R.id.keyboard_button_5));
        keyboardBtnMap.put(6, (Button) keyboardContainerView.findViewById(R.id.keyboard_button_6));
        keyboardBtnMap.put(7, (Button) keyboardContainerView.findViewById(R.id.keyboard_button_7));
        keyboardBtnMap.put(8, (Button) keyboardContainerView.findViewById(R.id.keyboard_button_8));
        keyboardBtnMap.put(9, (Button) keyboardContainerView.findViewById(R.id.keyboard_button_9));

        for (Button keyboardBtn : keyboardBtnMap.values()) {
            keyboardBtn.setOnClickListener(onClickListener);
        }

        return keyboardBtnMap;
    }

    /**
     * Returns true only when a resource was passed to posFragment.onClickResource. An empty
     * barcode returns false without a dialog, while an unknown barcode shows a warning. An exact
     * match among active resources wins, and the first resource found is used.
     */
    protected boolean findResourceForBarcode(String barcode) {
        if (StringUtils.isNotEmpty(barcode)) {
            ResourceFilter filter = new ResourceFilter();
            filter.setBarcode(barcode);
            filter.setActive(true);
            List<Resource> list = posInterface.getResourceManager().find(filter);
            if (list.isEmpty()) {
                // try checking if barcode is weight barcode
                // code start with 26 or 28, length is 13 or 14
                if (posInterface.getBasicData().isWeightBarcodeEnabled() &&
                        (barcode.startsWith("26") || barcode.startsWith("28")) &&
                        (barcode.length() == 13 || barcode.length() == 14)) {
                    // obtain Resource code
                    String resCode = barcode.substring(2, 7);
                    // obtain weight
                    String wgh0 = barcode.substring(7, 12);
                    // For barcode 2612345012347, characters 2 to 6 give resource code 12345 and
                    // characters 7 to 11 give 01234. Leading zeros are stripped, but at least one
                    // character is kept, so 00000 becomes 0, and 01234 parses to 1234.0.
                    wgh0 = wgh0.replaceAll("^0+(?=.)", "");
                    double wgh = Double.valueOf(wgh0);
                    // try find such Resource
                    ResourceFilter fltr = new ResourceFilter();
                    // The resource is looked up among active resources by the code taken from the
                    // barcode, and only the first match is used.
                    fltr.setCode(resCode);
                    fltr.setActive(true);
                    List<Resource> lst = posInterface.getResourceManager().find(fltr);
                    // Each failure on this path shows a warning and returns false: either no
                    // resource has that code, or the resource's measurement unit is not one of the
                    // two fixed ids checked below.
                    if (lst.isEmpty()) {
                        showResourceWarningDialog(R.string.msg_barcode_not_found_message);
                        return false;
                    }

                    // check if Resource is in weight measurement unit
                    if (!(lst.get(0).getMeasurementUnit().getIntegrationId().equalsIgnoreCase("40bc0500-1e44-47aa-a811-f460c45361b8") ||
                            lst.get(0).getMeasurementUnit().getIntegrationId().equalsIgnoreCase("ac8be4e8-ff79-4e0e-baff-6db7ec65fba6"))) {
                        showResourceWarningDialog(R.string.msg_barcode_wrong_measurement_unit_message);
                        return false;
                    }

                    // For the first of the two accepted unit ids the parsed weight is divided by
                    // 1000, so 1234 becomes 1.234; for the second it stays 1234.
                    if (lst.get(0).getMeasurementUnit().getIntegrationId().equalsIgnoreCase("40bc0500-1e44-47aa-a811-f460c45361b8")) {
                        wgh /= 1000;
                    }
                    // The weight is passed along with the resource id, unlike the exact-match
                    // path, which passes only the id.
                    posFragment.onClickResource(lst.get(0).getId(), wgh);
                    return true;
                } else {
                    showResourceWarningDialog(R.string.msg_barcode_not_found_message);
                    return false;
                }
            }
            posFragment.onClickResource(list.get(0).getId());
            return true;
        }
        return false;
    }

    /**
     * The dialog cannot be dismissed with back or by touching outside it; only its OK button
     * closes it.
     */
    private void showResourceWarningDialog(int stringId) {
        // Prepare alert dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // Assign initial properties.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setMessage(stringId)
                .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
        // Create dialog..
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Show dialog.
        alertDialog.show();
    }

    private Activity getActivity() {
        // Requires the PosInterface behind the fragment to be an Activity; any other
        // implementation makes this cast throw ClassCastException.
        return (Activity) posFragment.posInterface;
    }
}
