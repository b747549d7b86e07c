/*
 * Collects one manually entered receipt line (name, price, quantity, discount, up to three taxes,
 * measurement unit and an optional VAT exemption) in an AlertDialog, and can prefill it from a
 * resource picked in ResourceSelectDialogFragment. onCreateDialog inflates the layout and fills
 * the spinners from the activity's tax and measurement unit managers. onStart then replaces the
 * Save button's handler so that a failed check keeps the dialog open. On success it builds a
 * ReceiptItem, publishes it through EventFireHelper and dismisses. Each tax spinner and the
 * exemption spinner start with an id-less placeholder entry at index 0, and the checks and
 * selection code rely on that.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.helper.ClickGuard;
import hr.fenmera.adeopos.helper.DecimalFilter;
import hr.fenmera.adeoposlib.dao.generated.MeasurementUnit;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.dao.generated.TaxExemption;
import hr.fenmera.adeoposlib.dao.generated.TaxType;
import hr.fenmera.adeoposlib.repository.filter.TaxExemptionFilter;
import hr.fenmera.adeoposlib.repository.filter.TaxFilter;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;
import hr.fenmera.adeoposlib.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

public class ReceiptItemEntryDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = ReceiptItemEntryDialogFragment.class.getSimpleName();

    /**
     * Root of the inflated layout, kept so onStart can look up the exemption checkbox after the
     * dialog is built.
     */
    private View view;
    private EditText receiptItemPriceEditText;
    private EditText receiptItemNameEditText;
    private EditText receiptItemQtyEditText;
    private EditText receiptItemDiscountPercentEditText;
    private Spinner vatTaxSpinner;
    private Spinner consumptionTaxSpinner;
    private Spinner otherTaxSpinner;
    private Spinner measurementUnitSpinner;
    private TextView vatTaxTextView;
    private TextView consumptionTaxTextView;
    private TextView otherTaxTextView;
    private TextView measurementUnitTextView;
    /**
     * Host activity, the source of basic settings, the tax and measurement unit managers and the
     * current receipt.
     */
    private PosActivity mPosActivity;
    private TextView resourceTemplateName;
    private CheckBox isExemptOfVatCheckBox;
    private Spinner taxExemptionSpinner;
    private TextView taxExemptionTextView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException unless the host activity is a PosActivity.
        mPosActivity = (PosActivity) this.getActivity();


        LayoutInflater inflater = (LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the AlertDialog adopts the view through setView below.
        view = inflater.inflate(R.layout.receipt_item_entry_layout, null);

        vatTaxSpinner = view.findViewById(R.id.receipt_item_vat_tax);
        consumptionTaxSpinner = view.findViewById(R.id.receipt_item_consumption_tax);
        otherTaxSpinner = view.findViewById(R.id.receipt_item_other_tax);
        measurementUnitSpinner = view.findViewById(R.id.receipt_item_measurement_unit);

        vatTaxTextView = view.findViewById(R.id.receipt_item_vat_tax_label);
        consumptionTaxTextView = view.findViewById(R.id.receipt_item_consumption_tax_label);
        otherTaxTextView = view.findViewById(R.id.receipt_item_other_tax_label);
        measurementUnitTextView = view.findViewById(R.id.receipt_item_measurement_unit_label);

        resourceTemplateName = view.findViewById(R.id.tv_receipt_item_template);
        resourceTemplateName.setOnClickListener(this);

        isExemptOfVatCheckBox = view.findViewById(R.id.receipt_item_is_exempt_of_vat);
        // Starts unchecked, so the exemption spinner is only filled once the user ticks the box or
        // a template is exempt.
        isExemptOfVatCheckBox.setChecked(false);

        taxExemptionSpinner = view.findViewById(R.id.receipt_item_exempt_from_vat_reason);
        taxExemptionTextView = view.findViewById(R.id.receipt_item_exempt_from_vat_code_label);

        // A spinner keeps its layout state when its manager returns an empty list, because each
        // init method only sets an adapter and shows the spinner when it has entries.
        initSpinnerVatTax();
        initSpinnerConsumptionTax();
        initSpinnerOtherTax();
        initSpinnerMeasurementUnit();

        ((EditText)view.findViewById(R.id.receipt_item_qty)).setText("1");
        ((EditText)view.findViewById(R.id.receipt_item_discount_percent)).setText("0");

        // The defaults written just above (quantity 1, discount 0) mean an untouched form already
        // passes the quantity and discount checks.
        receiptItemPriceEditText = view.findViewById(R.id.receipt_item_price);
        receiptItemNameEditText = view.findViewById(R.id.receipt_item_name);
        receiptItemQtyEditText = view.findViewById(R.id.receipt_item_qty);
        receiptItemDiscountPercentEditText = view.findViewById(R.id.receipt_item_discount_percent);

        // The quantity filter allows the configured number of quantity decimals; its second
        // argument is the negation of the negative-invoice procedure flag, the same flag used for
        // the price filter below.
        receiptItemQtyEditText.setFilters(new InputFilter[] {new DecimalFilter(mPosActivity.getBasicData().getQuantityDecimals(), !mPosActivity.getBasicData().isNegativeInvoiceSpecificProcedureOn())});

        // With the negative-invoice procedure on, the keyboard gets no signed flag, so a minus
        // sign cannot be typed into quantity; otherwise signed quantities are allowed.
        if (mPosActivity.getBasicData().isNegativeInvoiceSpecificProcedureOn()) {
            receiptItemQtyEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            receiptItemQtyEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        // Price is always limited to two decimals, whatever the quantity setting.
        receiptItemPriceEditText.setFilters(new InputFilter[] {new DecimalFilter(2, !mPosActivity.getBasicData().isNegativeInvoiceSpecificProcedureOn())});

        // Discount is read-only unless discount entry is enabled in basic data; it then stays at
        // the default 0.
        receiptItemDiscountPercentEditText.setEnabled(getBasicData().isDiscountEntryEnabled());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.receipt_item_entry_dialog_title));
        // The empty handler only makes AlertDialog create the button; its click would close the
        // dialog, so onStart swaps in a listener that validates first.
        builder.setPositiveButton(getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // This will be overridden in onStart method

                    }
                }
        );
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }
        );

        final AlertDialog alertDialog = builder.create();
        alertDialog.setView(view);
        // Keeps the soft keyboard hidden when the dialog first opens.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ClickGuard.guard(resourceTemplateName);
        // AlertDialog buttons only exist once the dialog is shown, so guarding them is deferred to
        // the show listener; any exception there is swallowed.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    ClickGuard.guard(alertDialog.getButton(AlertDialog.BUTTON_POSITIVE), alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
                } catch (Exception e) {

                }
            }
        });
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart() has already shown the dialog, so getButton returns the real button here.
        final AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null) {
            Button positiveButton = (Button) dialog.getButton(Dialog.BUTTON_POSITIVE);


            // Setting the listener on the Button itself bypasses AlertDialog's auto-dismiss, so on
            // a validation error the message is shown and the form stays open with its input.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String errorMsg = validateReceiptItemEntry();
                    if(StringUtils.isNotEmpty(errorMsg)) {
                        MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), errorMsg);
                        return;
                    }

                    // The event is fired before dismiss, while the fragment is still attached.
                    EventFireHelper.fireReceiptItemCreatedEvent(createReceiptItem());

                    dismiss();
                }
            });

            // Ticking the box resets VAT to the placeholder; in the isCompanyInMontenegro case it
            // also loads the exemption list and resets the consumption and other tax spinners.
            // Unticking there only hides the exemption spinner and label, and leaves their
            // selection in place.
            CheckBox vatExemption = view.findViewById(R.id.receipt_item_is_exempt_of_vat);
            vatExemption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((CheckBox)v).isChecked()){
                        vatTaxSpinner.setSelection(0);
                        if(getBasicData().isCompanyInMontenegro()) {
                            initSpinnerExemptFromVatCode();
                            otherTaxSpinner.setSelection(0);
                            consumptionTaxSpinner.setSelection(0);
                        }
                    }else{
                        if(getBasicData().isCompanyInMontenegro()) {
                            taxExemptionSpinner.setVisibility(View.GONE);
                            taxExemptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the first failing check's message, or an empty string when all pass. The order is
     * name, price, nonzero quantity, the isCompanyInMontenegro exemption/VAT rule, then discount.
     * For example, a blank name with quantity "0" reports only the name.
     */
    private String validateReceiptItemEntry() {
        if (StringUtils.isNullOrEmptyTrimed(receiptItemNameEditText.getText().toString()))
            return getString(R.string.msg_resource_name_empty);

        if (StringUtils.isNullOrEmptyTrimed(receiptItemPriceEditText.getText().toString()))
            return getString(R.string.msg_resource_price_empty);

        if (!ValidationUtil.isNumberAndNotZero(receiptItemQtyEditText.getText().toString()))
            return getString(R.string.msg_receipt_item_entry_qty_empty_or_zero);

        // Exempt items must pick a real exemption; the placeholder has a null id and is rejected.
        // Non-exempt items must have a visible VAT spinner whose selection is not the index-0
        // placeholder.
        if(getBasicData().isCompanyInMontenegro() && isExemptOfVatCheckBox.isChecked() && (taxExemptionSpinner.getSelectedItem() == null || ((TaxExemption)taxExemptionSpinner.getSelectedItem()).getId() == null)){
            return getString(R.string.msg_resource_exemption_null);
        }else if(getBasicData().isCompanyInMontenegro() && !isExemptOfVatCheckBox.isChecked() && (vatTaxSpinner.getVisibility() != View.VISIBLE || vatTaxSpinner.getSelectedItem().equals(vatTaxSpinner.getAdapter().getItem(0)))){
            return getString(R.string.receipt_validation_tax_is_in_vat_system);
        }

        // validate discount
        String validationStr = ValidationUtil.validateDiscountPercent(getDiscountPercent(0), getActivity(), getBasicData());
        if (StringUtils.isNotEmpty(validationStr))
            return validationStr;

        return "";
    }

    /**
     * Reads the current selections and fields into a new ReceiptItem. A tax spinner left on its
     * placeholder passes that id-less Tax object on as the selection.
     */
    private ReceiptItem createReceiptItem() {
        Tax vatTax = (Tax) vatTaxSpinner.getSelectedItem();
        Tax consumptionTax = (Tax) consumptionTaxSpinner.getSelectedItem();
        Tax otherTax = (Tax) otherTaxSpinner.getSelectedItem();
        MeasurementUnit measurementUnit = (MeasurementUnit) measurementUnitSpinner.getSelectedItem();

        String name = receiptItemNameEditText.getText().toString();
        // Price and quantity fall back to 1.0 when the text does not parse.
        double price = NumberUtil.valueOfDoubleWithDefault(receiptItemPriceEditText.getText().toString(), 1.);
        double qty = NumberUtil.valueOfDoubleWithDefault(receiptItemQtyEditText.getText().toString(), 1.);
        double discountPercent = getDiscountPercent(0);

        double documentDiscountPercent = mPosActivity.getReceiptManager().getCurrentReceipt().getAdditionalDiscountPercent();
        // The new item's order is one past the highest order on the current receipt, e.g. existing
        // orders 1, 2 and 3 give 4.
        int order = mPosActivity.getReceiptManager().getReceiptItemAddedOrderMax(mPosActivity.getReceiptManager().getCurrentReceipt()) + 1;

        boolean isExemptOfVatCheckBoxChecked = isExemptOfVatCheckBox.isChecked();

        // The exemption code is only taken in the isCompanyInMontenegro case with the box ticked;
        // otherwise null is passed.
        String selectedCode = null;
        if(getBasicData().isCompanyInMontenegro() && isExemptOfVatCheckBoxChecked) {
            TaxExemption selectedExemption = (TaxExemption) taxExemptionSpinner.getSelectedItem();
            selectedCode = selectedExemption.getCode();
        }

        return new ReceiptItem(name, price, qty, discountPercent, documentDiscountPercent, order, vatTax, consumptionTax, otherTax, null, 0., measurementUnit, isExemptOfVatCheckBoxChecked, selectedCode, getBasicData().getMathType(), getBasicData().getNumOfDecimalsInMathRound());
    }

    /**
     * Rebuilds the VAT spinner as the ". . ." placeholder followed by every VAT-type tax, and
     * selects the placeholder. With no VAT taxes, the spinner and label are left untouched.
     */
    private void initSpinnerVatTax() {
        List<Tax> taxes;
        TaxFilter filter = new TaxFilter();
        filter.setTaxTypeId(TaxType.VAT.getId());
        taxes = mPosActivity.getTaxManager().find(filter);
        if (!taxes.isEmpty()) {
            List<Tax> taxItems = new ArrayList<>();

            Tax noTax = new Tax();
            noTax.setLabel(". . .");
            taxItems.add(noTax);

            taxItems.addAll(taxes);

            ArrayAdapter<Tax> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_default, taxItems);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item_default_dropdown);
            vatTaxSpinner.setVisibility(View.VISIBLE);
            vatTaxTextView.setVisibility(View.VISIBLE);
            vatTaxSpinner.setAdapter(adapter);
            vatTaxSpinner.setSelection(0);
        }
    }

    /**
     * Same pattern as the VAT spinner, for consumption-type taxes.
     */
    private void initSpinnerConsumptionTax() {
        List<Tax> taxes;
        TaxFilter filter = new TaxFilter();
        filter.setTaxTypeId(TaxType.CONSUMPTION_TAX.getId());
        taxes = mPosActivity.getTaxManager().find(filter);

        if (!taxes.isEmpty()) {
            List<Tax> taxItems = new ArrayList<>();

            Tax noTax = new Tax();
            noTax.setLabel(". . .");
            taxItems.add(noTax);

            taxItems.addAll(taxes);

            ArrayAdapter<Tax> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_default, taxItems);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item_default_dropdown);
            consumptionTaxSpinner.setVisibility(View.VISIBLE);
            consumptionTaxTextView.setVisibility(View.VISIBLE);
            consumptionTaxSpinner.setAdapter(adapter);
            consumptionTaxSpinner.setSelection(0);
        }
    }

    /**
     * Same pattern as the VAT spinner, for taxes of the other type.
     */
    private void initSpinnerOtherTax() {
        List<Tax> taxes;
        TaxFilter filter = new TaxFilter();
        filter.setTaxTypeId(TaxType.OTHER_TAX.getId());
        taxes = mPosActivity.getTaxManager().find(filter);

        if (!taxes.isEmpty()) {
            List<Tax> taxItems = new ArrayList<>();

            Tax noTax = new Tax();
            noTax.setLabel(". . .");
            taxItems.add(noTax);

            taxItems.addAll(taxes);

            ArrayAdapter<Tax> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_default, taxItems);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item_default_dropdown);
            otherTaxSpinner.setVisibility(View.VISIBLE);
            otherTaxTextView.setVisibility(View.VISIBLE);
            otherTaxSpinner.setAdapter(adapter);
            otherTaxSpinner.setSelection(0);
        }
    }

    /**
     * Unlike the tax spinners, there is no placeholder here, so the first unit is preselected and
     * an item always carries a unit when any exist.
     */
    private void initSpinnerMeasurementUnit() {
        List<MeasurementUnit> measurementUnits;

        measurementUnits = mPosActivity.getMeasurementUnitManager().getAllMeasurementUnits();
        if (!measurementUnits.isEmpty()) {

            ArrayAdapter<MeasurementUnit> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_default, measurementUnits);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item_default_dropdown);
            measurementUnitSpinner.setVisibility(View.VISIBLE);
            measurementUnitTextView.setVisibility(View.VISIBLE);
            measurementUnitSpinner.setAdapter(adapter);
            measurementUnitSpinner.setSelection(0);
        }

    }

    /**
     * Outside the isCompanyInMontenegro case the list stays empty and the spinner is not touched.
     * Otherwise it lists the active exemptions for the company's country code behind a placeholder
     * entry.
     */
    private void initSpinnerExemptFromVatCode() {
        List<TaxExemption> list = new ArrayList<>();

        if(getBasicData().isCompanyInMontenegro()) {
            TaxExemptionFilter filter = new TaxExemptionFilter();
            filter.setActive(true);
            filter.setCountry(getBasicData().getCompanyCountryCode());
            list = mPosActivity.getTaxManager().findTaxExemption(filter);
        }

        if (!list.isEmpty()) {
            List<TaxExemption> listFinal = new ArrayList<>();

            // The placeholder gets a code and name for display but no id; validateReceiptItemEntry
            // uses the null id to detect that nothing was chosen.
            TaxExemption noTaxExemption = new TaxExemption();
            noTaxExemption.setCode("Odaberite");
            noTaxExemption.setName("izuzeće:");
            listFinal.add(noTaxExemption);

            listFinal.addAll(list);

            ArrayAdapter<TaxExemption> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_default, listFinal);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item_default_dropdown);
            taxExemptionSpinner.setVisibility(View.VISIBLE);
            taxExemptionTextView.setVisibility(View.VISIBLE);
            taxExemptionSpinner.setAdapter(adapter);
            taxExemptionSpinner.setSelection(0);
        }
    }

    /**
     * Only the template label is registered with this listener, and clicks on any other view are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.tv_receipt_item_template)
            return;

        onClickSearchResourceTemplate();
    }

    /**
     * The spinners are rebuilt first, which drops choices left by an earlier template before the
     * picker opens. The picker is shown through the activity's fragment manager and calls back
     * into resourceTemplateSelected.
     */
    private void onClickSearchResourceTemplate() {
        initSpinnerVatTax();
        initSpinnerConsumptionTax();
        initSpinnerOtherTax();
        initSpinnerMeasurementUnit();

        ResourceSelectDialogFragment dialogFragment = new ResourceSelectDialogFragment();
        dialogFragment.setOnResourceSelectedListener(new ResourceSelectDialogFragment.OnResourceSelectedListener() {
            @Override
            public void onResourceSelected(Resource resource) {
                resourceTemplateSelected(resource);
            }
        });
        dialogFragment.show(this.getActivity().getSupportFragmentManager(), ResourceSelectDialogFragment.TAG);
    }

    /**
     * Copies a picked resource into the form. A tax spinner is only moved when the resource has
     * that tax; otherwise it stays on the placeholder set by the preceding reset. Setting the
     * checkbox in code does not fire its click listener, so the VAT reset done on a manual tick
     * does not happen here.
     */
    public void resourceTemplateSelected(Resource resource){
        receiptItemNameEditText.setText(resource.getName());
        resourceTemplateName.setText(resource.getName());

        if(resource.getVatTax() != null)
            setSpinnerVatTax(resource.getVatTaxId());

        if(resource.getConsumptionTax() != null)
            setSpinnerConsumptionTax(resource.getConsumptionTaxId());

        if(resource.getOtherTax() != null)
            setSpinnerOtherTax(resource.getOtherTaxId());

        setSpinnerMeasurementUnit(resource.getMeasurementUnitId());

        // The price comes from the resource's calculated price as String.valueOf prints it, e.g.
        // 12.5 becomes "12.5".
        receiptItemPriceEditText.setText(String.valueOf(resource.getPriceCalculated(getBasicData())));

        isExemptOfVatCheckBox.setChecked(resource.getIsExemptOfVat());
        // For a non-exempt resource the exemption spinner is not hidden or cleared here.
        if(resource.getIsExemptOfVat()){
            setSpinnerTaxExemption(resource.getExemptOfVatCode());
        }
    }

    /**
     * Rebuilds the VAT adapter like initSpinnerVatTax, then selects the entry whose id equals
     * vatTaxId. The null-id check skips the placeholder. When nothing matches, the spinner stays
     * on position 0, the placeholder.
     */
    private void setSpinnerVatTax(long vatTaxId) {
        List<Tax> taxes;

        TaxFilter filter = new TaxFilter();
        filter.setTaxTypeId(TaxType.VAT.getId());
        taxes = mPosActivity.getTaxManager().find(filter);

        if (!taxes.isEmpty()) {
            List<Tax> taxItems = new ArrayList<>();

            Tax noTax = new Tax();
            noTax.setLabel(". . .");
            taxItems.add(noTax);

            taxItems.addAll(taxes);

            ArrayAdapter<Tax> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_default, taxItems);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item_default_dropdown);
            vatTaxSpinner.setVisibility(View.VISIBLE);
            vatTaxTextView.setVisibility(View.VISIBLE);
            vatTaxSpinner.setAdapter(adapter);

            for(int i = 0; i< adapter.getCount(); i++){
                if(adapter.getItem(i).getId() != null && adapter.getItem(i).getId() == vatTaxId){
                    vatTaxSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Same rebuild-and-match as setSpinnerVatTax, for consumption-type taxes.
     */
    private void setSpinnerConsumptionTax(long taxId) {
        List<Tax> taxes;
        TaxFilter filter = new TaxFilter();
        filter.setTaxTypeId(TaxType.CONSUMPTION_TAX.getId());
        taxes = mPosActivity.getTaxManager().find(filter);

        if (!taxes.isEmpty()) {
            List<Tax> taxItems = new ArrayList<>();

            Tax noTax = new Tax();
            noTax.setLabel(". . .");
            taxItems.add(noTax);

            taxItems.addAll(taxes);

            ArrayAdapter<Tax> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_default, taxItems);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item_default_dropdown);
            consumptionTaxSpinner.setVisibility(View.VISIBLE);
            consumptionTaxTextView.setVisibility(View.VISIBLE);
            consumptionTaxSpinner.setAdapter(adapter);

            for(int i = 0; i< adapter.getCount(); i++){
                if(adapter.getItem(i).getId() != null && adapter.getItem(i).getId() == taxId){
                    consumptionTaxSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Same rebuild-and-match as setSpinnerVatTax, for taxes of the other type.
     */
    private void setSpinnerOtherTax(long taxId) {
        List<Tax> taxes;
        TaxFilter filter = new TaxFilter();
        filter.setTaxTypeId(TaxType.OTHER_TAX.getId());
        taxes = mPosActivity.getTaxManager().find(filter);

        if (!taxes.isEmpty()) {
            List<Tax> taxItems = new ArrayList<>();

            Tax noTax = new Tax();
            noTax.setLabel(". . .");
            taxItems.add(noTax);

            taxItems.addAll(taxes);

            ArrayAdapter<Tax> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_default, taxItems);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item_default_dropdown);
            otherTaxSpinner.setVisibility(View.VISIBLE);
            otherTaxTextView.setVisibility(View.VISIBLE);
            otherTaxSpinner.setAdapter(adapter);

            for(int i = 0; i< adapter.getCount(); i++){
                if(adapter.getItem(i).getId() != null && adapter.getItem(i).getId() == taxId){
                    otherTaxSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Despite the parameter name, this receives the resource's measurement unit id and selects the
     * unit with that id. With no match, the first unit stays selected.
     */
    private void setSpinnerMeasurementUnit(long taxId) {
        List<MeasurementUnit> measurementUnits;
        TaxFilter filter = new TaxFilter();
        filter.setTaxTypeId(TaxType.OTHER_TAX.getId());
        measurementUnits = mPosActivity.getMeasurementUnitManager().getAllMeasurementUnits();

        if (!measurementUnits.isEmpty()) {

            ArrayAdapter<MeasurementUnit> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_default, measurementUnits);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item_default_dropdown);
            measurementUnitSpinner.setVisibility(View.VISIBLE);
            measurementUnitTextView.setVisibility(View.VISIBLE);
            measurementUnitSpinner.setAdapter(adapter);

            for(int i = 0; i< adapter.getCount(); i++){
                if(adapter.getItem(i).getId() != null && adapter.getItem(i).getId() == taxId){
                    measurementUnitSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the exemption list like initSpinnerExemptFromVatCode and selects the entry whose
     * code equals exemptCode. A null or unknown code leaves the placeholder selected, which
     * validation then rejects in the isCompanyInMontenegro case.
     */
    private void setSpinnerTaxExemption(String exemptCode) {
        List<TaxExemption> list = new ArrayList<>();

        if(getBasicData().isCompanyInMontenegro()) {
            TaxExemptionFilter filter = new TaxExemptionFilter();
            filter.setActive(true);
            filter.setCountry(getBasicData().getCompanyCountryCode());
            list = mPosActivity.getTaxManager().findTaxExemption(filter);
        }

        if (!list.isEmpty()) {
            List<TaxExemption> listFinal = new ArrayList<>();

            TaxExemption noTaxExemption = new TaxExemption();
            noTaxExemption.setCode("Odaberite");
            noTaxExemption.setName("izuzeće:");
            listFinal.add(noTaxExemption);

            listFinal.addAll(list);

            ArrayAdapter<TaxExemption> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_default, listFinal);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item_default_dropdown);
            taxExemptionSpinner.setVisibility(View.VISIBLE);
            taxExemptionTextView.setVisibility(View.VISIBLE);
            taxExemptionSpinner.setAdapter(adapter);

            for(int i = 0; i< adapter.getCount(); i++){
                if(adapter.getItem(i).getCode() != null && adapter.getItem(i).getCode().equals(exemptCode)){
                    taxExemptionSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Parses the discount field, returning defaultValue when the text is null or does not parse,
     * e.g. an empty field with default 0 gives 0.
     */
    private double getDiscountPercent(double defaultValue) {
        if (receiptItemDiscountPercentEditText.getText() == null)
            return defaultValue;

        return NumberUtil.valueOfDoubleWithDefault(receiptItemDiscountPercentEditText.getText().toString(), defaultValue);
    }
}
