/*
 * Shows a dialog for entering a new sellable resource: code, barcode, name, price, group, up to
 * three taxes and a measurement unit. It validates the entry, saves it to the cloud service and
 * then stores it locally. onCreateDialog builds the form and fills each spinner from the
 * activity's managers, and onStart rewires the Save button so validation runs before anything
 * closes. On a valid form, createResource writes the new Resource and its tax list into fields,
 * and SaveResourceTask reads those fields to send the request and, unless an error is reported, to
 * persist the resource and refresh the list. The VAT exemption flag is kept current by
 * onItemSelected and read both when building and when sending the resource.
 */
package hr.fenmera.adeopos.gui.dialog.dialogfragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.ResourceListActivity;
import hr.fenmera.adeopos.helper.ClickGuard;
import hr.fenmera.adeopos.helper.DecimalFilter;
import hr.fenmera.adeopos.integration.restful.cloud.CloudModelConverter;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudResource;
import hr.fenmera.adeopos.integration.restful.cloud.model.UpdateOrSaveResourcesRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.UpdateOrSaveResourcesResponse;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeoposlib.dao.generated.MeasurementUnit;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.dao.generated.ResourceGroup;
import hr.fenmera.adeoposlib.dao.generated.ResourcesTaxes;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.dao.generated.TaxExemption;
import hr.fenmera.adeoposlib.dao.generated.TaxType;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;
import hr.fenmera.adeoposlib.repository.filter.TaxExemptionFilter;
import hr.fenmera.adeoposlib.repository.filter.TaxFilter;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as the selection listener for every spinner so it can keep isExemptOfVat in step with the
 * VAT choice. It must be hosted by ResourceListActivity, because that activity is cast and used
 * throughout.
 */
public class AddResourceDialogFragment extends BaseDialogFragment implements AdapterView.OnItemSelectedListener {

    public static final String TAG = "AddResourceDialogFragment";

    private ResourceListActivity resourceListActivity;
    private EditText resourceCodeEditText;
    private EditText resourceBarcodeEditText;
    private EditText resourceNameEditText;
    private Spinner resourceGroupSpinner;
    private Spinner vatTaxSpinner;
    private Spinner consumptionTaxSpinner;
    private Spinner otherTaxSpinner;
    private Spinner measurementUnitSpinner;

    private TextView vatTaxTextView;
    private TextView consumptionTaxTextView;
    private TextView otherTaxTextView;
    private TextView measurementUnitTextView;

    View view;

    /**
     * Set by createResource and read later by SaveResourceTask on both the background and UI
     * threads, so createResource has to run before the task starts.
     */
    private Resource resource;

    /**
     * Taxes chosen in the form, in VAT, consumption, other order; used for the Serbian
     * resource-tax update after a successful save.
     */
    List<Tax> taxes;
    
    private EditText resourcePriceEditText;
    
    // Map<integration ID poreza, exempt of VAT (true/false)>
    Map<String, Boolean> taxExemptMap = new HashMap<>();
    
    // true kad je odabran PDV porez oslobođen PDV-a; tada se poništava odabir dopunskog poreza i poreza na potrosnju
    private boolean isExemptOfVat;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The cast throws ClassCastException if the dialog is shown from any other activity.
        resourceListActivity = (ResourceListActivity) getActivity();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the alert dialog becomes the view's container through
        // setView below.
        view = inflater.inflate(R.layout.add_resource_layout, null);
        resourceCodeEditText = view.findViewById(R.id.editText_resource_property_code);
        resourceBarcodeEditText = view.findViewById(R.id.editText_resource_property_barcode);
        resourceNameEditText = view.findViewById(R.id.editText_resource_property_name);
        resourceGroupSpinner = view.findViewById(R.id.resource_group);
        resourceGroupSpinner.setOnItemSelectedListener(this);
        vatTaxSpinner = view.findViewById(R.id.resource_vat_tax);
        vatTaxSpinner.setOnItemSelectedListener(this);
        consumptionTaxSpinner = view.findViewById(R.id.resource_consumption_tax);
        consumptionTaxSpinner.setOnItemSelectedListener(this);
        otherTaxSpinner = view.findViewById(R.id.resource_other_tax);
        otherTaxSpinner.setOnItemSelectedListener(this);
        measurementUnitSpinner = view.findViewById(R.id.resource_measurement_unit);
        vatTaxTextView = view.findViewById(R.id.resource_vat_tax_label);
        consumptionTaxTextView = view.findViewById(R.id.resource_consumption_tax_label);
        otherTaxTextView = view.findViewById(R.id.resource_other_tax_label);
        measurementUnitTextView = view.findViewById(R.id.resource_measurement_unit_label);

        // The spinners are filled before the dialog is built; initSpinnerVatTax also fills
        // taxExemptMap, which onItemSelected depends on.
        initSpinnerResourceGroup();

        initSpinnerVatTax();

        initSpinnerConsumptionTax();

        initSpinnerOtherTax();
        initSpinnerMeasurementUnit();

        resourcePriceEditText = view.findViewById(R.id.resource_price);
        // The filter receives 2 and the inverse of the negative-invoice procedure setting, so the
        // accepted price input depends on that company setting.
        resourcePriceEditText.setFilters(new InputFilter[]{new DecimalFilter(2, !resourceListActivity.getBasicData().isNegativeInvoiceSpecificProcedureOn())});

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(getString(R.string.resource_entry_dialog_title));

        alertDialogBuilder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Override on start
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.setView(view);
        // Keeps the soft keyboard hidden when the dialog first opens.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                try {
                    final Button buttonPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    final Button buttonNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    // Any exception while guarding the buttons is swallowed, so showing the dialog
                    // never fails because of it.
                    ClickGuard.guard(buttonPositive, buttonNegative);
                } catch (Exception ignored) {
                }
            }
        });

        return alert;
    }

    @Override
    public void onStart() {
        super.onStart();

        // An AlertDialog closes itself after a builder-set button handler runs; replacing the
        // positive button's listener here keeps the dialog open when validation fails.
        AlertDialog alertDialog = (AlertDialog) getDialog();
        // getDialog returns null when the fragment is used without a dialog, and then no handler
        // is attached.
        if (alertDialog != null) {
            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty string means the form is valid; any other text is the first problem
                    // found.
                    String warningMessage = validateResource();
                    if (StringUtils.isNotEmpty(warningMessage)){
                        MessageDialogFragmentOk.show(getParentFragmentManager(), getString(R.string.message_alert_title_error), warningMessage);
                    }else {
                        // createResource must come first, because the task reads the resource and
                        // taxes fields it fills. The task is started before dismiss so that its
                        // onPreExecute can still use the attached fragment's activity and strings.
                        createResource();
                        new SaveResourceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * The checks run in order and return on the first failure, so only one message is shown at a
     * time: code, then name, then price, then taxes. Text that is blank or only whitespace counts
     * as empty.
     */
    private String validateResource() {

        if (StringUtils.isNullOrEmptyTrimed(resourceCodeEditText.getText().toString())){
            return getString(R.string.msg_resource_code_empty);
        }
        if (StringUtils.isNullOrEmptyTrimed(resourceNameEditText.getText().toString())){
            return getString(R.string.msg_resource_name_empty);
        }
        if (StringUtils.isNullOrEmptyTrimed(resourcePriceEditText.getText().toString())){
            return getString(R.string.msg_resource_price_empty);
        }

        // In the VAT system at least one tax spinner must hold a real tax. The ". . ." placeholder
        // has no integration id, and a spinner without an adapter returns null, so both count as
        // no tax. With all three spinners on the placeholder, the tax-empty message is returned;
        // picking any VAT tax lets the check pass.
        if (getBasicData().isInVatSystem() && ((Tax)vatTaxSpinner.getSelectedItem() == null || ((Tax)vatTaxSpinner.getSelectedItem()).getIntegrationId() == null)
                && ((Tax)consumptionTaxSpinner.getSelectedItem() == null || ((Tax)consumptionTaxSpinner.getSelectedItem()).getIntegrationId() == null)
                && ((Tax)otherTaxSpinner.getSelectedItem() == null || ((Tax)otherTaxSpinner.getSelectedItem()).getIntegrationId() == null)){
            return getString(R.string.msg_resource_tax_empty);
        }

        return "";
    }

    /**
     * Builds a new Resource from the current form values, stores it and the chosen taxes in
     * fields, and returns it; onStart ignores the return value and relies on the fields.
     */
    private Resource createResource() {
        ResourceGroup resourceGroup = (ResourceGroup) resourceGroupSpinner.getSelectedItem();
        Tax vatTax = (Tax) vatTaxSpinner.getSelectedItem();
        Tax consumptionTax = (Tax) consumptionTaxSpinner.getSelectedItem();
        Tax otherTax = (Tax) otherTaxSpinner.getSelectedItem();
        MeasurementUnit measurementUnit = (MeasurementUnit) measurementUnitSpinner.getSelectedItem();

        String code = resourceCodeEditText.getText().toString();
        String barcode = resourceBarcodeEditText.getText().toString();
        String name = resourceNameEditText.getText().toString();
        // 1D is passed as the fallback value; for input 12.50 the price is 12.5. Validation has
        // already rejected a blank field.
        Double price = NumberUtil.valueOfDoubleWithDefault(resourcePriceEditText.getText().toString(), 1D);
        double priceWithTaxes = price;

        // Places the new resource after the highest order recorded on the current receipt, so a
        // maximum of 7 gives 8.
        int order = resourceListActivity.getReceiptManager().getReceiptItemAddedOrderMax(resourceListActivity.getReceiptManager().getCurrentReceipt()) + 1;

        boolean exemptOfVat = isExemptOfVat;
        
        String exemptVatReason = null;
        
        // Only for a company in Montenegro with an exempt VAT selection is the selected entry's
        // rsCode stored as the exemption code; for entries built from tax exemptions that code is
        // the exemption's own code.
        if (resourceListActivity.getBasicData().isCompanyInMontenegro() && exemptOfVat) {
        	exemptVatReason = vatTax.getRsCode();
        }

        resource = new Resource();
        // A random UUID becomes the integration id, so each save creates a distinct resource
        // rather than updating an existing one.
        resource.setIntegrationId(UUID.randomUUID().toString());
        resource.setCode(code);
        resource.setBarcode(barcode);
        resource.setName(name);
        resource.setPrice(priceWithTaxes);
        resource.setIsExemptOfVat(exemptOfVat);
        resource.setIsActive(true);
        resource.setResourceOrder(order);
        resource.setExemptOfVatCode(exemptVatReason);

        // For Croatian companies price2 gets the same value as price.
        if (resourceListActivity.getBasicData().isCompanyInCroatia()) {
            resource.setPrice2(price);
        }

        if (measurementUnit != null) {
            resource.setMeasurementUnitId(measurementUnit.getId());
        }

        // Only spinners that returned an item contribute an id and a list entry, and the list
        // keeps the order VAT, consumption, other.
        taxes = new ArrayList<>();
        if (vatTax != null) {
            resource.setVatTaxId(vatTax.getId());
            taxes.add(vatTax);
        }
        if (consumptionTax != null) {
            resource.setConsumptionTaxId(consumptionTax.getId());
            taxes.add(consumptionTax);
        }
        if (otherTax != null) {
            resource.setOtherTaxId(otherTax.getId());
            taxes.add(otherTax);
        }

        if (resourceGroup != null) {
            resource.setResourceGroupId(resourceGroup.getId());
        }


        return resource;
    }

    /**
     * When there are no active groups the spinner is left without an adapter, so createResource
     * gets null and sets no group id.
     */
    private void initSpinnerResourceGroup() {
        List<ResourceGroup> activeResourceGroups = resourceListActivity.getResourceManager().getCachedActiveResourceGroups();
        if (!activeResourceGroups.isEmpty()) {
            List<ResourceGroup> shownResourceGroups = new ArrayList<>();
            // The ". . ." entry at position 0 lets the user choose no group and is the default
            // selection.
            ResourceGroup emptyGroup = new ResourceGroup();
            emptyGroup.setName(". . .");
            shownResourceGroups.add(emptyGroup);
            shownResourceGroups.addAll(activeResourceGroups);

            ArrayAdapter<ResourceGroup> resourceGroupArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_custom,
                    shownResourceGroups);
            resourceGroupArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item_custom_dropdown);
            resourceGroupSpinner.setAdapter(resourceGroupArrayAdapter);
            resourceGroupSpinner.setOnItemSelectedListener(this);
            resourceGroupSpinner.setSelection(0);
        }
    }

    /**
     * Lists the VAT taxes plus the active tax exemptions for the company's country, and records in
     * taxExemptMap, keyed by integration id, which entries mean exemption from VAT. If there are
     * no VAT taxes nothing is shown, no exemptions are loaded, and the map stays empty.
     */
    private void initSpinnerVatTax() {
        TaxFilter taxFilter = new TaxFilter();
        taxFilter.setTaxTypeId(TaxType.VAT.getId());
        List<Tax> vatTaxes = resourceListActivity.getTaxManager().find(taxFilter);

        if (!vatTaxes.isEmpty()) {
        	
        	 for (Tax vatTax : vatTaxes) {
        		 
        		 // Each VAT tax starts as not exempt and becomes exempt only if at least one
        		 // resource using it is marked exempt.
        		 taxExemptMap.put(vatTax.getIntegrationId(), false);
        		 
        		 List<Resource> resources = resourceListActivity.getResourceManager().find(
        				new ResourceFilter().setVatTaxId(vatTax.getId()) );
        		 
        		 // For Serbian companies, resources linked through the tax's ResourcesTaxes
        		 // entries are also checked, fetched from the resource cache by id.
        		 if (resourceListActivity.getBasicData().isCompanyInSerbia()) {
        			 
        			 for (ResourcesTaxes rt : vatTax.getResourcesTaxesList()) {
        				 
        				 resources.add(resourceListActivity.getResourceManager().getResourceFromCache(rt.getResourceId()));
        			 }
        		 }
        		 
        		 for (Resource resource : resources) {
        			 
        			 if (resource.getIsExemptOfVat()) {
        				 taxExemptMap.put(vatTax.getIntegrationId(), true);
        			 }
        		 }
        	 }
        	 
              List<Tax> taxesForSpinner = new ArrayList<>();
              Tax emptyTax = new Tax();
              emptyTax.setLabel(". . .");
              taxesForSpinner.add(emptyTax);
              taxesForSpinner.addAll(vatTaxes);
              
              // The exemption lookup uses the alpha-3 code of the company's country, as found by
              // the country manager.
              TaxExemptionFilter filter = new TaxExemptionFilter();
              filter.setActive(true);
              String countryCode = getCountryManager().findByCode(getBasicData().getCompanyCountryCode()).getAlpha3Code();
              filter.setCountry(countryCode);
              List<TaxExemption> taxExemptions = getTaxManager().findTaxExemption(filter);
              
              for (TaxExemption taxExemption : taxExemptions) {
            	  // Each active exemption is shown as a Tax built from it, with 0 percent, the
            	  // exemption name as label and its code as rsCode, and is flagged exempt in the
            	  // map.
            	  Tax taxExemptFake = new Tax();
            	  taxExemptFake.setIntegrationId(taxExemption.getIntegrationId());
            	  taxExemptFake.setLabel(taxExemption.getName());
            	  taxExemptFake.setRsCode(taxExemption.getCode());
            	  taxExemptFake.setTaxTypeId(1L);
            	  taxExemptFake.setPercent(0D);
            	  taxesForSpinner.add(taxExemptFake);
            	  taxExemptMap.put(taxExemptFake.getIntegrationId(), true);
              }

            ArrayAdapter<Tax> taxArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_custom, taxesForSpinner);
            taxArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item_custom_dropdown);
            vatTaxSpinner.setVisibility(View.VISIBLE);
            vatTaxTextView.setVisibility(View.VISIBLE);
            vatTaxSpinner.setAdapter(taxArrayAdapter);
            vatTaxSpinner.setOnItemSelectedListener(this);
            vatTaxSpinner.setSelection(0);
        }
    }

    /**
     * Follows the VAT spinner's pattern without exemptions: a ". . ." entry at position 0, then
     * the taxes. The spinner and its label become visible only if at least one tax exists.
     */
    private void initSpinnerConsumptionTax() {
        TaxFilter taxFilter = new TaxFilter();
        taxFilter.setTaxTypeId(TaxType.CONSUMPTION_TAX.getId());
        List<Tax> consumptionTaxes = resourceListActivity.getTaxManager().find(taxFilter);

        if (!consumptionTaxes.isEmpty()) {

            List<Tax> taxesForSpinner = new ArrayList<>();
            Tax emptyTax = new Tax();
            emptyTax.setLabel(". . .");
            taxesForSpinner.add(emptyTax);
            taxesForSpinner.addAll(consumptionTaxes);

            ArrayAdapter<Tax> taxArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_custom,
                    taxesForSpinner);
            taxArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item_custom_dropdown);
            consumptionTaxSpinner.setVisibility(View.VISIBLE);
            consumptionTaxTextView.setVisibility(View.VISIBLE);
            consumptionTaxSpinner.setAdapter(taxArrayAdapter);
            consumptionTaxSpinner.setOnItemSelectedListener(this);
            consumptionTaxSpinner.setSelection(0);
        }
    }

    /**
     * Mirrors initSpinnerConsumptionTax for the other-tax type.
     */
    private void initSpinnerOtherTax() {
        TaxFilter taxFilter = new TaxFilter();
        taxFilter.setTaxTypeId(TaxType.OTHER_TAX.getId());
        List<Tax> otherTaxes = resourceListActivity.getTaxManager().find(taxFilter);


        if (!otherTaxes.isEmpty()) {
            List<Tax> taxesForSpinner = new ArrayList<>();
            Tax emptyTax = new Tax();
            emptyTax.setLabel(". . .");
            taxesForSpinner.add(emptyTax);
            taxesForSpinner.addAll(otherTaxes);

            ArrayAdapter<Tax> taxArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_custom, taxesForSpinner);
            taxArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item_custom_dropdown);
            otherTaxSpinner.setVisibility(View.VISIBLE);
            otherTaxTextView.setVisibility(View.VISIBLE);
            otherTaxSpinner.setAdapter(taxArrayAdapter);
            otherTaxSpinner.setOnItemSelectedListener(this);
            otherTaxSpinner.setSelection(0);
        }
    }

    /**
     * Unlike the other spinners there is no placeholder, so whenever units exist the first one is
     * preselected and applied to the resource.
     */
    private void initSpinnerMeasurementUnit() {
        List<MeasurementUnit> measurementUnits = resourceListActivity.getMeasurementUnitManager().getAllMeasurementUnits();

        if (!measurementUnits.isEmpty()) {
            ArrayAdapter<MeasurementUnit> measurementUnitArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_custom,
                    measurementUnits);
            measurementUnitArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item_custom_dropdown);
            measurementUnitSpinner.setVisibility(View.VISIBLE);
            measurementUnitTextView.setVisibility(View.VISIBLE);
            measurementUnitSpinner.setAdapter(measurementUnitArrayAdapter);
            measurementUnitSpinner.setOnItemSelectedListener(this);
            measurementUnitSpinner.setSelection(0);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Choosing an exempt VAT entry resets the consumption and other tax spinners to their ". .
        // ." placeholder and sets the flag. The placeholder itself has no map entry, so selecting
        // it clears the flag.
        if (parent.getId() == R.id.resource_vat_tax) {
            Tax vatTax = (Tax) vatTaxSpinner.getItemAtPosition(position);
            Boolean isExemptVat = taxExemptMap.get(vatTax.getIntegrationId());
        	if (isExemptVat != null && isExemptVat) {
        		otherTaxSpinner.setSelection(0);
        		consumptionTaxSpinner.setSelection(0);
        		isExemptOfVat = true;
        	}else {
        		isExemptOfVat = false;
        	}
        }else {
        	// A selection in any other spinner, including the resets above, recomputes the flag
        	// from the current VAT choice so it stays consistent. With no VAT adapter the selected
        	// item is null and the flag is false.
        	Tax selectedVatTax = (Tax) vatTaxSpinner.getSelectedItem();
        	isExemptOfVat = selectedVatTax != null && Boolean.TRUE.equals(taxExemptMap.get(selectedVatTax.getIntegrationId()));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    
    /**
     * Runs the cloud save off the UI thread behind a progress dialog the user cannot cancel. Back
     * on the UI thread it either shows an error or stores the resource locally and refreshes the
     * list.
     */
    private class SaveResourceTask extends AsyncTask<Void, Void, UpdateOrSaveResourcesResponse> {

		private ProgressDialog dialog;
		private boolean showErrorMessage;
		private String errorMessage;

		@Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_progress_dialog_wait), true, false);
        }

		@Override
		protected UpdateOrSaveResourcesResponse doInBackground(Void... voids) {

			UpdateOrSaveResourcesResponse result = null;
			try {
				// The POS integration id and the app version are sent with the request.
				String posId = resourceListActivity.getBasicData().getPosIntegrationId();
				String posVersion = String.valueOf(AndroidUtil.getPosVersion());

				List<CloudResource> cloudResources = new ArrayList<>();
				// The VAT spinner's selected entry is passed to the converter only when the
				// resource is exempt; otherwise null is passed.
				cloudResources.add(CloudModelConverter.convert(
						resource,
						isExemptOfVat ? (Tax)vatTaxSpinner.getSelectedItem() : null,
						resourceListActivity.getApp().getRepositoryProvider()));

				result = getApp().getCloudService().UpdateOrSaveResources(
						new UpdateOrSaveResourcesRequest(posId, posVersion, cloudResources));

				// Any error code other than 1 counts as failure and keeps the server's message. A
				// null response without an exception leaves the flag unset, so the local save
				// still follows.
				if (result != null && result.getErrorCode() != 1) {
					showErrorMessage = true;
					errorMessage = result.getErrorMessage();
				}

			} catch (Exception ex) {
				// An exception sets the flag without a message, so the generic save-error text is
				// shown later.
				showErrorMessage = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(final UpdateOrSaveResourcesResponse result) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (showErrorMessage){
				
				// The activity's strings and fragment manager are used here because the fragment
				// was dismissed when the task began.
				errorMessage = StringUtils.isNullOrEmpty(errorMessage)
						? resourceListActivity.getString(R.string.resource_save_error_message)
						: errorMessage;
				MessageDialogFragmentOk.show(
						resourceListActivity.getSupportFragmentManager(),
						resourceListActivity.getString(R.string.message_alert_title_error),
						errorMessage);
			}else {
				// The local store is written only when no error was flagged. Serbian companies
				// also get their resource-tax links rebuilt from the taxes list.
				resourceListActivity.getPosManager().getResourceManager().saveOrUpdate(resource);
	            if (resourceListActivity.getBasicData().isCompanyInSerbia()) {
	            	resourceListActivity.getPosManager().getResourceManager().updateResourceTaxes(resource, taxes);
				}
				// The list is reloaded and the resource cache refreshed after the local save, so
				// both include the new resource.
				resourceListActivity.reloadResources();
				resourceListActivity.getPosManager().getResourceManager().refreshCache();
			}
		}
	}
}
