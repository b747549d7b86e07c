/*
 * Builds the horizontal POS main screen: a row of receipt action buttons, a payment-type spinner,
 * the receipt total and two child panes. onCreateView inflates the layout and keeps its views in
 * fields, routes every button to onClick and groups them with ClickGuard. Each onResume swaps in
 * the resource and receipt-item pane fragments and redraws the total and button states from the
 * receipt manager's current receipt. EventBus handlers redo the same refresh when the receipt
 * changes, when payment types finish syncing or when a table changes. enableDisableActionButtons
 * is the one place where button enablement and labels are derived from the receipt's state, the
 * open fiscal shift and basic-data settings.
 */
package hr.fenmera.adeopos.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.CurrentReceiptModifiedEvent;
import hr.fenmera.adeopos.eventbus.events.PaymentTypesSyncFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.ReceiptItemCreatedEvent;
import hr.fenmera.adeopos.eventbus.events.TableUpdatedOrDeletedEvent;
import hr.fenmera.adeopos.helper.ClickGuard;
import hr.fenmera.adeoposlib.dao.generated.OrderLocation;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.model.OpenReceiptPrintType;
import hr.fenmera.adeoposlib.util.NumberUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PosFragmentHorizontalMain extends PosFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Button btnFiskalCancel;
    private Button btnSave;
    private Button btnPrint;
    private Button btnReceiptDetails;
    private Spinner spnPaymentType;
    private LinearLayout spnPaymentTypeWrapper;

    /**
     * Spinner position whose payment type was last applied; onItemSelected ignores any selection
     * equal to it, so a callback for position 0 right after creation does nothing.
     */
    private int spinnerLastPosition;

    private Button btnChooseTable;
    /**
     * Root view kept so that updateTotal and the event handlers can look up child views after
     * onCreateView has returned.
     */
    private View fView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fView = inflater.inflate(R.layout.pos_fragment_horizontal_main_layout, container, false);

        btnFiskalCancel = fView.findViewById(R.id.button_fiskal_cancel);
        Button btnNewReceipt = fView.findViewById(R.id.button_new_receipt);
        btnReceiptDetails = fView.findViewById(R.id.button_receipt_details);
        btnSave = fView.findViewById(R.id.button_save);
        btnPrint = fView.findViewById(R.id.button_print);
        btnChooseTable = fView.findViewById(R.id.button_choose_table);

        // The table button is only hidden here; it still gets the click listener and ClickGuard
        // below.
        if (!posInterface.getBasicData().isOrderLocationEnabledAndAllowed()) {
            btnChooseTable.setVisibility(View.GONE);
        }

        spinnerLastPosition = 0;
        spnPaymentType = posFragmentHelper.initSpinnerPaymentType(R.id.spinner_payment_type, fView, this);
        // Assumes the spinner's direct parent is a LinearLayout, otherwise the cast throws; the
        // wrapper is enabled and disabled together with the spinner.
        spnPaymentTypeWrapper = (LinearLayout) spnPaymentType.getParent();

        btnFiskalCancel.setOnClickListener(this);
        btnNewReceipt.setOnClickListener(this);
        btnReceiptDetails.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
        btnChooseTable.setOnClickListener(this);

        // The fiscal/cancel button is guarded together with new receipt, save and table; print and
        // receipt details form a second group with an explicit 2000 ms value.
        ClickGuard.guard(btnFiskalCancel, new View[]{btnNewReceipt, btnSave, btnChooseTable});
        ClickGuard.guard(2000L, btnPrint, new View[]{btnReceiptDetails});

        return fView;
    }

    /**
     * On fragment resume:<br>
     * <ul>
     * <li>shows POS resources (as buttons or code entry) and the receipt items fragment</li>
     * <li>updates receipt total text</li>
     * <li>enables or disables action buttons according to the business rules</li>
     * </ul>
     */
    @Override
    public void onResume() {
        super.onResume();

        // The first pane is chosen again on every resume, so a change to the code-entry setting
        // shows up the next time the fragment resumes.
        showFragments(posInterface.getBasicData().isUseCodeEntry());

        updateTotal(posInterface.getReceiptManager().getCurrentReceipt());
        // Both refreshes read the current receipt from the receipt manager rather than a cached
        // one, so the screen matches it whenever it resumes.
        enableDisableActionButtons(posInterface.getReceiptManager().getCurrentReceipt());
    }

    /**
     * Handles OnClick() events for action buttons
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_fiskal_cancel:
                // Passes true to the inherited fiscal/cancel handler.
                onClickFiscalCancel(true);
                break;
            case R.id.button_new_receipt:
                ((PosActivity) getActivity()).createNewReceipt();
                break;
            case R.id.button_receipt_details:
                onClickReceiptDetails();
                break;
            case R.id.button_save:
                onClickSave();
                break;
            case R.id.button_print:
                onClickPrint();
                break;
            case R.id.button_choose_table:
                onClickChooseTable();
                break;
        }
    }

    /**
     * Applies a newly selected payment type and, for companies in Slovakia, recalculates the current receipt
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spnPayment = fView.findViewById(R.id.spinner_payment_type);
        // Example: last position 0, user picks 2, so the payment type is applied, the receipt may
        // be recalculated and the stored position becomes 2; picking 2 again does nothing.
        if (position != spinnerLastPosition) {
            paymentTypeSelected(spnPayment, position);
            if (posInterface.getBasicData().isCompanyInSlovakia()) {
                // Recalculation uses the math type, the VAT-system flag and the rounding decimals
                // from basic data, because the payment type can change the totals.
                posInterface.getReceiptManager().getCurrentReceipt().recalculate(posInterface.getBasicData().getMathType(), posInterface.getBasicData().isInVatSystem(), posInterface.getBasicData().getNumOfDecimalsInMathRound());
            }
            spinnerLastPosition = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CurrentReceiptModifiedEvent currentReceiptModifiedEvent) {
        enableDisableActionButtons(currentReceiptModifiedEvent.receipt);
        // The spinner is rebuilt and repopulated for the event's receipt, and the field is
        // replaced so enableDisableActionButtons later acts on the new spinner.
        spnPaymentType = posFragmentHelper.initSpinnerPaymentType(R.id.spinner_payment_type, fView, this);
        posFragmentHelper.spinnerPaymentTypePopulate(fView, currentReceiptModifiedEvent.receipt, R.id.spinner_payment_type);
        boolean allowedChanges = currentReceiptChangesAllowed();
        PaymentType paymentType = posInterface.getPaymentTypeManager().getPaymentType(currentReceiptModifiedEvent.receipt.getPaymentTypeId());
        // The warning opens only when the receipt can still be changed and its payment type is
        // either unknown to the manager or inactive.
        if (allowedChanges && (paymentType == null || !paymentType.getIsActive())) {
            openPaymentTypeWarningDialog(currentReceiptModifiedEvent.receipt);
        }
        updateTotal(currentReceiptModifiedEvent.receipt);

        // The table label shows the order location's name when the id resolves, and the default
        // choose-table text when the id is null or no location is found.
        if (currentReceiptModifiedEvent.receipt.getOrderLocationId() != null) {
            OrderLocation orderLocation = posInterface.getOrderLocationManager().find(currentReceiptModifiedEvent.receipt.getOrderLocationId());
            if (orderLocation == null) {
                btnChooseTable.setText(getString(R.string.sct_choose_table));
            } else {
                btnChooseTable.setText(orderLocation.getName());
            }
        } else {
            btnChooseTable.setText(getString(R.string.sct_choose_table));
        }
    }

    @Subscribe
    public void onEvent(ReceiptItemCreatedEvent receiptItemCreatedEvent) {
        // No thread mode is given, so EventBus delivers this on the posting thread; handling is
        // delegated to the inherited method.
        onReceiptItemCreatedEvent(receiptItemCreatedEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PaymentTypesSyncFinishedEvent paymentTypesSyncFinishedEvent) {
        boolean allowedChanges = currentReceiptChangesAllowed();
        // The current receipt's payment type is checked against the freshly synced types before
        // the spinner is rebuilt with them.
        PaymentType paymentType = posInterface.getPaymentTypeManager().getPaymentType(posInterface.getReceiptManager().getCurrentReceipt().getPaymentTypeId());
        if (allowedChanges && (paymentType == null || !paymentType.getIsActive())) {
            openPaymentTypeWarningDialog(posInterface.getReceiptManager().getCurrentReceipt());
        }

        spnPaymentType = posFragmentHelper.initSpinnerPaymentType(R.id.spinner_payment_type, fView, this);
        posFragmentHelper.spinnerPaymentTypePopulate(fView, posInterface.getReceiptManager().getCurrentReceipt(), R.id.spinner_payment_type);
    }

    /**
     * Sticky, so the last posted event is also delivered when the fragment registers; a receipt
     * with no order location leaves the label unchanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TableUpdatedOrDeletedEvent tableUpdatedOrDeletedEvent) {
        if (posInterface.getReceiptManager().getCurrentReceipt().getOrderLocationId() != null) {
            OrderLocation orderLocation = posInterface.getOrderLocationManager().find(posInterface.getReceiptManager().getCurrentReceipt().getOrderLocationId());
            if (orderLocation == null) {
                btnChooseTable.setText(getString(R.string.sct_choose_table));
            } else {
                btnChooseTable.setText(orderLocation.getName());
            }
        }
    }

    private void showFragments(boolean codeEntry) {
        // Uses the parent fragment manager and replace, so each call drops whatever occupied pane1
        // and pane2 and puts in new instances.
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();

        Fragment firstFragment;
        if (codeEntry) {
            firstFragment = new PosFragmentResourceCodeEntry();
        } else {
            firstFragment = new PosFragmentResourceButtons();
        }
        ft.replace(R.id.pane1, firstFragment);
        ft.replace(R.id.pane2, new PosFragmentHorizontalReceiptItems());
        ft.commit();

    }

    /**
     * Updates total text with the total for the current receipt
     */
    private void updateTotal(Receipt receipt) {
        TextView totalTV = fView.findViewById(R.id.textView_total);

        // Text is the sct_total string, a colon and the receipt total as formatted by NumberUtil.
        totalTV.setText(String.format("%s: %s", getString(R.string.sct_total),
                NumberUtil.formatAsDecimalWithDotSeparator(receipt.getTotal())));
    }

    /**
     * Enables or disables action buttons according to the business rules
     */
    private void enableDisableActionButtons(Receipt receipt) {
        ReceiptState rs = receipt.getReceiptState();
        // True while a fiscal shift is open; used only to allow cancelling in the non-editable
        // branch.
        boolean startReceipt = posInterface.getFiscalPeriodManager().isShiftOpen();

        boolean isReceiptItemListEmpty = receipt.getReceiptItemList().isEmpty();
        boolean oneOrMoreReceiptItems = !isReceiptItemListEmpty;
        boolean allowedChanges = receiptChangesAllowed(receipt);
        boolean isReceiptCopy = receipt.getDocumentType() == DocumentType.COPY.getId();
        // The fiscal button label depends on whether RS registration is enabled.
        int fiscalOnTextResource = posInterface.getBasicData().isRsRegistrationEnabled() ? R.string.sct_fiskal_fiscal_on : R.string.sct_fiskal_fiscal_off;

        btnReceiptDetails.setEnabled(allowedChanges);

        spnPaymentType.setEnabled(allowedChanges);
        spnPaymentTypeWrapper.setEnabled(allowedChanges);
        btnChooseTable.setEnabled(allowedChanges);

        // True only for the one receipt state id passed here; it blocks printing in the ENABLED
        // modes.
        boolean receiptInitState = posInterface.getReceiptManager().receiptIsInState(receipt, "bd1b2037-7548-448a-b1be-f480679241e8");
        boolean receiptForbidden = posInterface.getReceiptManager().receiptIsInChangeForbiddenState(receipt);
        // DISABLED allows printing only a change-forbidden receipt with items; ENABLED and
        // ENABLED_ORDER_TEXT allow any receipt with items outside that state, and
        // ENABLED_ORDER_TEXT labels the button as an order print while the receipt is not
        // change-forbidden. Any other print type leaves the button as it was.
        if (posInterface.getBasicData().getOpenReceiptPrintType() == OpenReceiptPrintType.DISABLED) {
            btnPrint.setEnabled(receiptForbidden && !isReceiptItemListEmpty);
            btnPrint.setText(R.string.sct_print);
        } else if (posInterface.getBasicData().getOpenReceiptPrintType() == OpenReceiptPrintType.ENABLED) {
            btnPrint.setEnabled(!isReceiptItemListEmpty && !receiptInitState);
            btnPrint.setText(R.string.sct_print);
        } else if (posInterface.getBasicData().getOpenReceiptPrintType() == OpenReceiptPrintType.ENABLED_ORDER_TEXT) {
            btnPrint.setEnabled(!isReceiptItemListEmpty && !receiptInitState);
            if (!receiptForbidden) {
                btnPrint.setText(R.string.sct_print_order);
            } else {
                btnPrint.setText(R.string.sct_print);
            }
        }

        // Example: an editable receipt with no items gets fiscal and save disabled; after one item
        // is added both become enabled.
        if (allowedChanges) {
            btnFiskalCancel.setText(getString(fiscalOnTextResource));
            btnFiskalCancel.setEnabled(oneOrMoreReceiptItems);
            btnSave.setEnabled(oneOrMoreReceiptItems);
        } else {
            btnSave.setEnabled(false);
            btnFiskalCancel.setEnabled(false);

            // switch over receipt state integration ids
            switch (rs.getIntegrationId()) {
                case "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef":
                case "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2":
                case "397ec52f-5fff-4c33-855e-5e6fc4c17f63":
                    btnFiskalCancel.setText(getString(R.string.sct_cancel));
                    // Reads the receipt manager's current receipt rather than the parameter; a
                    // negative-total advance cannot be cancelled.
                    boolean isAdvanceWithNegativeSum = receiptManager.getCurrentReceipt().getDocumentTypeEnum() == DocumentType.ADVANCE && receiptManager.getCurrentReceipt().getTotal() < 0;
                    // Cancel needs an open shift and a receipt that is not a TIP document.
                    btnFiskalCancel.setEnabled(startReceipt && receipt.getDocumentTypeEnum() != DocumentType.TIP && !isAdvanceWithNegativeSum);
                    break;
                case "ff854bbf-cc22-4e0d-b14c-3541ab42a0ec":
                case "684a9aaa-93ec-4498-8157-6b5e1f16a9a6":
                    btnFiskalCancel.setText(getString(fiscalOnTextResource));
                    btnFiskalCancel.setEnabled(false);
                    break;
                case "916458d7-a56b-4eb7-8368-7927e6112093":
                case "01e470ac-e03c-40df-9179-b05c912a3705":
                    btnFiskalCancel.setText(getString(R.string.sct_cancel));
                    btnFiskalCancel.setEnabled(false);
                    break;
                case "9abf3caf-d4a0-4166-b4fd-a85069cb7a41":
                    btnFiskalCancel.setText(getString(fiscalOnTextResource));
                    btnFiskalCancel.setEnabled(startReceipt && receipt.getDocumentTypeEnum() != DocumentType.TIP);
                    break;
            }

            // Copies never get the fiscal/cancel button enabled, whatever the switch set.
            if (isReceiptCopy) {
                btnFiskalCancel.setEnabled(false);
            }
        }

        if (allowedChanges) {
            // Marks the details button when details have been entered; on a non-editable receipt
            // the background is left unchanged.
            btnReceiptDetails.setBackgroundResource(someDataEnteredInReceiptDetails(receipt) ? R.drawable.custom_btn_changed : R.drawable.custom_btn) ;
        }
    }
}
