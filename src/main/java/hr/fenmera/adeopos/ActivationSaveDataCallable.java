/*
 * Stores the activation response in the local repositories; the caller runs call inside its
 * transaction, and any exception thrown here propagates out of call. Reference data is saved
 * first: countries, parameters, users, partners, resources, fiscal periods, payment types and KDS
 * connection info. Next, preferences are derived from the saved parameters. Resource tax rows and
 * resource link rows are then built by mapping integration ids to local ids. Receipts come last:
 * they are converted, sorted, validated and saved, then a second pass attaches their canceled,
 * corrected and referenced receipts. The order matters, because findByKey, the id maps and receipt
 * lookups all read rows written by earlier steps.
 */
package hr.fenmera.adeopos;

import android.util.Pair;

import hr.fenmera.adeopos.integration.restful.cloud.CloudModelConverter;
import hr.fenmera.adeopos.integration.restful.cloud.model.ActivateResponse;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudReceipt;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudResource;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudTax;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.dao.generated.Parameter;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.exception.ReceiptInvalidException;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.model.preferences.ReceiptDeleteType;
import hr.fenmera.adeoposlib.provider.IRepositoryProvider;
import hr.fenmera.adeoposlib.util.StringUtils;
import hr.fenmera.adeoposlib.util.comparator.ReceiptDateTimeReceiptNumberOrderComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Task for saving received activation data
 *
 */
public class ActivationSaveDataCallable implements Callable<Object> {

    public static final String TAG = "ActivationSaveDataCallable";
    private final AdeoPOSApplication app;
    private final ActivateResponse activateResponse;
    private final IRepositoryProvider repositoryProvider;

    public ActivationSaveDataCallable(AdeoPOSApplication app, ActivateResponse activateResponse,
                                      IRepositoryProvider repositoryProvider) {
        this.app = app;
        this.activateResponse = activateResponse;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public Object call() throws Exception {

        // One validator instance checks every receipt before each of its two saves below.
        ActivationReceiptValidator receiptValidator = new ActivationReceiptValidator();

        // save countries
        repositoryProvider.getCountryRepository().saveAll(
                CloudModelConverter.convertToCountryList(activateResponse.getCountryList()));

        // save parameters
        repositoryProvider.getParameterRepository().saveAll(
                CloudModelConverter.convertToParameterList(activateResponse.getParameterList()));

        // save users
        repositoryProvider.getPosUserRepository().saveAll(
                CloudModelConverter.convertToPosUserList(activateResponse.getPosUserList()));


        //save PartnerIdentificationTypes
        repositoryProvider.getPartnerRepository().saveAllPartnerIdentificationTypes(
                CloudModelConverter.convertToPartnerIdentificationTypeList(activateResponse.getPartnerIdentificationTypeList()));


        // save partners
        repositoryProvider.getPartnerRepository().saveAll(
                CloudModelConverter.convertToPartnerList(activateResponse.getPartnerList(), repositoryProvider));

        // save resources
        repositoryProvider.getResourceRepository().saveAll(
                CloudModelConverter.convertToResourceList(activateResponse.getResourceList(), repositoryProvider, true));

        // save fiscal periods
        repositoryProvider.getFiscalPeriodRepository().saveAll(
                CloudModelConverter.convertToFiscalPeriodList(activateResponse.getFiscalPeriodRestList()));

        // save fiscal period transactions
        repositoryProvider.getFiscalPeriodTransactionRepository().saveAll(
                CloudModelConverter.convertToFiscalPeriodTransactionList(activateResponse.getFiscalPeriodTransactionList(), repositoryProvider));

        // save payment types
        repositoryProvider.getPaymentTypeRepository().saveAll(
                CloudModelConverter.convertToPaymentTypeList(activateResponse.getPaymentTypeList(), app.getParamManager()));

        //save kds connection info
        repositoryProvider.getKdsConnectionInfoRepository().saveAll(
                CloudModelConverter.convertToKdsConnectionInfoList(activateResponse.getKdsConnectionInfoList()));

        // force cloud login type
        PreferenceUtil.setSharedPreferenceValue(app, "login_type", "1");

        // cloud parameter: "use_code_entry"
        Parameter useCodeEntry = repositoryProvider.getParameterRepository().findByKey("use_code_entry");
        // Code entry is turned on only when the value is the whole number 1; a non-numeric value
        // counts as 0, so both "abc" and "2" store false.
        if (useCodeEntry != null) {
            long value = StringUtils.isWholeNumber(useCodeEntry.getValue()) ? Long.valueOf(useCodeEntry.getValue()) : 0L;
            PreferenceUtil.setSharedPreferenceValue(app.getApplicationContext(), "use_code_entry", value == 1L);
        }

        // cloud parameter: "receipt_delete_type"
        Parameter receiptDeleteTypeOnCloud = repositoryProvider.getParameterRepository().findByKey("receipt_delete_type");

        // The allowed values are collected as Integer objects so that contains can compare them by
        // equals with the parsed cloud value.
        List<Object> possibleReceiptDeleteTypes = new ArrayList<>();
        for (ReceiptDeleteType t : ReceiptDeleteType.values()) {
            possibleReceiptDeleteTypes.add(Integer.valueOf(t.value()));
        }

        // if cloud parameter value is out of possible receipt delete types range, don't apply
        if (receiptDeleteTypeOnCloud != null && possibleReceiptDeleteTypes.contains(Integer.valueOf(receiptDeleteTypeOnCloud.getValue()))) {
            // Applied only when the parameter exists and its value matches a ReceiptDeleteType
            // value; otherwise both preferences are left as they were.
            PreferenceUtil.setSharedPreferenceValue(app.getApplicationContext(), "receipt_delete_type", String.valueOf(receiptDeleteTypeOnCloud.getValue()));
            // mark the receipt delete type as coming from the cloud
            PreferenceUtil.setSharedPreferenceValue(app.getApplicationContext(), "cloud_receipt_delete_type", true);
        }

        // hashing tax integration ids to their ids
        Map<String, Long> taxIdsByTaxIntegrationIds = new HashMap<String, Long>();
        // The map is built after the saves above, so it reflects what the repository now holds;
        // when two taxes share an integration id, the first one loaded wins.
        List<Tax> allTaxes = repositoryProvider.getTaxRepository().loadAll();
        for (Tax tax : allTaxes) {
            if (!taxIdsByTaxIntegrationIds.containsKey(tax.getIntegrationId())) {
                taxIdsByTaxIntegrationIds.put(tax.getIntegrationId(), tax.getId());
            }
        }

        // hashing resource integration ids to their ids and the resources themselves
        Map<String, Long> resourceIdsByResourceIntegrationIds = new HashMap<String, Long>();
        Map<String, Resource> resourceByIntegrationId = new HashMap<String, Resource>();
        List<Resource> allResources = repositoryProvider.getResourceRepository().getAllResources(false);
        // The same first-wins rule applies to resources, checked separately for each map.
        for (Resource resource : allResources) {
            if (!resourceIdsByResourceIntegrationIds.containsKey(resource.getIntegrationId())) {
                resourceIdsByResourceIntegrationIds.put(resource.getIntegrationId(), resource.getId());
            }
            if (!resourceByIntegrationId.containsKey(resource.getIntegrationId())) {
                resourceByIntegrationId.put(resource.getIntegrationId(), resource);
            }
        }

        // create resource_taxes and resource_linked_items relations
        List<CloudResource> cloudResources = CloudModelConverter.getUniqueResources(activateResponse.getResourceList(), true);
        for (CloudResource cloudResource : cloudResources) {

            // taxes -> resource_taxes
            if (cloudResource.getTaxList() != null && !cloudResource.getTaxList().isEmpty()) {
                for (CloudTax cloudTax : cloudResource.getTaxList()) {
                    // Each cloud tax on a resource becomes one resource_taxes row, joining the
                    // local resource and tax ids looked up by integration id.
                    repositoryProvider.getResourceTaxesRepository().save(
                            resourceIdsByResourceIntegrationIds.get(cloudResource.getIntegrationId()),
                            taxIdsByTaxIntegrationIds.get(cloudTax.getIntegrationId())
                    );
                }
            }

            // linkedItems -> resource_linked_items
            if (cloudResource.getLinkedItemGuidList() != null && !cloudResource.getLinkedItemGuidList().isEmpty()) {
                List<Resource> linkedItems = new ArrayList<Resource>();
                for (String linkedItemGuid : cloudResource.getLinkedItemGuidList()) {
                    // Linked items are looked up by GUID in the resource repository; a GUID that
                    // is not found adds null to the list, and such entries are logged and skipped
                    // below.
                    linkedItems.add(repositoryProvider.getResourceRepository().find(linkedItemGuid));
                }

                for (Resource linkedItem : linkedItems) {
                    // A missing parent is logged once per linked item and skips each of them,
                    // since no row can be written without the parent id.
                    Resource parentResource = resourceByIntegrationId.get(cloudResource.getIntegrationId());
                    if (parentResource == null) {
                        String message = String.format("parentResource je null za cloudResource integrationId=%s, name=%s", cloudResource.getIntegrationId(), cloudResource.getName());
                        LoggingUtil.e(TAG, new Exception(message));
                        continue;
                    }
                    if (linkedItem == null) {
                        String message = "linkedItem je null za parent cloudResource integrationId=" + cloudResource.getIntegrationId();
                        LoggingUtil.e(TAG, new Exception(message));
                        continue;
                    }
                    repositoryProvider.getResourceLinkedResourcesRepository().save(
                            parentResource.getId(),
                            linkedItem.getId()
                    );
                }
            }

        }

        // maps canceledBy, correctedBy and referencedBy receipt relations
        Map<String, String> canceledByReceiptIntegrationIds = new HashMap<String, String>();
        Map<String, String> correctedByReceiptIntegrationIds = new HashMap<String, String>();
        Map<String, String> referencedByReceiptIntegrationIds = new HashMap<String, String>();

        // save receipts
        if (activateResponse.getReceiptList() != null && !activateResponse.getReceiptList().isEmpty()) {
            List<Receipt> receiptModels = new ArrayList<Receipt>();
            for (CloudReceipt cloudReceipt : activateResponse.getReceiptList()) {
                // Link targets are recorded per receipt integration id before conversion, because
                // the target receipts may not be saved yet; a later receipt with the same
                // integration id overwrites the earlier entries.
                canceledByReceiptIntegrationIds.put(cloudReceipt.getIntegrationId(), cloudReceipt.getCanceledByReceiptIntegrationId());
                correctedByReceiptIntegrationIds.put(cloudReceipt.getIntegrationId(), cloudReceipt.getCorrectedByReceiptIntegrationId());
                referencedByReceiptIntegrationIds.put(cloudReceipt.getIntegrationId(), cloudReceipt.getReferencedByReceiptIntegrationId());
                try {
                    receiptModels.add(CloudModelConverter.convert(cloudReceipt, repositoryProvider));

                } catch (AdeoPOSException exception) {
                    // The error code is used as a string resource id and formatted with the
                    // receipt number; rethrowing ends call, so the transaction is rolled back and
                    // no partial activation is committed.
                    exception.setMessage(app.getString(exception.getErrorCode().intValue(), cloudReceipt.getReceiptNumber()));
                    throw exception;
                }
            }

            // Receipts are saved in the order given by the date-time and receipt-number comparator
            // rather than the order the cloud sent them.
            Collections.sort(receiptModels, new ReceiptDateTimeReceiptNumberOrderComparator(false));

            // The first pass saves every receipt without its links, so the second pass can find
            // any receipt of this batch by integration id.
            for (Receipt receiptModel : receiptModels) {
                // receipt validation
                receiptValidator.validateSaveOrUpdate(receiptModel);
                repositoryProvider.getReceiptRepository().saveOrUpdate(receiptModel, false, false);
            }

            // fill in: canceledByReceipt, correctedByReceipt, referencedByReceipt
            for (Receipt receiptModel : receiptModels) {
                // Null or empty target ids are skipped, and a non-empty id that matches no saved
                // receipt also leaves the link null.
                Receipt canceledByReceipt = null;
                if (StringUtils.isNotEmpty(canceledByReceiptIntegrationIds.get(receiptModel.getIntegrationId()))) {
                    canceledByReceipt = repositoryProvider.getReceiptRepository().find(canceledByReceiptIntegrationIds.get(receiptModel.getIntegrationId()));
                }

                Receipt correctedByReceipt = null;
                if (StringUtils.isNotEmpty(correctedByReceiptIntegrationIds.get(receiptModel.getIntegrationId()))) {
                    correctedByReceipt = repositoryProvider.getReceiptRepository().find(correctedByReceiptIntegrationIds.get(receiptModel.getIntegrationId()));
                }

                Receipt referencedByReceipt = null;
                if (StringUtils.isNotEmpty(referencedByReceiptIntegrationIds.get(receiptModel.getIntegrationId()))) {
                    referencedByReceipt = repositoryProvider.getReceiptRepository().find(referencedByReceiptIntegrationIds.get(receiptModel.getIntegrationId()));
                }

                // A receipt is updated when any of its cancel, correction or referencedBy links
                // is found.
                if (canceledByReceipt != null || correctedByReceipt != null || referencedByReceipt != null) {
                    // Only links that were found are set; the others keep whatever the converted
                    // model already held.
                    if (canceledByReceipt != null) receiptModel.setCanceledByReceipt(canceledByReceipt);
                    if (correctedByReceipt != null) receiptModel.setCorrectedByReceipt(correctedByReceipt);
                    if (referencedByReceipt != null) receiptModel.setReferencedByReceipt(referencedByReceipt);

                    // receipt validation
                    receiptValidator.validateSaveOrUpdate(receiptModel);

                    // The linked receipt is validated again and saved a second time; a receipt
                    // with no resolved links is not touched in this pass.
                    repositoryProvider.getReceiptRepository().saveOrUpdate(receiptModel, false, false);
                }
            }
        }

        return null;
    }


    /**
     * Checks a receipt before it is written and turns the first failure into a
     * ReceiptInvalidException carrying the localized message.
     */
    static class ActivationReceiptValidator {


        public void validateSaveOrUpdate(Receipt receipt) throws ReceiptInvalidException {

            Pair<Boolean, String> isValidForSave = isReceiptValidForSave(receipt);
            if (!isValidForSave.first) {
                throw new ReceiptInvalidException(isValidForSave.second);
            }

        }

        /**
         * TIP documents skip the item checks but still need a date. The item result is checked
         * before the date, so a receipt with both problems reports only the item error.
         */
        private Pair<Boolean, String> isReceiptValidForSave(Receipt receipt) {
            Pair<Boolean, String> result = new Pair<>(true, "");
            if (receipt.getDocumentTypeEnum() != DocumentType.TIP) {
                result = isReceiptItemListValid(receipt.getReceiptItemList());
            }

            if (result.first && receipt.getDateTime() == null) {
                result = new Pair<>(false, Res.getString(R.string.receipt_validation_error_date));
            }

            return result;

        }

        /**
         * Checks run in order and return at the first failure: a null or empty list, then more
         * items than the receipt_max_receipt_items limit, then any item without a measurement unit
         * id. With a limit of, say, 100, a 101-item list fails on size before any units are
         * inspected.
         */
        private Pair<Boolean, String> isReceiptItemListValid(List<ReceiptItem> receiptItemList) {
            Pair<Boolean, String> result = new Pair<>(true, "");

            if (receiptItemList == null || receiptItemList.isEmpty()){
                String message = Res.getString(R.string.receipt_validation_error_receipt_list_empty);
                return new Pair<>(false, message);
            }

            int maxItems = Res.getInteger(R.integer.receipt_max_receipt_items);
            if (receiptItemList.size() > maxItems){
                // The message is formatted with the limit itself.
                String message = Res.getString(R.string.receipt_validation_error_receipt_list_size, maxItems);
                return new Pair<>(false, message);
            }

            for (ReceiptItem receiptItem : receiptItemList){
                if(receiptItem.getResourceMeasurementUnitId() == null){
                    String message = Res.getString(R.string.receipt_validation_error_measurement_unit, receiptItem.getResourceName());
                    return new Pair<>(false, message);
                }
            }
            // Reaching this line means every check passed, so the initial (true, "") pair is
            // returned.
            return  result;
        }


    }
}
