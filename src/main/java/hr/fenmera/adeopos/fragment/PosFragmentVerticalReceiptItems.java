/*
 * Shows the current receipt's items as a vertical table, with quantity and discount controls on
 * each row, a payment-type spinner, and the action buttons (print, new receipt, save, details,
 * fiscalize/cancel). onCreateView inflates and wires the views. Each CurrentReceiptModifiedEvent
 * rebuilds the table, the total and the spinner, and then enableDisableAll turns controls on or
 * off from the receipt's editability, state id, shift status and print settings. Row button clicks
 * call receipt-manager quantity methods and fire the modified event, so the table is redrawn
 * through onEvent. Each row carries its ReceiptItem as the TableRow tag, and row handlers read it
 * back from there.
 */
package hr.fenmera.adeopos.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.CurrentReceiptModifiedEvent;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.eventbus.events.PaymentTypesSyncFinishedEvent;
import hr.fenmera.adeopos.gui.adapter.PaymentTypeAdapter;
import hr.fenmera.adeopos.helper.ClickGuard;
import hr.fenmera.adeopos.helper.PaymentTypeHelper;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.model.OpenReceiptPrintType;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.comparator.ReceiptItemAddedOrderComparator;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance handles every click, long click and spinner selection in its own layout,
 * dispatching by view id or tag.
 */
public class PosFragmentVerticalReceiptItems extends PosFragment implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemSelectedListener {

    private Spinner spnPaymentType;
    /**
     * Position of the last spinner selection that was acted on; onItemSelected compares against it
     * to ignore callbacks that repeat the same position.
     */
    private int spinnerLastPosition;

    // F2 screen buttons
    private Button btnSave;
    private Button btnReceiptDetails;
    private Button btnPrint;
    private Button btnFiskalCancel;
    /**
     * The spinner's parent container, captured so it can be enabled and disabled together with the
     * spinner.
     */
    private LinearLayout spnPaymentTypeWrapper;
    /**
     * Root view of the inflated layout; it stays null when onCreateView returns early, which
     * onResume checks for.
     */
    private View fView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a container no view is built, so fView and the button fields stay unset.
        if(container == null) return null;

        Button btnNewReceipt;
        fView = inflater.inflate(R.layout.pos_fragment_vertical_receipt_items_layout, container, false);

        // F2 - screen buttons
        btnFiskalCancel = fView.findViewById(R.id.button_fiskal_cancel);
        btnNewReceipt = fView.findViewById(R.id.button_new_receipt_f2);
        btnSave = fView.findViewById(R.id.button_save);
        btnReceiptDetails = fView.findViewById(R.id.button_receipt_details);
        btnPrint = fView.findViewById(R.id.button_print_f2);

        btnFiskalCancel.setOnClickListener(this);
        btnNewReceipt.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnReceiptDetails.setOnClickListener(this);
        btnPrint.setOnClickListener(this);

        spinnerLastPosition = 0;
        // The helper builds the spinner from the layout and registers this fragment as its
        // selection listener.
        spnPaymentType = posFragmentHelper.initSpinnerPaymentType(R.id.spinner_payment_type_f2, fView, this);

        spnPaymentTypeWrapper = (LinearLayout) spnPaymentType.getParent();

        ClickGuard.guard(btnFiskalCancel, btnNewReceipt, btnSave);
        // Print and details get an explicit 2000L interval, while the other three buttons use the
        // guard's default.
        ClickGuard.guard(2000L, btnPrint, btnReceiptDetails);

        return fView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fView == null) {
            return;
        }

        // Re-applies the enabled states from the current receipt when the fragment returns to the
        // foreground, so they reflect any state change made elsewhere.
        enableDisableAll(posInterface.getReceiptManager().getCurrentReceipt());

    }

    /**
     * OnClick - everything
     * @param v - view that was clicked
     */
    @Override
    public void onClick(View v) {
        // Row controls reach this same switch, because populateReceiptItemTable sets this fragment
        // as their click listener.
        switch (v.getId()) {
            // F2 screen
            case R.id.button_print_f2:
                onClickPrint();
                break;
            case R.id.button_new_receipt_f2:
                ((PosActivity) getActivity()).createNewReceipt();
                break;
            case R.id.button_save:
                onClickSave();
                break;
            case R.id.button_receipt_details:
                onClickReceiptDetails();
                break;
            case R.id.button_fiskal_cancel:
                onClickFiscalCancel(false);
                break;

            case R.id.tblrowelem_receipt_item_plus:
                onClickQtyIncrease(v);
                break;
            case R.id.tblrowelem_receipt_item_minus:
                onClickQtyDecrease(v);
                break;
            case R.id.tblrowelem_receipt_item_qty:
                onClickQty(v);
                break;
            case R.id.tblrowelem_receipt_item_discount_percent:
                onClickDiscountPercent(v);
                break;
        }
    }

    /**
     * OnLongClick row in table - make popup
     */
    @Override
    public boolean onLongClick(View v) {
        // Only table rows register this listener, and each row's tag is set to its ReceiptItem, so
        // the cast holds; rows are long-clickable only while the receipt allows changes.
        ReceiptItem receiptItem = (ReceiptItem) v.getTag();
        String integrationId = receiptItem.getIntegrationId();
        onLongClickReceiptItem(integrationId);
        return true;
    }

    /**
     * Payment type is selected
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int fragmentId = R.id.spinner_payment_type_f2;
        Spinner spinner = getView().findViewById(fragmentId);
        // react only when the selection actually changed
        if (position != spinnerLastPosition) {
            paymentTypeSelected(spinner, position);
            // For companies in Slovakia, changing the payment type recalculates the receipt with
            // the configured math type, VAT-system flag and rounding decimals.
            if (posInterface.getBasicData().isCompanyInSlovakia()) {
                Receipt receipt = posInterface.getReceiptManager().getCurrentReceipt();
                receipt.recalculate(
                        posInterface.getBasicData().getMathType(),
                        posInterface.getBasicData().isInVatSystem(),
                        posInterface.getBasicData().getNumOfDecimalsInMathRound()
                );
            }
            // Since this starts at 0, an initial callback for position 0 is ignored; moving from 0
            // to 2 calls paymentTypeSelected once, and a second callback at 2 does nothing.
            spinnerLastPosition = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> view) {
    }

    /**
     * Current receipt changed event (add or remove item)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CurrentReceiptModifiedEvent event){

        // The table is rebuilt before enableDisableAll runs, so the enable pass walks the new rows
        // and not the removed ones.
        populateReceiptItemTable(event.receipt);
        updateTotalText(event.receipt);

        // update PaymentType when it changes from other screens
        spnPaymentType = posFragmentHelper.initSpinnerPaymentType(R.id.spinner_payment_type_f2, fView, this);
        // Refills the spinner from the event's receipt so it shows that receipt's payment type.
        posFragmentHelper.spinnerPaymentTypePopulate(fView, event.receipt, R.id.spinner_payment_type_f2);

        enableDisableAll(event.receipt);
    }

    /**
     * Payment types sync finished - refill payment type spinner
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(PaymentTypesSyncFinishedEvent event){
        List<PaymentType> paymentTypes;
        // Editable receipts offer only active payment types; otherwise the full list is used, so a
        // receipt's existing type can still be found and selected.
        if(currentReceiptChangesAllowed()) {
            paymentTypes = posInterface.getPaymentTypeManager().getActivePaymentTypes();
        } else {
            paymentTypes = posInterface.getPaymentTypeManager().getPaymentTypes();
        }
        PaymentTypeAdapter paymentTypeAdapter = new PaymentTypeAdapter(this.getActivity(), R.layout.simple_spinner_item_custom, R.layout.simple_spinner_item_custom_dropdown, paymentTypes);
        spnPaymentType.setAdapter(paymentTypeAdapter);
        // Selects the current receipt's payment type by its index in the list just loaded.
        spnPaymentType.setSelection(PaymentTypeHelper.getIndexOfPaymentTypeInList(paymentTypes, posInterface.getReceiptManager().getCurrentReceipt().getPaymentType()));
    }

    /**
     * Enable-disable rows in table and action buttons
     */
    private void enableDisableAll(Receipt receipt) {
        enableDisableTableRows(receipt);
        enableDisableActionButtons(receipt);
    }

    /**
     * Enable-disable rows in table for adding quantity and removing quantity
     */
    private void enableDisableTableRows(Receipt receipt) {
        // Editability is computed once and applied to every row.
        boolean d = receiptChangesAllowed(receipt);

        TableLayout receiptItemsTable = getView().findViewById(R.id.tableLayout_receipt_items_vertical);
        int childCount = receiptItemsTable.getChildCount();

        // Each child is cast to TableRow, which holds because populateReceiptItemTable adds only
        // inflated rows to this table.
        for(int i=0; i<childCount; i++) {

            View v = receiptItemsTable.getChildAt(i);
            TableRow tableRow = (TableRow) v;

            tableRow.setLongClickable(d);

            //get references to the editable fields
            EditText resourceQty = tableRow.findViewById(R.id.tblrowelem_receipt_item_qty);
            EditText discountPercent = tableRow.findViewById(R.id.tblrowelem_receipt_item_discount_percent);

            // if changes are forbidden then discount is disabled
            // if it is allowed then disabled depends on param
            discountPercent.setEnabled(d && posInterface.getBasicData().isDiscountEntryEnabled());

            Button minus = tableRow.findViewById(R.id.tblrowelem_receipt_item_minus);
            Button plus = tableRow.findViewById(R.id.tblrowelem_receipt_item_plus);

            minus.setEnabled(d);
            plus.setEnabled(d);

            //enable if receipt allows changes
            resourceQty.setEnabled(d);
        }
    }

    /**
     * Sets the enabled state and label of the action buttons from editability, item count, receipt
     * state id, shift status, document type and the open-receipt print setting.
     */
    private void enableDisableActionButtons(Receipt receipt) {
        ReceiptState currentReceiptState = receipt.getReceiptState();
        boolean isShiftOpen = posInterface.getFiscalPeriodManager().isShiftOpen();

        int numOfItems = receipt.getReceiptItemList().size();
        // An empty receipt cannot be saved, fiscalized or printed under any print setting.
        boolean atLeastOneItemAdded = numOfItems > 0;
        boolean d = receiptChangesAllowed(receipt);

        // kopiju nije moguće stornirat
        boolean isCopyForFiscalization = receipt.getDocumentType() == DocumentType.COPY.getId();

        // The fiscalize label has two variants, chosen by isRsRegistrationEnabled.
        int btnFiscalizeTextEnabled = R.string.sct_fiskal_fiscal_on;
        if(!posInterface.getBasicData().isRsRegistrationEnabled()) {
            btnFiscalizeTextEnabled = R.string.sct_fiskal_fiscal_off;
        }

        //Disable Receipt Details button
        btnReceiptDetails.setEnabled(d);

        //Disable PaymentType Spinner
        spnPaymentType.setEnabled(d);
        spnPaymentTypeWrapper.setEnabled(d);


        // Checks the receipt against one fixed state id; the resulting flag blocks printing in
        // both ENABLED print modes.
        boolean waitingForPayment = posInterface.getReceiptManager().receiptIsInState(receipt, "bd1b2037-7548-448a-b1be-f480679241e8");
        boolean isInChangeForbiddenState = posInterface.getReceiptManager().receiptIsInChangeForbiddenState(receipt);

        //Enable/Disable print button
        if(posInterface.getBasicData().getOpenReceiptPrintType() == OpenReceiptPrintType.DISABLED){
            btnPrint.setEnabled(isInChangeForbiddenState && atLeastOneItemAdded);
            btnPrint.setText(R.string.sct_print);
        }else if(posInterface.getBasicData().getOpenReceiptPrintType() == OpenReceiptPrintType.ENABLED){
            btnPrint.setEnabled(atLeastOneItemAdded && !waitingForPayment);
            btnPrint.setText(R.string.sct_print);
        }else if(posInterface.getBasicData().getOpenReceiptPrintType() == OpenReceiptPrintType.ENABLED_ORDER_TEXT){
            btnPrint.setEnabled(atLeastOneItemAdded && !waitingForPayment);
            if(isInChangeForbiddenState){
                btnPrint.setText(R.string.sct_print);
            }else {
                btnPrint.setText(R.string.sct_print_order);
            }
        }

        //Enable/Disable Save Button
        if (d){
            btnFiskalCancel.setText(getString(btnFiscalizeTextEnabled));
            btnFiskalCancel.setEnabled(atLeastOneItemAdded);
            btnSave.setEnabled(atLeastOneItemAdded);
        }else {
            // A non-editable receipt starts with both buttons off, and the state switch below may
            // re-enable the fiscalize/cancel button; a state id not listed keeps whatever label
            // the button already had.
            btnSave.setEnabled(false);
            btnFiskalCancel.setEnabled(false);

            // receipt state integration ids
            switch (currentReceiptState.getIntegrationId()){
                case "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef":
                case "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2":
                case "397ec52f-5fff-4c33-855e-5e6fc4c17f63":
                    // Cancel is offered only with an open shift, for non-TIP documents, and not
                    // for an ADVANCE whose total is negative; for example, an advance with a total
                    // of -50 leaves the button disabled.
                    btnFiskalCancel.setText(getString(R.string.sct_cancel));
                    // The advance check reads the receipt manager's current receipt rather than
                    // the receipt passed in.
                    boolean isAdvanceAndNegativeTotal = receiptManager.getCurrentReceipt().getDocumentTypeEnum() == DocumentType.ADVANCE
                            && receiptManager.getCurrentReceipt().getTotal() < 0;
                    btnFiskalCancel.setEnabled(isShiftOpen && receipt.getDocumentTypeEnum() != DocumentType.TIP && !isAdvanceAndNegativeTotal);
                    break;
                case "ff854bbf-cc22-4e0d-b14c-3541ab42a0ec":
                case "684a9aaa-93ec-4498-8157-6b5e1f16a9a6":
                    // These two states show the fiscalize label but keep the button disabled.
                    btnFiskalCancel.setText(getString(btnFiscalizeTextEnabled));
                    btnFiskalCancel.setEnabled(false);
                    break;
                case "916458d7-a56b-4eb7-8368-7927e6112093":
                case "01e470ac-e03c-40df-9179-b05c912a3705":
                    // These two states show the cancel label but keep the button disabled.
                    btnFiskalCancel.setText(getString(R.string.sct_cancel));
                    btnFiskalCancel.setEnabled(false);
                    break;
                case "9abf3caf-d4a0-4166-b4fd-a85069cb7a41":
                    btnFiskalCancel.setText(getString(btnFiscalizeTextEnabled));
                    // This state allows fiscalizing again when a shift is open and the document is
                    // not a TIP.
                    btnFiskalCancel.setEnabled(isShiftOpen && receipt.getDocumentTypeEnum() != DocumentType.TIP);
                    break;
            }
            // Applied after the switch, so for a copy document it overrides any state that enabled
            // the button.
            if(isCopyForFiscalization){
                btnFiskalCancel.setEnabled(false);
            }
        }

        if (d){
            // The details button's background marks whether any receipt details are filled in; it
            // is only updated while the receipt is editable.
            btnReceiptDetails.setBackgroundResource(someDataEnteredInReceiptDetails(receipt) ? R.drawable.custom_btn_changed : R.drawable.custom_btn);
        }
    }

    /**
     * The minus button's parent is the row, whose tag holds the ReceiptItem; the manager changes
     * the quantity by the item's integration id and returns the receipt, and the fired modified
     * event redraws this fragment through onEvent.
     */
    private void onClickQtyDecrease(View v){
        View parent = (View) v.getParent();
        ReceiptItem receiptItem = (ReceiptItem) parent.getTag();
        String resourceIntegrationId = receiptItem.getIntegrationId();
        Receipt receipt = posInterface.getReceiptManager().resourceQtyDecrease(resourceIntegrationId);
        EventFireHelper.fireCurrentReceiptModifiedEvent(receipt, false);
        EventFireHelper.fireChangeOnReceiptsItemsEvent(receipt, null);
    }

    /**
     * Mirrors onClickQtyDecrease, increasing the quantity instead, and fires the same two events.
     */
    private void onClickQtyIncrease(View v){
        View parent = (View) v.getParent();
        ReceiptItem receiptItem = (ReceiptItem) parent.getTag();
        String resourceIntegrationId = receiptItem.getIntegrationId();
        Receipt receipt = posInterface.getReceiptManager().resourceQtyIncrease(resourceIntegrationId);
        EventFireHelper.fireCurrentReceiptModifiedEvent(receipt, false);
        EventFireHelper.fireChangeOnReceiptsItemsEvent(receipt, null);
    }

    /**
     * Update text that shows total price for receipt
     */
    private void updateTotalText(Receipt receipt){
        int totalId = R.id.text_total_f2;
        TextView totalText = (TextView) getView().findViewById(totalId);
        int containerId = R.id.ll_total_container;
        LinearLayout llContainer = (LinearLayout) getView().findViewById(containerId);

        if (receipt.getReceiptItemList().size() != 0) {
            llContainer.setVisibility(View.VISIBLE);
            String totalPrice = NumberUtil.formatAsDecimalWithDotSeparator(receipt.getTotal());
            // Shows the sct_total label, a colon, and the total formatted with a dot as decimal
            // separator.
            totalText.setText(String.format("%s: %s", getString(R.string.sct_total), totalPrice));
        } else {
            llContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Populate receipt item table from current receipt
     */
    private void populateReceiptItemTable(Receipt receipt) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // receipt items table
        int tableLayoutId = R.id.tableLayout_receipt_items_vertical;
        TableLayout itemsTableLayout = getView().findViewById(tableLayoutId);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);

        // a little margin makes it look pretty
        layoutParams.setMargins(0,0,0,4);

        // Clears the old rows first, since this method is called on every receipt change and would
        // otherwise append duplicates.
        itemsTableLayout.removeAllViews();

        List<ReceiptItem> receiptItems =  receipt.getReceiptItemList();
        // Sorts the list object in place by the order items were added, so rows appear in that
        // order.
        Collections.sort(receiptItems, new ReceiptItemAddedOrderComparator());

        for (int rowIndex = 0; rowIndex < receiptItems.size(); rowIndex++) {

            ReceiptItem receiptItem = receipt.getReceiptItemList().get(rowIndex);

            //inflate table row from layout
            int vert = R.layout.pos_fragment_vertical_tblrow_receipt_item;
            // Inflated without a parent; the table layout params are supplied later when the row
            // is added.
            TableRow row = (TableRow) layoutInflater.inflate(vert, null);

            //set long click listener on row
            row.setOnLongClickListener(PosFragmentVerticalReceiptItems.this);

            //set important information directly to tag of tablerow
            row.setTag(receiptItem);

            //add id to row (1-based)
            row.setId(rowIndex + 1);

            //set values
            TextView resourceName = row.findViewById(R.id.tblrowelem_receipt_item_1);
            resourceName.setText(receiptItem.getResourceName());

            TextView vatTax = row.findViewById(R.id.tblrowelem_receipt_item_3);
            vatTax.setText(NumberUtil.formatAsDecimalWithDotSeparator(receiptItem.getVatTax()));

            TextView total = row.findViewById(R.id.tblrowelem_receipt_item_6);
            total.setText(NumberUtil.formatAsDecimalWithDotSeparator(receiptItem.getTotal()));

            EditText resourceQty = row.findViewById(R.id.tblrowelem_receipt_item_qty);
            // Quantity uses the configured number of quantity decimals, while the other values use
            // the default formatting.
            resourceQty.setText(NumberUtil.formatAsDecimalWithDotSeparator(receiptItem.getQty(),
                    posInterface.getBasicData().getQuantityDecimals()));

            //add listener
            resourceQty.setOnClickListener(this);

            EditText discountPercent = row.findViewById(R.id.tblrowelem_receipt_item_discount_percent);
            discountPercent.setText(NumberUtil.formatAsDecimalWithDotSeparator(receiptItem.getDiscountPercent()));

            //add listener
            if(posInterface.getBasicData().isDiscountEntryEnabled()){
                discountPercent.setOnClickListener(this);
            }else{
                discountPercent.setEnabled(false);
            }

            //add click listener
            Button minus = row.findViewById(R.id.tblrowelem_receipt_item_minus);
            minus.setOnClickListener(this);
            Button plus = row.findViewById(R.id.tblrowelem_receipt_item_plus);
            plus.setOnClickListener(this);

            //add click listener (edit resource)
            View btnEditResource = row.findViewById(R.id.tblrowelem_receipt_item_details_edit);
            btnEditResource.setOnClickListener(this);

            //add click listener (info button for resource)
            View btnInfoResource = row.findViewById(R.id.tblrowelem_receipt_item_details_info);
            btnInfoResource.setOnClickListener(this);
            
            //add row to table
            itemsTableLayout.addView(row, layoutParams);
        }
    }
}
