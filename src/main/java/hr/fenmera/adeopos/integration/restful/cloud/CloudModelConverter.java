/*
 * Maps records between the local database entities and the Cloud REST models, in both directions,
 * through static convert overloads picked by argument type, plus list helpers that wrap the
 * single-item converters. Several inbound conversions resolve references by looking up integration
 * ids through IRepositoryProvider, so the referenced data (units, taxes, users, fiscal periods)
 * must already be stored locally for the links to be filled. Resource import goes further and
 * writes nested measurement units, taxes and resource groups to the local database through the
 * private sync methods before returning the unsaved resource. Receipt import also converts items
 * and payments and picks a local receipt state from the "rs_registration_country" parameter, Jir,
 * Zk and document type. The class holds no state, so calls only depend on what the repositories
 * already contain.
 */
package hr.fenmera.adeopos.integration.restful.cloud;

import android.text.TextUtils;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudCountry;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudEventLog;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudFiscalPeriod;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudFiscalPeriodTransaction;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudMeasurementUnit;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudMessage;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudParameter;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudPartner;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudPartnerIdentificationType;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudPayment;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudPosUser;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudReceipt;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudReceiptItem;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudResource;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudResourceGroup;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudTax;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudTaxSummary;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudUserLoginData;
import hr.fenmera.adeopos.integration.restful.cloud.model.PaymentTypeRest;
import hr.fenmera.adeopos.integration.restful.cloud.model.PosOrderingSystemRest;
import hr.fenmera.adeoposlib.dao.generated.Country;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.KdsConnectionInfo;
import hr.fenmera.adeoposlib.dao.generated.MeasurementUnit;
import hr.fenmera.adeoposlib.dao.generated.Message;
import hr.fenmera.adeoposlib.dao.generated.Parameter;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PartnerIdentificationType;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.dao.generated.ResourceGroup;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.manager.IParamManager;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.provider.IRepositoryProvider;
import hr.fenmera.adeoposlib.repository.ICountryRepository;
import hr.fenmera.adeoposlib.repository.IMeasurementUnitRepository;
import hr.fenmera.adeoposlib.repository.IResourceGroupRepository;
import hr.fenmera.adeoposlib.repository.ITaxRepository;
import hr.fenmera.adeoposlib.repository.filter.ReceiptStateFilter;
import hr.fenmera.adeoposlib.repository.filter.TaxFilter;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;
import hr.fenmera.adeoposlib.util.comparator.ReceiptItemAddedOrderComparator;
import hr.fenmera.fd.rs.model.InvoiceResult;
import hr.fenmera.fd.rs.model.TaxItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Mapperi iz/u Cloud model RestApi
public class CloudModelConverter {

    /**
     * Copies only the key and value; no repository is touched, so the result has no local id until
     * a caller saves it.
     */
    public static Parameter convert(CloudParameter cloudParameter) {
        Parameter parameter = new Parameter();
        parameter.setKey(cloudParameter.getKey());
        parameter.setValue(cloudParameter.getValue());

        return parameter;
    }

    /**
     * Always returns a new list and never null: null or empty input gives an empty list. Input
     * order is kept and duplicate keys are not merged, so two entries with the same key both come
     * back.
     */
    public static List<Parameter> convertToParameterList(List<CloudParameter> cloudParameterList) {
        List<Parameter> list = new ArrayList<>();

        if (cloudParameterList != null && cloudParameterList.size() > 0) {
            for (CloudParameter code : cloudParameterList) {
                list.add(convert(code));
            }
        }
        return list;
    }

    /**
     * Builds a local partner from a cloud one. The identification type is looked up by its
     * integration id and stored as returned by the repository, even when none is found. The
     * country link is only set when the cloud id is non-empty and matches a local country.
     * syncRequired is set to false so the imported partner is not queued for upload again.
     */
    public static Partner convert(CloudPartner cloudPartner, IRepositoryProvider repositoryProvider) throws AdeoPOSException {
        Partner partner = new Partner();
        partner.setIntegrationId(cloudPartner.getIntegrationId());
        partner.setPartnerType(cloudPartner.getPartnerType());
        partner.setPartnerName(cloudPartner.getPartnerName());
        partner.setIdentificationNumber(cloudPartner.getIdentificationNumber());
        partner.setPartnerIdentificationType(repositoryProvider.getPartnerRepository().getPartnerIdentificationType(cloudPartner.getIdentificationTypeIntegrationId()));
        partner.setAddress(cloudPartner.getAddress());
        partner.setCity(cloudPartner.getCity());
        partner.setZip(cloudPartner.getZip());
        partner.setCompanyName(cloudPartner.getCompanyName());
        partner.setPersonFirstName(cloudPartner.getPersonFirstName());
        partner.setPersonLastName(cloudPartner.getPersonLastName());
        partner.setIsActive(cloudPartner.isActive());
        // A missing or unknown country leaves the partner's country unset rather than failing the
        // import.
        if (StringUtils.isNotEmpty(cloudPartner.getCountryIntegrationId())) {
            Country country = repositoryProvider.getCountryRepository().find(cloudPartner.getCountryIntegrationId());
            if (country != null) {
                partner.setCountry(country);
            }
        }
        partner.setSyncRequired(false); // from cloud
        return partner;
    }

    /**
     * Outbound mirror of the inbound partner conversion. It reads the identification type's
     * integration id with no null check, so the partner must have an identification type loaded.
     */
    public static CloudPartner convert(Partner partner) {
        CloudPartner cloudPartner = new CloudPartner();
        cloudPartner.setIntegrationId(partner.getIntegrationId());
        cloudPartner.setPartnerType(partner.getPartnerType());
        cloudPartner.setPartnerName(partner.getPartnerName());
        cloudPartner.setIdentificationNumber(partner.getIdentificationNumber());
        cloudPartner.setIdentificationTypeIntegrationId(partner.getPartnerIdentificationType().getIntegrationId());
        cloudPartner.setAddress(partner.getAddress());
        cloudPartner.setCity(partner.getCity());
        cloudPartner.setZip(partner.getZip());
        cloudPartner.setCompanyName(partner.getCompanyName());
        cloudPartner.setPersonFirstName(partner.getPersonFirstName());
        cloudPartner.setPersonLastName(partner.getPersonLastName());
        cloudPartner.setActive(partner.getIsActive());
        // Both the stored country id and the loaded country must be present; if either is null the
        // cloud country id is simply not sent.
        if (partner.getCountryId() != null && partner.getCountry() != null) {
            cloudPartner.setCountryIntegrationId(partner.getCountry().getIntegrationId());
        }
        return cloudPartner;
    }

    /**
     * Copies all fields, including the validation rule that convertToPartnerList later compares
     * against "nullable" when deciding whether to deduplicate partners of this type.
     */
    public static PartnerIdentificationType convert(CloudPartnerIdentificationType cloudPartnerIdentificationType) {
        PartnerIdentificationType partnerIdentificationType = new PartnerIdentificationType();
        partnerIdentificationType.setPartnerType(cloudPartnerIdentificationType.getPartnerType());
        partnerIdentificationType.setIntegrationId(cloudPartnerIdentificationType.getIntegrationId());
        partnerIdentificationType.setLabel(cloudPartnerIdentificationType.getLabel());
        partnerIdentificationType.setOrder(cloudPartnerIdentificationType.getOrder());
        partnerIdentificationType.setCountryIntegrationId(cloudPartnerIdentificationType.getCountryIntegrationId());
        partnerIdentificationType.setRsCode(cloudPartnerIdentificationType.getRsCode());
        partnerIdentificationType.setValidationRule(cloudPartnerIdentificationType.getValidationRule());
        return partnerIdentificationType;
    }

    /**
     * Null input gives an empty list; an empty input also gives an empty list because the loop
     * runs zero times.
     */
    public static List<PartnerIdentificationType> convertToPartnerIdentificationTypeList(List<CloudPartnerIdentificationType> cloudPartnerIdentificationTypes) {
        List<PartnerIdentificationType> list = new ArrayList<>();

        if (cloudPartnerIdentificationTypes != null) {
            for (CloudPartnerIdentificationType partnerIdentificationType : cloudPartnerIdentificationTypes) {
                list.add(convert(partnerIdentificationType));
            }
        }
        return list;
    }

    /**
     * The cloud alpha-2 code is stored in the local code field, and the outbound converter below
     * reverses this, so a country keeps the same code after a round trip.
     */
    public static Country convert(CloudCountry cloudCountry) {
        Country country = new Country();
        country.setIntegrationId(cloudCountry.getIntegrationId());
        country.setLabel(cloudCountry.getLabel());
        country.setCode(cloudCountry.getAlpha2Code());
        country.setAlpha3Code(cloudCountry.getAlpha3Code());

        return country;
    }

    /**
     * Inverse of the inbound country mapping: local code goes back out as the alpha-2 code.
     */
    public static CloudCountry convert(Country country) {
        CloudCountry cloudCountry = new CloudCountry();
        cloudCountry.setIntegrationId(country.getIntegrationId());
        cloudCountry.setLabel(country.getLabel());
        cloudCountry.setAlpha2Code(country.getCode());
        cloudCountry.setAlpha3Code(country.getAlpha3Code());

        return cloudCountry;
    }

    /**
     * Only converts outbound. The log data is Base64-encoded by StringUtils and the timestamp is
     * formatted with CLOUD_SYSTEM_DATE_TIME, the same format the fiscal period and payment
     * converters use.
     */
    public static CloudEventLog convert(EventLog log) {
        CloudEventLog cloudEventLog = new CloudEventLog();
        cloudEventLog.setKey(log.getEventKey());
        cloudEventLog.setMessageBase64(StringUtils.encodeBase64(log.getData()));
        cloudEventLog.setDateTime(DateTimeUtil.getDate(log.getTimestamp(), DateTimeFormat.CLOUD_SYSTEM_DATE_TIME));
        return cloudEventLog;
    }

    /**
     * Filters and deduplicates cloud partners before converting them. Partners that fail the field
     * checks are dropped without an error, and partners whose identification type demands a value
     * are kept only once per identification number, type and country. Each kept partner goes
     * through the repository-aware convert, so lookups for identification type and country run per
     * partner.
     */
    public static List<Partner> convertToPartnerList(List<CloudPartner> cloudParterList, IRepositoryProvider repositoryProvider) throws AdeoPOSException {
        List<Partner> list = new ArrayList<>();
        Map<String, CloudPartner> map = new HashMap<>();

        if (cloudParterList != null && cloudParterList.size() > 0) {
            for (CloudPartner partner : cloudParterList) {
                // Because && binds tighter than ||, the test reads: (country is "HR" and (type 2
                // with country and identification type set, or type 1 with number, identification
                // type and country set)) or (country is not "HR" and number, identification type
                // and country all set). Example: with "HR", a type 2 partner with an empty
                // identification number passes; with any other country the same partner is
                // dropped. Under "HR", types other than 1 and 2 never pass. The parameter is read
                // from the repository twice for each partner.
                if ((repositoryProvider.getParameterRepository().findByKey("rs_registration_country").getValue().equalsIgnoreCase("HR")
                        && (partner.getPartnerType() == 2 && StringUtils.isNotEmpty(partner.getCountryIntegrationId())

                        && StringUtils.isNotEmpty(partner.getIdentificationTypeIntegrationId())
                        || partner.getPartnerType() == 1
                        && StringUtils.isNotEmpty(partner.getIdentificationNumber())
                        && StringUtils.isNotEmpty(partner.getIdentificationTypeIntegrationId())
                        && StringUtils.isNotEmpty(partner.getCountryIntegrationId())))
                        ||
                        (!repositoryProvider.getParameterRepository().findByKey("rs_registration_country").getValue().equalsIgnoreCase("HR")
                                && StringUtils.isNotEmpty(partner.getIdentificationNumber())
                                && StringUtils.isNotEmpty(partner.getIdentificationTypeIntegrationId())
                                && StringUtils.isNotEmpty(partner.getCountryIntegrationId())
                        )) {
                    // The identification type decides whether the partner takes part in
                    // deduplication; partners whose type is not found locally are added without
                    // the duplicate check.
                    PartnerIdentificationType identificationType = repositoryProvider.getPartnerRepository().getPartnerIdentificationType(partner.getIdentificationTypeIntegrationId());
                    // Types whose validation rule is "nullable" skip the duplicate check and are
                    // always added, so several such partners with empty numbers all survive.
                    if (identificationType != null && !identificationType.getValidationRule().equals("nullable") ) {
                        // Example: number "123", type id "T", country id "C" gives the key
                        // "123;T;C"; a later partner with the same three values produces the same
                        // key.
                        String key = String.format("%s;%s;%s", partner.getIdentificationNumber(), partner.getIdentificationTypeIntegrationId(), partner.getCountryIntegrationId());
                        // Only the first partner for a key is converted; later duplicates are
                        // skipped, so the first occurrence in the cloud list wins.
                        if (map.containsKey(key) == false) {
                            list.add(convert(partner, repositoryProvider));
                        }
                        // The map is only used for its keys; overwriting the stored value with a
                        // later duplicate has no effect on the result.
                        map.put(key, partner);
                    } else {
                        // Added without deduplication when the type is missing locally or its rule
                        // is "nullable".
                        list.add(convert(partner, repositoryProvider));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Null or empty input gives an empty list; countries are converted one to one with no
     * deduplication.
     */
    public static List<Country> convertToCountryList(List<CloudCountry> cloudCountryList) {
        List<Country> list = new ArrayList<>();

        if (cloudCountryList != null && cloudCountryList.size() > 0) {
            for (CloudCountry country : cloudCountryList) {
                list.add(convert(country));
            }
        }
        return list;
    }

    /**
     * Copies the user as received, including password, PIN and RFID values, without any
     * transformation. syncRequired is false because the record came from the cloud.
     */
    public static PosUser convert(CloudPosUser cloudUser) {
        PosUser user = new PosUser();
        user.setIntegrationId(cloudUser.getIntegrationId());
        user.setUserName(cloudUser.getUserName());
        user.setPassword(cloudUser.getPassword());
        user.setFirstName(cloudUser.getFirstName());
        user.setLastName(cloudUser.getLastName());
        user.setHrOib(cloudUser.getHrOib());
        user.setRfidIdentifier(cloudUser.getRfidIdentifier());
        user.setIsActive(cloudUser.isActive());
        user.setSyncRequired(false); // from cloud
        user.setPosCode(cloudUser.getPosCode());
        user.setPin(cloudUser.getPin());
        // The list of disabled operations is stored as one string joined with ";", e.g. ["A", "B"]
        // becomes "A;B". A null or empty list leaves the field unset instead of storing an empty
        // string.
        if (cloudUser.getDisabledAuthOperations() != null && cloudUser.getDisabledAuthOperations().size() > 0) {
            user.setDisabledAuthOperations(TextUtils.join(";", cloudUser.getDisabledAuthOperations()));
        }
        user.setRsCode(cloudUser.getRsCode());
        return user;
    }

    /**
     * Null or empty input gives an empty list; each user is converted independently.
     */
    public static List<PosUser> convertToPosUserList(List<CloudPosUser> cloudUserList) {
        List<PosUser> list = new ArrayList<>();

        if (cloudUserList != null && cloudUserList.size() > 0) {
            for (CloudPosUser user : cloudUserList) {
                list.add(convert(user));
            }
        }
        return list;
    }

    /**
     * Builds the login payload from a local user: integration id and RFID are always copied.
     */
    public static CloudUserLoginData convertToCloudUserLoginData(PosUser posUser) {
        CloudUserLoginData cloudUserLoginData = new CloudUserLoginData();
        cloudUserLoginData.setUserIntegrationId(posUser.getIntegrationId());
        cloudUserLoginData.setRfid(posUser.getRfidIdentifier());
        // The stored password value is put into the passwordMd5 field unchanged, and only when it
        // is non-empty; otherwise that field is not set at all.
        if (StringUtils.isNotEmpty(posUser.getPassword())) {
            cloudUserLoginData.setPasswordMd5(posUser.getPassword());
        }
        return cloudUserLoginData;
    }

    /**
     * Copies integration id, label and code; the local id is left unset, which the sync method
     * fills in when a matching local unit exists.
     */
    public static MeasurementUnit convert(CloudMeasurementUnit cloudUnit) {
        MeasurementUnit unit = new MeasurementUnit();
        unit.setIntegrationId(cloudUnit.getIntegrationId());
        unit.setLabel(cloudUnit.getLabel());
        unit.setCode(cloudUnit.getCode());

        return unit;
    }

    /**
     * Outbound mirror of the measurement unit mapping with the same three fields.
     */
    public static CloudMeasurementUnit convert(MeasurementUnit unit) {
        CloudMeasurementUnit cloudUnit = new CloudMeasurementUnit();
        cloudUnit.setIntegrationId(unit.getIntegrationId());
        cloudUnit.setLabel(unit.getLabel());
        cloudUnit.setCode(unit.getCode());

        return cloudUnit;
    }

    /**
     * The cloud tax type is a boxed number that is unboxed with intValue, so a cloud tax must
     * carry a tax type. The local id is left unset for sync to fill.
     */
    public static Tax convert(CloudTax cloudTax) {
        Tax tax = new Tax();
        tax.setIntegrationId(cloudTax.getIntegrationId());
        tax.setLabel(cloudTax.getLabel());
        tax.setPercent(cloudTax.getPercent());
        tax.setAmount(cloudTax.getAmount());
        tax.setTaxTypeId(cloudTax.getTaxType().intValue());
        tax.setRsCode(cloudTax.getRsCode());

        return tax;
    }

    /**
     * The local tax type id is narrowed to int for the cloud model; the other fields map one to
     * one with the inbound converter.
     */
    public static CloudTax convert(Tax tax) {
        CloudTax cloudTax = new CloudTax();
        cloudTax.setIntegrationId(tax.getIntegrationId());
        cloudTax.setLabel(tax.getLabel());
        cloudTax.setPercent(tax.getPercent());
        cloudTax.setAmount(tax.getAmount());
        cloudTax.setTaxType((int) tax.getTaxTypeId());
        cloudTax.setRsCode(tax.getRsCode());

        return cloudTax;
    }

    /**
     * Copies integration id, name and group order; the local id is left for sync to resolve.
     */
    public static ResourceGroup convert(CloudResourceGroup cloudResourceGroup) {
        ResourceGroup resourceGroup = new ResourceGroup();
        resourceGroup.setIntegrationId(cloudResourceGroup.getIntegrationId());
        resourceGroup.setName(cloudResourceGroup.getName());
        resourceGroup.setGroupOrder(cloudResourceGroup.getGroupOrder());

        return resourceGroup;
    }

    /**
     * Outbound mirror of the resource group mapping.
     */
    public static CloudResourceGroup convert(ResourceGroup resourceGroup) {
        CloudResourceGroup cloudResourceGroup = new CloudResourceGroup();
        cloudResourceGroup.setIntegrationId(resourceGroup.getIntegrationId());
        cloudResourceGroup.setName(resourceGroup.getName());
        cloudResourceGroup.setGroupOrder(resourceGroup.getGroupOrder());

        return cloudResourceGroup;
    }

    /**
     * Times are formatted with CLOUD_SYSTEM_DATE_TIME and the deposit is rounded with
     * NumberUtil.round2 before sending.
     */
    public static CloudFiscalPeriod convert(FiscalPeriod fiscalPeriod) {
        CloudFiscalPeriod cloudFiscalPeriod = new CloudFiscalPeriod();
        cloudFiscalPeriod.setIntegrationId(fiscalPeriod.getIntegrationId());
        cloudFiscalPeriod.setOpenTime(DateTimeUtil.getDate(fiscalPeriod.getOpenTime(), DateTimeFormat.CLOUD_SYSTEM_DATE_TIME));
        cloudFiscalPeriod.setCloseTime(DateTimeUtil.getDate(fiscalPeriod.getCloseTime(), DateTimeFormat.CLOUD_SYSTEM_DATE_TIME));
        cloudFiscalPeriod.setDeposit(NumberUtil.round2(fiscalPeriod.getDeposit()));
        // forPeriod and periodClosed are sent together and only when forPeriod is non-empty, so a
        // period without forPeriod never sends a periodClosed value.
        if (StringUtils.isNotEmpty(fiscalPeriod.getForPeriod())) {
            cloudFiscalPeriod.setForPeriod(fiscalPeriod.getForPeriod());
            cloudFiscalPeriod.setPeriodClosed(fiscalPeriod.getIsPeriodClosed());
        }
        // Order is sent in every case, independent of the forPeriod branch.
        cloudFiscalPeriod.setFiscalPeriodOrder(fiscalPeriod.getOrder());

        return cloudFiscalPeriod;
    }

    /**
     * Builds a local fiscal period; whether it is closed is derived from the close time rather
     * than from a separate flag.
     */
    public static FiscalPeriod convert(CloudFiscalPeriod cloudFiscalPeriod) {
        FiscalPeriod fiscalPeriod = new FiscalPeriod();
        fiscalPeriod.setIntegrationId(cloudFiscalPeriod.getIntegrationId());
        fiscalPeriod.setOpenTime(DateTimeUtil.parseDateTime(cloudFiscalPeriod.getOpenTime(), DateTimeFormat.CLOUD_SYSTEM_DATE_TIME));
        fiscalPeriod.setDeposit(NumberUtil.round2(cloudFiscalPeriod.getDeposit()));
        // Example: closeTime "" or null gives isClosed false and no close time; any non-empty
        // string is parsed and gives isClosed true.
        boolean isClosed = StringUtils.isNotEmpty(cloudFiscalPeriod.getCloseTime());
        if (isClosed) {
            fiscalPeriod.setCloseTime(DateTimeUtil.parseDateTime(cloudFiscalPeriod.getCloseTime(), DateTimeFormat.CLOUD_SYSTEM_DATE_TIME));
        }
        fiscalPeriod.setIsClosed(isClosed);
        // Same pairing as outbound: isPeriodClosed is only taken when forPeriod is non-empty.
        if (StringUtils.isNotEmpty(cloudFiscalPeriod.getForPeriod())) {
            fiscalPeriod.setForPeriod(cloudFiscalPeriod.getForPeriod());
            fiscalPeriod.setIsPeriodClosed(cloudFiscalPeriod.isPeriodClosed());
        }
        fiscalPeriod.setOrder(cloudFiscalPeriod.getFiscalPeriodOrder());
        // Marked as already in sync so the imported period is not uploaded back.
        fiscalPeriod.setSyncRequired(false);
        return fiscalPeriod;
    }

    /**
     * Null or empty input gives an empty list; periods keep the cloud order.
     */
    public static List<FiscalPeriod> convertToFiscalPeriodList(List<CloudFiscalPeriod> cloudFiscalPeriodList) {
        List<FiscalPeriod> list = new ArrayList<>();

        if (cloudFiscalPeriodList != null && cloudFiscalPeriodList.size() > 0) {
            for (CloudFiscalPeriod fiscalPeriod : cloudFiscalPeriodList) {
                list.add(convert(fiscalPeriod));
            }
        }
        return list;
    }

    /**
     * Outbound transaction: the local fiscal period id is unboxed with longValue, so it must be
     * set. The period is loaded to get its integration id; when it is not found, an empty string
     * is sent instead.
     */
    public static CloudFiscalPeriodTransaction convert(FiscalPeriodTransaction fiscalPeriodTransaction, IRepositoryProvider repositoryProvider) {
        CloudFiscalPeriodTransaction cloudFiscalPeriodTransaction = new CloudFiscalPeriodTransaction();
        cloudFiscalPeriodTransaction.setIntegrationId(fiscalPeriodTransaction.getIntegrationId());
        FiscalPeriod fiscalPeriod = repositoryProvider.getFiscalPeriodRepository().find(fiscalPeriodTransaction.getFiscalPeriodId().longValue());
        cloudFiscalPeriodTransaction.setFiscalPeriodIntegrationId(fiscalPeriod != null ? fiscalPeriod.getIntegrationId() : "");
        cloudFiscalPeriodTransaction.setDateTime(DateTimeUtil.getDate(fiscalPeriodTransaction.getDateTime(), DateTimeFormat.CLOUD_SYSTEM_DATE_TIME));
        cloudFiscalPeriodTransaction.setOperation(fiscalPeriodTransaction.getOperation());
        cloudFiscalPeriodTransaction.setDescription(fiscalPeriodTransaction.getRemark());
        // The amount is rounded to two decimals with NumberUtil.round2, matching the deposit
        // rounding in the fiscal period converter.
        cloudFiscalPeriodTransaction.setAmount(NumberUtil.round2(fiscalPeriodTransaction.getAmount()));
        cloudFiscalPeriodTransaction.setFiscalState(fiscalPeriodTransaction.getFiscalState());
        // Jir is only copied when non-null, leaving the cloud field at its default otherwise.
        if (fiscalPeriodTransaction.getJir() != null) {
            cloudFiscalPeriodTransaction.setJir(fiscalPeriodTransaction.getJir());
        }

        return cloudFiscalPeriodTransaction;
    }

    /**
     * Inbound transaction: the fiscal period is found by its integration id in the local database,
     * so periods must be imported first. When none is found the local fiscal period id is set to
     * null.
     */
    public static FiscalPeriodTransaction convert(CloudFiscalPeriodTransaction cloudFiscalPeriodTransaction, IRepositoryProvider repositoryProvider) {
        FiscalPeriodTransaction fiscalPeriodTransaction = new FiscalPeriodTransaction();
        fiscalPeriodTransaction.setIntegrationId(cloudFiscalPeriodTransaction.getIntegrationId());
        FiscalPeriod fiscalPeriod = repositoryProvider.getFiscalPeriodRepository().find(cloudFiscalPeriodTransaction.getFiscalPeriodIntegrationId());
        fiscalPeriodTransaction.setFiscalPeriodId(fiscalPeriod != null ? fiscalPeriod.getId() : null);
        fiscalPeriodTransaction.setDateTime(DateTimeUtil.parseDateTime(cloudFiscalPeriodTransaction.getDateTime(), DateTimeFormat.CLOUD_SYSTEM_DATE_TIME));
        fiscalPeriodTransaction.setOperation(cloudFiscalPeriodTransaction.getOperation());
        fiscalPeriodTransaction.setRemark(cloudFiscalPeriodTransaction.getDescription());
        // Amount is rounded with round2 on the way in as well, so both directions store
        // two-decimal values.
        fiscalPeriodTransaction.setAmount(NumberUtil.round2(cloudFiscalPeriodTransaction.getAmount()));
        fiscalPeriodTransaction.setFiscalState(cloudFiscalPeriodTransaction.getFiscalState());
        if (cloudFiscalPeriodTransaction.getJir() != null) {
            fiscalPeriodTransaction.setJir(cloudFiscalPeriodTransaction.getJir());
        }
        // Marked as in sync because it came from the cloud.
        fiscalPeriodTransaction.setSyncRequired(false);
        return fiscalPeriodTransaction;
    }

    /**
     * Null or empty input gives an empty list; each transaction performs its own fiscal period
     * lookup.
     */
    public static List<FiscalPeriodTransaction> convertToFiscalPeriodTransactionList(List<CloudFiscalPeriodTransaction> cloudFiscalPeriodTransactionList, IRepositoryProvider repositoryProvider) {
        List<FiscalPeriodTransaction> list = new ArrayList<>();

        if (cloudFiscalPeriodTransactionList != null && cloudFiscalPeriodTransactionList.size() > 0) {
            for (CloudFiscalPeriodTransaction cloudFiscalPeriodTransaction : cloudFiscalPeriodTransactionList) {
                list.add(convert(cloudFiscalPeriodTransaction, repositoryProvider));
            }
        }
        return list;
    }

    /**
     * Builds a local resource and, as a side effect, upserts its nested unit, taxes and group
     * through sync, storing the local ids that sync returns. The resource itself is not saved
     * here.
     */
    public static Resource convert(CloudResource resource, IRepositoryProvider repositoryProvider) throws AdeoPOSException {
        Resource entity = new Resource();
        entity.setIntegrationId(resource.getIntegrationId());
        entity.setName(resource.getName());
        entity.setCode(resource.getCode());
        entity.setBarcode(resource.getBarcode());
        entity.setPrice(resource.getPrice());
        entity.setIsExemptOfVat(resource.isExemptOfVat());
        entity.setIsActive(resource.isActive());
        // A missing resource order becomes 0 rather than null.
        entity.setResourceOrder(resource.getResourceOrder() == null ? 0 : resource.getResourceOrder().intValue());
        entity.setKdsTypeIntegrationId(resource.getKdsTypeIntegrationId());
        entity.setReverseChargeQty(resource.getReverseChargeQty());
        // A null flag from the cloud is treated as false.
        entity.setIsPriceChangeEnabled(resource.getFreeFormPriceChangeEnabled() != null && resource.getFreeFormPriceChangeEnabled());
        entity.setExemptOfVatCode(resource.getExemptOfVatCode());
        entity.setPrice2(resource.getPriceOtherCurrency());
        entity.setIsResourceRemark(resource.getResourceRemark());
        entity.setResourceClass(resource.getResourceClass());

        // Each nested entity is converted, then sync looks up an existing local row by integration
        // id so it is updated rather than duplicated, and returns its local id for the link.
        if (resource.getMeasurementUnit() != null) {
            MeasurementUnit measurementUnit = convert(resource.getMeasurementUnit());
            entity.setMeasurementUnitId(sync(repositoryProvider, measurementUnit));
        }
        if (resource.getVatTax() != null) {
            Tax tax = convert(resource.getVatTax());
            // VAT, consumption, other tax and reverse charge each go through the same Tax sync, so
            // the same tax appearing in several slots ends up as one local row.
            entity.setVatTaxId(sync(repositoryProvider, tax));
        }
        if (resource.getConsumptionTax() != null) {
            Tax tax = convert(resource.getConsumptionTax());
            entity.setConsumptionTaxId(sync(repositoryProvider, tax));
        }
        if (resource.getOtherTax() != null) {
            Tax tax = convert(resource.getOtherTax());
            entity.setOtherTaxId(sync(repositoryProvider, tax));
        }
        if (resource.getReverseCharge() != null) {
            Tax tax = convert(resource.getReverseCharge());
            entity.setReverseChargeId(sync(repositoryProvider, tax));
        }
        if (resource.getResourceGroup() != null) {
            ResourceGroup resourceGroup = convert(resource.getResourceGroup());
            entity.setResourceGroupId(sync(repositoryProvider, resourceGroup));
        }
        // Taxes in the tax list are only synced into the local tax table; none of them is linked
        // to the resource.
        if (resource.getTaxList() != null) {
            if (!resource.getTaxList().isEmpty()) {
                for (CloudTax tax : resource.getTaxList()) {
                    sync(repositoryProvider, convert(tax));
                }
            }
        }
        return entity;
    }

    /**
     * Outbound resource: each linked unit, tax and group is reloaded from its repository by local
     * id and converted, so the cloud model carries full nested objects instead of bare ids.
     */
    public static CloudResource convert(Resource resource, Tax tax, IRepositoryProvider repositoryProvider) throws AdeoPOSException {
        CloudResource cloudResource = new CloudResource();
        cloudResource.setIntegrationId(resource.getIntegrationId());
        cloudResource.setName(resource.getName());
        cloudResource.setCode(resource.getCode());
        cloudResource.setPrice(resource.getPrice());
        cloudResource.setExemptOfVat(resource.getIsExemptOfVat());
        cloudResource.setReverseChargeQty(resource.getReverseChargeQty());
        cloudResource.setExemptOfVatCode(resource.getExemptOfVatCode());
        cloudResource.setPriceOtherCurrency(resource.getPrice2());
        cloudResource.setBarcode(resource.getBarcode());
        cloudResource.setActive(resource.getIsActive());
        cloudResource.setResourceOrder(resource.getResourceOrder());
        cloudResource.setKdsTypeIntegrationId(resource.getKdsTypeIntegrationId());
        cloudResource.setFreeFormPriceChangeEnabled(resource.getIsPriceChangeEnabled());
        cloudResource.setResourceRemark(resource.getIsResourceRemark());

        if (resource.getMeasurementUnitId() != null) {
            cloudResource.setMeasurementUnit(convert(repositoryProvider.getMeasurementUnitRepository().find(resource.getMeasurementUnitId().longValue())));
        }

        if (resource.getVatTaxId() != null) {
            cloudResource.setVatTax(convert(repositoryProvider.getTaxRepository().find(resource.getVatTaxId().longValue())));
        }

        // A tax passed by the caller replaces the VAT tax loaded from the resource's own VAT id;
        // with null, the stored VAT tax is kept.
        if (tax != null) {
            cloudResource.setVatTax(convert(tax));
        }

        if (resource.getConsumptionTaxId() != null) {
            cloudResource.setConsumptionTax(convert(repositoryProvider.getTaxRepository().find(resource.getConsumptionTaxId().longValue())));
        }
        if (resource.getOtherTaxId() != null) {
            cloudResource.setOtherTax(convert(repositoryProvider.getTaxRepository().find(resource.getOtherTaxId().longValue())));
        }

        if (resource.getReverseChargeId() != null) {
            cloudResource.setReverseCharge(convert(repositoryProvider.getTaxRepository().find(resource.getReverseChargeId().longValue())));
        }

        if (resource.getResourceGroupId() != null) {
            cloudResource.setResourceGroup(convert(repositoryProvider.getResourceGroupRepository().find(resource.getResourceGroupId().longValue())));
        }

        return cloudResource;
    }

    /**
     * Performs no field mapping: each cloud tax is matched to a local tax by integration id. The
     * repository result is added as returned, so the list has one entry per input, in input order.
     */
    public static List<Tax> convertToTaxList(List<CloudTax> cloudTaxList, IRepositoryProvider repositoryProvider) {
        List<Tax> list = new ArrayList<>();

        if (cloudTaxList != null) {
            for (CloudTax cloudTax : cloudTaxList) {
                list.add(repositoryProvider.getTaxRepository().find(cloudTax.getIntegrationId()));
            }
        }

        return list;
    }

    /**
     * Deduplicates first through getUniqueResources (the last copy per integration id wins,
     * inactive ones dropped when activeOnly), then converts each survivor. Every conversion syncs
     * nested units, taxes and groups into the local database. The output order follows the HashMap
     * used for deduplication, not the cloud order.
     */
    public static List<Resource> convertToResourceList(List<CloudResource> cloudResourceList, IRepositoryProvider repositoryProvider, boolean activeOnly) throws AdeoPOSException {
        List<CloudResource> uniqueResourceList = getUniqueResources(cloudResourceList, activeOnly);
        List<Resource> list = new ArrayList<>();

        if (!uniqueResourceList.isEmpty()) {
            for (CloudResource resource : uniqueResourceList) {
                repositoryProvider.getParameterRepository().findByKey("rs_registration_country").getValue();
                if (!activeOnly || resource.isActive()) {
                    list.add(convert(resource, repositoryProvider));
                }
            }
        }

        return list;
    }

    /**
     * Null or empty input gives an empty list; the parameter manager is passed through so each
     * payment type can apply the country rule.
     */
    public static List<PaymentType> convertToPaymentTypeList(List<PaymentTypeRest> cloudPaymentTypeList, IParamManager paramManager) throws AdeoPOSException {
        List<PaymentType> list = new ArrayList<>();

        if (cloudPaymentTypeList != null && cloudPaymentTypeList.size() > 0) {
            for (PaymentTypeRest cloudPaymentType : cloudPaymentTypeList) {
                list.add(convert(cloudPaymentType, paramManager));
            }
        }
        return list;
    }

    /**
     * Copies the payment type fields, then decides the active flag from the registration country.
     */
    public static PaymentType convert(PaymentTypeRest cloudPaymentType, IParamManager paramManager) throws AdeoPOSException {
        PaymentType paymentType = new PaymentType();
        paymentType.setIntegrationId(cloudPaymentType.getIntegrationId());
        paymentType.setName(cloudPaymentType.getName());
        paymentType.setOrderNum(cloudPaymentType.getOrderNum());
        paymentType.setParentIntegrationId(cloudPaymentType.getParentIntegrationId());
        paymentType.setRegistrationWithRsRequired(cloudPaymentType.getRegistrationWithRsRequired());
        paymentType.setRsCode(cloudPaymentType.getRsCode());

        // With registration country "ME" (any case; a missing parameter reads as ""), a payment
        // type without an RS code is forced inactive. Example: "ME", rsCode null, active true
        // gives inactive; "ME", rsCode set, active true stays active. For any other country the
        // cloud flag is copied as is.
        if ("ME".equalsIgnoreCase(paramManager.getStringParam("rs_registration_country", ""))) {
            if (StringUtils.isNullOrEmpty(cloudPaymentType.getRsCode())) {
                paymentType.setIsActive(false);
            } else {
                paymentType.setIsActive(cloudPaymentType.getActive());
            }
        } else {
            paymentType.setIsActive(cloudPaymentType.getActive());
        }
        paymentType.setIsMeCashPaymentType(cloudPaymentType.getCashPaymentType());
        return paymentType;
    }

    /**
     * Inbound payment: a null date stays null instead of being parsed, and request and response
     * are Base64-decoded, mirroring the encoding done in the outbound converter.
     */
    public static Payment convert(CloudPayment cloudPayment) {
        Payment payment = new Payment();
        payment.setReceiptIntegrationId(cloudPayment.getReceiptIntegrationId());
        payment.setPaymentIntegrationId(cloudPayment.getPaymentIntegrationId());
        payment.setAmount(cloudPayment.getAmount());
        payment.setIsPaid(cloudPayment.getIsPaid());
        payment.setDateTime(cloudPayment.getDateTime() == null ? null : DateTimeUtil.parseDateTime(cloudPayment.getDateTime(), DateTimeFormat.CLOUD_SYSTEM_DATE_TIME));
        payment.setObjectType(cloudPayment.getObjectType());
        payment.setRequest(StringUtils.decodeBase64(cloudPayment.getRequestBase64()));
        payment.setResponse(StringUtils.decodeBase64(cloudPayment.getResponseBase64()));
        payment.setIsDeleted(cloudPayment.getIsDeleted());

        return payment;
    }

    /**
     * Returns null, not an empty list, for null or empty input, so a receipt imported without
     * payments gets a null payment list.
     */
    public static List<Payment> convertToReceiptPaymentList(List<CloudPayment> receiptPayments) {
        if (receiptPayments == null || receiptPayments.isEmpty()) {
            return null;
        }

        List<Payment> payments = new ArrayList<>();
        for (CloudPayment cloudPayment : receiptPayments) {
            payments.add(CloudModelConverter.convert(cloudPayment));
        }
        return payments;
    }

    /**
     * Outbound payment: the date is formatted only when present, and request and response are
     * Base64-encoded for transport.
     */
    public static CloudPayment convert(Payment payment) {
        CloudPayment cloudPayment = new CloudPayment();
        cloudPayment.setReceiptIntegrationId(payment.getReceiptIntegrationId());
        cloudPayment.setPaymentIntegrationId(payment.getPaymentIntegrationId());
        cloudPayment.setAmount(payment.getAmount());
        cloudPayment.setIsPaid(payment.getIsPaid());
        cloudPayment.setDateTime(payment.getDateTime() == null ? null : DateTimeUtil.getDate(payment.getDateTime(), DateTimeFormat.CLOUD_SYSTEM_DATE_TIME));
        cloudPayment.setObjectType(payment.getObjectType());
        cloudPayment.setRequestBase64(StringUtils.encodeBase64(payment.getRequest()));
        cloudPayment.setResponseBase64(StringUtils.encodeBase64(payment.getResponse()));
        cloudPayment.setIsDeleted(payment.getIsDeleted());

        return cloudPayment;
    }

    /**
     * Overload chosen for List<Payment>; like the inbound helper it returns null for null or empty
     * input, so a receipt without payments sends a null payment list.
     */
    public static List<CloudPayment> convert(List<Payment> payments) {
        if (payments == null || payments.isEmpty()) {
            return null;
        }

        List<CloudPayment> cloudPayments = new ArrayList<>();
        for (Payment payment : payments) {
            cloudPayments.add(CloudModelConverter.convert(payment));
        }
        return cloudPayments;
    }

    /**
     * Outbound receipt item. The additional discount percent is passed in by the caller because it
     * is taken from the receipt, and convert(Receipt) gives every item the same value.
     */
    public static CloudReceiptItem convert(ReceiptItem receiptItem, double additionalDiscountPercent) {
        CloudReceiptItem cloudReceiptItem = new CloudReceiptItem();
        cloudReceiptItem.setIntegrationId(receiptItem.getIntegrationId());
        cloudReceiptItem.setResourceName(receiptItem.getResourceName());
        cloudReceiptItem.setResourceExemptOfVat(receiptItem.getIsResourceExemptOfVat());
        // Linked unit, resource and taxes are sent only as integration ids; a missing link gives
        // null.
        cloudReceiptItem.setResourceMeasurementUnitIntegrationId(receiptItem.getResourceMeasurementUnit() != null ? receiptItem.getResourceMeasurementUnit().getIntegrationId() : null);
        // Without a linked resource the resource integration id is simply not set; the item still
        // carries the resource name and price copied below.
        if (receiptItem.getResource() != null) {
            cloudReceiptItem.setResourceIntegrationId(receiptItem.getResource().getIntegrationId());
        }
        cloudReceiptItem.setResourceVatTaxIntegrationId(receiptItem.getResourceVatTaxFull() != null ? receiptItem.getResourceVatTaxFull().getIntegrationId() : null);
        cloudReceiptItem.setResourceConsumptionTaxIntegrationId(receiptItem.getResourceConsumptionTaxFull() != null ? receiptItem.getResourceConsumptionTaxFull().getIntegrationId() : null);
        cloudReceiptItem.setResourceOtherTaxIntegrationId(receiptItem.getResourceOtherTaxFull() != null ? receiptItem.getResourceOtherTaxFull().getIntegrationId() : null);
        cloudReceiptItem.setResourceReverseChargeIntegrationId(receiptItem.getResourceReverseChargeFull() != null ? receiptItem.getResourceReverseChargeFull().getIntegrationId() : null);
        cloudReceiptItem.setResourcePrice(receiptItem.getResourcePrice());
        cloudReceiptItem.setTotal(receiptItem.getTotal());
        cloudReceiptItem.setQty(receiptItem.getQty());
        cloudReceiptItem.setNetAmount(receiptItem.getNetAmount());
        cloudReceiptItem.setDiscount(receiptItem.getDiscount());
        cloudReceiptItem.setDiscountPercent(receiptItem.getDiscountPercent());
        cloudReceiptItem.setAdditionalDiscount(receiptItem.getAdditionalDiscount());
        cloudReceiptItem.setAdditionalDiscountPercent(additionalDiscountPercent);
        cloudReceiptItem.setNetAmountWithDiscount(receiptItem.getNetAmountWithDiscount());
        cloudReceiptItem.setVatTax(receiptItem.getVatTax());
        cloudReceiptItem.setConsumptionTax(receiptItem.getConsumptionTax());
        cloudReceiptItem.setOtherTax(receiptItem.getOtherTax());
        cloudReceiptItem.setReverseCharge(receiptItem.getReverseCharge());
        cloudReceiptItem.setAddedOrder(receiptItem.getAddedOrder());
        cloudReceiptItem.setVatTaxPercent(receiptItem.getVatTaxPercent());
        cloudReceiptItem.setConsumptionTaxPercent(receiptItem.getConsumptionTaxPercent());
        cloudReceiptItem.setOtherTaxPercent(receiptItem.getOtherTaxPercent());
        cloudReceiptItem.setReverseChargeAmount(receiptItem.getReverseChargeAmount());
        cloudReceiptItem.setReverseChargeQty(receiptItem.getReverseChargeQty());
        cloudReceiptItem.setKdsTypeIntegrationId(receiptItem.getKdsTypeIntegrationId());
        cloudReceiptItem.setNote(receiptItem.getNote());
        cloudReceiptItem.setExemptOfVatCode(receiptItem.getExemptOfVatCode());
        cloudReceiptItem.setTaxes(receiptItem.getTaxes());

        return cloudReceiptItem;
    }

    /**
     * Outbound receipt. The receipt state, POS user and payment type are dereferenced with no null
     * checks, so all three must be loaded. Date and time are split into two strings with
     * CLOUD_DATE and CLOUD_TIME; the inbound converter merges them back.
     */
    public static CloudReceipt convert(Receipt receipt, ITaxManager taxManager) {
        CloudReceipt cloudReceipt = new CloudReceipt();
        cloudReceipt.setIntegrationId(receipt.getIntegrationId());
        cloudReceipt.setDocumentTypeIntegrationId(receipt.getDocumentTypeEnum().getIntegrationId());
        cloudReceipt.setReceiptOrder(receipt.getReceiptOrder());
        cloudReceipt.setReceiptNumber(receipt.getReceiptNumber());
        cloudReceipt.setReceiptFiscalNumber(receipt.getReceiptFiscalNumber());
        cloudReceipt.setDate(DateTimeUtil.getDate(receipt.getDateTime(), DateTimeFormat.CLOUD_DATE));
        cloudReceipt.setTime(DateTimeUtil.getDate(receipt.getDateTime(), DateTimeFormat.CLOUD_TIME));
        cloudReceipt.setJir(receipt.getJir());
        cloudReceipt.setZk(receipt.getZk());
        cloudReceipt.setSigCodeFull(receipt.getSigCodeFull());
        cloudReceipt.setNetAmount(receipt.getNetAmount());
        cloudReceipt.setDiscount(receipt.getDiscount());
        cloudReceipt.setAdditionalDiscount(receipt.getAdditionalDiscount());
        cloudReceipt.setNetAmountWithDiscount(receipt.getNetAmountWithDiscount());
        cloudReceipt.setVatTax(receipt.getVatTax());
        cloudReceipt.setConsumptionTax(receipt.getConsumptionTax());
        cloudReceipt.setOtherTax(receipt.getOtherTax());
        cloudReceipt.setReverseCharge(receipt.getReverseCharge());
        cloudReceipt.setTotal(receipt.getTotal());
        cloudReceipt.setState(receipt.getReceiptState().getName());
        cloudReceipt.setPosUserIntegrationId(receipt.getPosUser().getIntegrationId());
        cloudReceipt.setPaymentTypeIntegrationId(receipt.getPaymentType().getIntegrationId());
        cloudReceipt.setCanceledByReceiptIntegrationId(receipt.getCanceledByReceipt() != null ? receipt.getCanceledByReceipt().getIntegrationId() : null);
        cloudReceipt.setPrintRemark(receipt.getPrintRemark());
        cloudReceipt.setCopyNumber(receipt.getCopyNumber());
        // Both the stored partner id and the loaded partner must be present before the partner's
        // integration id is sent.
        if (receipt.getPartnerId() != null && receipt.getPartner() != null) {
            cloudReceipt.setPartnerIntegrationId(receipt.getPartner().getIntegrationId());
        }

        List<CloudReceiptItem> receiptItemList = new ArrayList<>();
        // Every item is sent with the receipt-level additional discount percent; the inbound
        // converter relies on this and reads it back from the first item.
        for (ReceiptItem receiptItem : receipt.getReceiptItemList()) {
            receiptItemList.add(CloudModelConverter.convert(receiptItem, receipt.getAdditionalDiscountPercent()));
        }
        cloudReceipt.setReceiptItemList(receiptItemList);
        // Fiscalization date and time are formatted separately, like the main receipt timestamp.
        cloudReceipt.setFiscalizationDate(DateTimeUtil.getDate(receipt.getFiscalizationDateTime(), DateTimeFormat.CLOUD_DATE));
        cloudReceipt.setFiscalizationTime(DateTimeUtil.getDate(receipt.getFiscalizationDateTime(), DateTimeFormat.CLOUD_TIME));
        cloudReceipt.setPaperInvoiceNumber(receipt.getPaperInvoiceNumber());
        cloudReceipt.setSwVersion(receipt.getSwVersion());
        cloudReceipt.setCorrectedByReceiptIntegrationId(receipt.getCorrectedByReceipt() != null ? receipt.getCorrectedByReceipt().getIntegrationId() : null);

        // RS
        cloudReceipt.setRsData(receipt.getRsData());
        // The RS data is parsed into an InvoiceResult; when parsing gives null or no tax items,
        // the tax summary list is left unset.
        InvoiceResult invoiceResult = receipt.getRsDataAsObject(InvoiceResult.class);
        List<TaxItem> taxItems = invoiceResult != null ? invoiceResult.getTaxItems() : null;
        // Porezi
        if (taxItems != null && !taxItems.isEmpty()) {
            List<CloudTaxSummary> cloudTaxSummaries = new ArrayList<>();
            // Each RS tax item is matched to local taxes whose RS code equals the item's label.
            // The first match's integration id is used, and an empty string when none matches.
            // Example: a label matching two local taxes uses the first one the manager returns.
            for (TaxItem taxItem : taxItems) {
                TaxFilter taxFilter = new TaxFilter();
                taxFilter.setRsCode(taxItem.getLabel());
                List<Tax> taxes = taxManager.find(taxFilter);
                CloudTaxSummary cloudTaxSummary = new CloudTaxSummary();
                cloudTaxSummary.setTaxIntegrationId(taxes.isEmpty() ? "" : taxes.get(0).getIntegrationId());
                cloudTaxSummary.setTaxAmount(taxItem.getAmount());
                cloudTaxSummaries.add(cloudTaxSummary);
            }
            cloudReceipt.setTaxSummaryList(cloudTaxSummaries);
        }
        cloudReceipt.setSyncPaymentsRequired(receipt.getSyncPaymentsRequired());
        cloudReceipt.setAdditionalData(receipt.getAdditionalData());
        // Uses the List<Payment> overload, so a receipt without payments sends null.
        cloudReceipt.setReceiptPaymentList(convert(receipt.getPaymentList()));
        cloudReceipt.setPartnerNote(receipt.getPartnerNote());
        cloudReceipt.setBuyersEmailAddress(receipt.getBuyersEmailAddress());
        // Paper invoice date and time are split into two strings, like the receipt timestamp.
        cloudReceipt.setPaperInvoiceDate(DateTimeUtil.getDate(receipt.getPaperInvoiceDateTime(), DateTimeFormat.CLOUD_DATE));
        cloudReceipt.setPaperInvoiceTime(DateTimeUtil.getDate(receipt.getPaperInvoiceDateTime(), DateTimeFormat.CLOUD_TIME));
        cloudReceipt.setReferencedByReceiptIntegrationId(receipt.getReferencedByReceipt() != null ? receipt.getReferencedByReceipt().getIntegrationId() : null);

        return cloudReceipt;
    }

    /**
     * Inbound receipt item. Scalar values are copied as received. The measurement unit and the
     * four tax references must exist locally when given; otherwise an AdeoPOSException is thrown
     * whose error code is the id of an R.string message. convert(Receipt) checks those codes to
     * tell unit failures from tax failures.
     */
    public static ReceiptItem convert(CloudReceiptItem cloudReceiptItem, IRepositoryProvider repositoryProvider) throws AdeoPOSException {
        ReceiptItem receiptItem = new ReceiptItem();
        receiptItem.setIntegrationId(cloudReceiptItem.getIntegrationId());
        receiptItem.setQty(cloudReceiptItem.getQty());
        receiptItem.setNetAmount(cloudReceiptItem.getNetAmount());
        receiptItem.setDiscount(cloudReceiptItem.getDiscount());
        receiptItem.setDiscountPercent(cloudReceiptItem.getDiscountPercent());
        receiptItem.setAdditionalDiscount(cloudReceiptItem.getAdditionalDiscount());
        receiptItem.setNetAmountWithDiscount(cloudReceiptItem.getNetAmountWithDiscount());
        receiptItem.setVatTax(cloudReceiptItem.getVatTax());
        receiptItem.setVatTaxPercent(cloudReceiptItem.getVatTaxPercent());
        receiptItem.setConsumptionTax(cloudReceiptItem.getConsumptionTax());
        receiptItem.setConsumptionTaxPercent(cloudReceiptItem.getConsumptionTaxPercent());
        receiptItem.setOtherTax(cloudReceiptItem.getOtherTax());
        receiptItem.setOtherTaxPercent(cloudReceiptItem.getOtherTaxPercent());
        receiptItem.setReverseCharge(cloudReceiptItem.getReverseCharge());
        receiptItem.setReverseChargeAmount(cloudReceiptItem.getReverseChargeAmount());
        receiptItem.setReverseChargeQty(cloudReceiptItem.getReverseChargeQty());
        receiptItem.setTotal(cloudReceiptItem.getTotal());
        receiptItem.setAddedOrder(cloudReceiptItem.getAddedOrder());
        receiptItem.setResourceName(cloudReceiptItem.getResourceName());
        receiptItem.setResourcePrice(cloudReceiptItem.getResourcePrice());
        receiptItem.setIsResourceExemptOfVat(cloudReceiptItem.getResourceExemptOfVat());
        receiptItem.setKdsTypeIntegrationId(cloudReceiptItem.getKdsTypeIntegrationId());
        receiptItem.setNote(cloudReceiptItem.getNote());
        receiptItem.setExemptOfVatCode(cloudReceiptItem.getExemptOfVatCode());
        receiptItem.setTaxes(cloudReceiptItem.getTaxes());

        // Checked only when the cloud item names a unit; an item without one gets no unit and no
        // error.
        if (StringUtils.isNotEmpty(cloudReceiptItem.getResourceMeasurementUnitIntegrationId())) {
            MeasurementUnit unit = repositoryProvider.getMeasurementUnitRepository().find(cloudReceiptItem.getResourceMeasurementUnitIntegrationId());
            if (unit == null) {
                throw new AdeoPOSException(Integer.valueOf(R.string.activation_error_receipt_measurement_unit));
            }
            receiptItem.setResourceMeasurementUnit(unit);
        }
        // The same exists-or-throw rule covers the VAT, consumption, other and reverse charge
        // taxes, all with the same tax error code.
        if (StringUtils.isNotEmpty(cloudReceiptItem.getResourceVatTaxIntegrationId())) {
            Tax tax = repositoryProvider.getTaxRepository().find(cloudReceiptItem.getResourceVatTaxIntegrationId());
            if (tax == null) {
                throw new AdeoPOSException(Integer.valueOf(R.string.activation_error_receipt_tax));
            }
            receiptItem.setResourceVatTax(tax);
        }
        if (StringUtils.isNotEmpty(cloudReceiptItem.getResourceConsumptionTaxIntegrationId())) {
            Tax tax = repositoryProvider.getTaxRepository().find(cloudReceiptItem.getResourceConsumptionTaxIntegrationId());
            if (tax == null) {
                throw new AdeoPOSException(Integer.valueOf(R.string.activation_error_receipt_tax));
            }
            receiptItem.setResourceConsumptionTax(tax);
        }
        if (StringUtils.isNotEmpty(cloudReceiptItem.getResourceOtherTaxIntegrationId())) {
            Tax tax = repositoryProvider.getTaxRepository().find(cloudReceiptItem.getResourceOtherTaxIntegrationId());
            if (tax == null) {
                throw new AdeoPOSException(Integer.valueOf(R.string.activation_error_receipt_tax));
            }
            receiptItem.setResourceOtherTax(tax);
        }
        if (StringUtils.isNotEmpty(cloudReceiptItem.getResourceReverseChargeIntegrationId())) {
            Tax tax = repositoryProvider.getTaxRepository().find(cloudReceiptItem.getResourceReverseChargeIntegrationId());
            if (tax == null) {
                throw new AdeoPOSException(Integer.valueOf(R.string.activation_error_receipt_tax));
            }
            receiptItem.setResourceReverseCharge(tax);
        }

        // A missing local resource is tolerated: the item keeps its copied name and price but has
        // no resource link, and isResourceActive is left unset.
        if (StringUtils.isNotEmpty(cloudReceiptItem.getResourceIntegrationId())) {
            Resource resource = repositoryProvider.getResourceRepository().find(cloudReceiptItem.getResourceIntegrationId());

            if (resource != null) {
                receiptItem.setResource(resource);
                receiptItem.setIsResourceActive(resource.getIsActive());
            }
        }
        return receiptItem;
    }

    /**
     * Builds a local receipt from a cloud one: looks up the POS user (required), payment type and
     * partner, chooses a local receipt state, converts items and payments, and marks everything as
     * in sync.
     */
    public static Receipt convert(CloudReceipt cloudReceipt, IRepositoryProvider repositoryProvider) throws AdeoPOSException {
        Receipt receipt = new Receipt();
        receipt.setDocumentType(DocumentType.getDocumentType(cloudReceipt.getDocumentTypeIntegrationId()).getId());
        receipt.setIntegrationId(cloudReceipt.getIntegrationId());
        receipt.setReceiptOrder(cloudReceipt.getReceiptOrder());
        receipt.setReceiptNumber(cloudReceipt.getReceiptNumber());
        receipt.setReceiptFiscalNumber(cloudReceipt.getReceiptFiscalNumber());
        // Cloud date and time arrive as two strings; each is parsed with its own format and then
        // merged into one timestamp.
        receipt.setDateTime(DateTimeUtil.mergeDateTime(
                DateTimeUtil.parseDateTime(cloudReceipt.getDate(), DateTimeFormat.CLOUD_DATE),
                DateTimeUtil.parseDateTime(cloudReceipt.getTime(), DateTimeFormat.CLOUD_TIME)));
        receipt.setJir(cloudReceipt.getJir());
        receipt.setZk(cloudReceipt.getZk());
        receipt.setSigCodeFull(cloudReceipt.getSigCodeFull());
        receipt.setNetAmount(cloudReceipt.getNetAmount());
        receipt.setDiscount(cloudReceipt.getDiscount());
        receipt.setAdditionalDiscount(cloudReceipt.getAdditionalDiscount());
        receipt.setNetAmountWithDiscount(cloudReceipt.getNetAmountWithDiscount());
        receipt.setVatTax(cloudReceipt.getVatTax());
        receipt.setConsumptionTax(cloudReceipt.getConsumptionTax());
        receipt.setOtherTax(cloudReceipt.getOtherTax());
        receipt.setReverseCharge(cloudReceipt.getReverseCharge());
        receipt.setTotal(cloudReceipt.getTotal());
        receipt.setPrintRemark(cloudReceipt.getPrintRemark());
        // A receipt whose user is not stored locally is rejected with the user error code, which
        // stops the import of this receipt.
        PosUser posUser = repositoryProvider.getPosUserRepository().find(cloudReceipt.getPosUserIntegrationId());
        if (posUser == null) {
            throw new AdeoPOSException(Integer.valueOf(R.string.activation_error_receipt_user));
        }
        receipt.setPosUser(posUser);
        // Unlike the user, a missing payment type is not an error; the repository result is stored
        // as returned.
        PaymentType paymentType = repositoryProvider.getPaymentTypeRepository().find(cloudReceipt.getPaymentTypeIntegrationId());
        receipt.setPaymentType(paymentType);
        receipt.setCopyNumber(cloudReceipt.getCopyNumber());
        // Both sync flags are cleared so neither the receipt nor its payments are uploaded again.
        receipt.setSyncRequired(false);
        receipt.setSyncPaymentsRequired(false);
        // The partner is looked up only when an id is given, and the repository result is stored
        // as returned.
        if (StringUtils.isNotEmpty(cloudReceipt.getPartnerIntegrationId())) {
            Partner partner = repositoryProvider.getPartnerRepository().find(cloudReceipt.getPartnerIntegrationId());
            receipt.setPartner(partner);
        }
        ReceiptStateFilter receiptStateFilter = new ReceiptStateFilter();

        // Picks the name used to filter receipt states. With a Jir present, or with registration
        // country "RS", the cloud state name is used directly. Otherwise, if the country is "HR"
        // and Zk is empty, some cloud state names are replaced by the names of states found by
        // fixed integration ids, depending on the document type. In every other case (a non-HR
        // country, or HR with a Zk present) the name of one fixed state is used regardless of the
        // cloud state.
        Parameter registrationCountry = repositoryProvider.getParameterRepository().findByKey("rs_registration_country");
        if (StringUtils.isNullOrEmpty(cloudReceipt.getJir()) && !"RS".equalsIgnoreCase(registrationCountry.getValue())) {
            if ("HR".equalsIgnoreCase(registrationCountry.getValue()) && StringUtils.isNullOrEmpty(cloudReceipt.getZk())) {
                if (cloudReceipt.getDocumentTypeIntegrationId().equalsIgnoreCase(DocumentType.INVOICE.getIntegrationId())) {
                    // For INVOICE documents only "Registered" (any case) is replaced; any other
                    // state name is kept.
                    if (cloudReceipt.getState().equalsIgnoreCase("Registered")) {
                        receiptStateFilter.setName(repositoryProvider.getReceiptStateRepository().find("5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2").getName());
                    } else {
                        receiptStateFilter.setName(cloudReceipt.getState());
                    }
                } else if (cloudReceipt.getDocumentTypeIntegrationId().equalsIgnoreCase(DocumentType.E_RACUN.getIntegrationId())) {
                    // For E_RACUN documents, "Registered", "Canceled" and "Cancellation" are each
                    // replaced by the name of their own fixed state; any other name is kept.
                    if (cloudReceipt.getState().equalsIgnoreCase("Registered")) {
                        receiptStateFilter.setName(repositoryProvider.getReceiptStateRepository().find("9c3f470c-8208-4fa1-9a8f-d4e79ac30aef").getName());
                    } else if (cloudReceipt.getState().equalsIgnoreCase("Canceled")) {
                        receiptStateFilter.setName(repositoryProvider.getReceiptStateRepository().find("ff854bbf-cc22-4e0d-b14c-3541ab42a0ec").getName());
                    } else if (cloudReceipt.getState().equalsIgnoreCase("Cancellation")) {
                        receiptStateFilter.setName(repositoryProvider.getReceiptStateRepository().find("916458d7-a56b-4eb7-8368-7927e6112093").getName());
                    } else {
                        receiptStateFilter.setName(cloudReceipt.getState());
                    }
                } else {
                    // Other document types keep the cloud state name.
                    receiptStateFilter.setName(cloudReceipt.getState());
                }
            } else {
                // Example: country "HR", Jir empty, Zk "X" ends up here, so even a cloud state of
                // "Registered" becomes this fixed state.
                receiptStateFilter.setName(repositoryProvider.getReceiptStateRepository().find("9abf3caf-d4a0-4166-b4fd-a85069cb7a41").getName());
            }
        } else {
            receiptStateFilter.setName(cloudReceipt.getState());
        }
        // The first state matching the chosen name is used; with no match, the receipt's state
        // stays unset.
        List<ReceiptState> receiptState = repositoryProvider.getReceiptStateRepository().find(receiptStateFilter);
        if (receiptState != null && !receiptState.isEmpty()) {
            receipt.setReceiptState(receiptState.get(0));
        }
        List<ReceiptItem> receiptItemList = new ArrayList<>();
        // Kept as a boxed Double so that null can mean no item has been converted yet.
        Double additionalDiscountPercent = null;
        // TIP documents skip item conversion entirely, so the item list is left untouched and the
        // additional discount falls back to 0.0.
        if (DocumentType.getDocumentType(cloudReceipt.getDocumentTypeIntegrationId()) != DocumentType.TIP) {
            for (CloudReceiptItem cloudReceiptItem : cloudReceipt.getReceiptItemList()) {
                try {
                    ReceiptItem receiptItem = CloudModelConverter.convert(cloudReceiptItem, repositoryProvider);
                    // Only the first converted item's percent is used, which is enough because
                    // convert(Receipt) writes the same receipt-level percent onto every item.
                    if (additionalDiscountPercent == null) {
                        additionalDiscountPercent = cloudReceiptItem.getAdditionalDiscountPercent();
                    }
                    receiptItemList.add(receiptItem);
                } catch (AdeoPOSException adeoPOSException) {
                    if (adeoPOSException.getErrorCode().intValue() == R.string.activation_error_receipt_measurement_unit) {
                        throw new AdeoPOSException(Integer.valueOf(R.string.activation_error_receipt_measurement_unit));
                    }

                    if (adeoPOSException.getErrorCode().intValue() == R.string.activation_error_receipt_tax) {
                        throw new AdeoPOSException(Integer.valueOf(R.string.activation_error_receipt_tax));
                    }
                }
            }
            // Items are sorted with ReceiptItemAddedOrderComparator, then the receipt's list is
            // emptied and filled, so items are only attached after all of them have converted.
            Collections.sort(receiptItemList, new ReceiptItemAddedOrderComparator());
            receipt.setEmptyReceiptItemList();
            receipt.getReceiptItemList().addAll(receiptItemList);
        }
        // Example: no items converted, or a TIP document, gives 0.0; otherwise the first item's
        // value.
        receipt.setAdditionalDiscountPercent(additionalDiscountPercent == null ? 0.0 : additionalDiscountPercent.doubleValue());

        // Fiscalization time is set only when both parts are present; if either is missing the
        // field stays unset instead of being half-parsed.
        if (cloudReceipt.getFiscalizationDate() != null && cloudReceipt.getFiscalizationTime() != null) {
            receipt.setFiscalizationDateTime(DateTimeUtil.mergeDateTime(
                    DateTimeUtil.parseDateTime(cloudReceipt.getFiscalizationDate(), DateTimeFormat.CLOUD_DATE),
                    DateTimeUtil.parseDateTime(cloudReceipt.getFiscalizationTime(), DateTimeFormat.CLOUD_TIME)));
        }

        receipt.setPaperInvoiceNumber(cloudReceipt.getPaperInvoiceNumber());
        receipt.setSwVersion(cloudReceipt.getSwVersion());
        receipt.setRsData(cloudReceipt.getRsData());
        receipt.setAdditionalData(cloudReceipt.getAdditionalData());
        // The payment list is null when the cloud receipt has no payments.
        receipt.setPaymentList(convertToReceiptPaymentList(cloudReceipt.getReceiptPaymentList()));
        receipt.setPartnerNote(cloudReceipt.getPartnerNote());
        receipt.setBuyersEmailAddress(cloudReceipt.getBuyersEmailAddress());
        // Paper invoice time follows the same both-parts-required rule as fiscalization time.
        if (cloudReceipt.getPaperInvoiceDate() != null && cloudReceipt.getPaperInvoiceTime() != null) {
            receipt.setPaperInvoiceDateTime(DateTimeUtil.mergeDateTime(
                    DateTimeUtil.parseDateTime(cloudReceipt.getPaperInvoiceDate(), DateTimeFormat.CLOUD_DATE),
                    DateTimeUtil.parseDateTime(cloudReceipt.getPaperInvoiceTime(), DateTimeFormat.CLOUD_TIME)));
        }
        return receipt;
    }

    /**
     * Null or empty input gives an empty list; each ordering system becomes one connection record.
     */
    public static List<KdsConnectionInfo> convertToKdsConnectionInfoList(List<PosOrderingSystemRest> posOrderingSystemRestList) throws AdeoPOSException {
        List<KdsConnectionInfo> list = new ArrayList<>();

        if (posOrderingSystemRestList != null && posOrderingSystemRestList.size() > 0) {
            for (PosOrderingSystemRest posOrderingSystemRest : posOrderingSystemRestList) {
                list.add(convert(posOrderingSystemRest));
            }
        }
        return list;
    }

    /**
     * Copies id, address and active flag; the port is converted with Integer.valueOf before it is
     * stored.
     */
    public static KdsConnectionInfo convert(PosOrderingSystemRest posOrderingSystemRest) throws AdeoPOSException {
        KdsConnectionInfo kdsConnectionInfo = new KdsConnectionInfo();
        kdsConnectionInfo.setIntegrationId(posOrderingSystemRest.getIntegrationId());
        kdsConnectionInfo.setIpAddress(posOrderingSystemRest.getAddress());
        kdsConnectionInfo.setPort(Integer.valueOf(posOrderingSystemRest.getPort()));
        kdsConnectionInfo.setIsActive(posOrderingSystemRest.isActive());

        return kdsConnectionInfo;
    }

    /**
     * Inbound message: a null date stays null; any other value is parsed with
     * CLOUD_SYSTEM_DATE_TIME.
     */
    public static Message convert(CloudMessage cloudMessage) {
        Message message = new Message();
        message.setIntegrationId(cloudMessage.getIntegrationId());
        message.setTitle(cloudMessage.getTitle());
        message.setMessage(cloudMessage.getMessage());
        message.setIsRead(cloudMessage.getRead());
        message.setIsDeleted(cloudMessage.getDeleted());
        message.setDateTime(cloudMessage.getDateTime() == null ? null : DateTimeUtil.parseDateTime(cloudMessage.getDateTime(), DateTimeFormat.CLOUD_SYSTEM_DATE_TIME));
        return message;
    }

    /**
     * Outbound mirror of the message mapping; a null date is sent as null instead of being
     * formatted.
     */
    public static CloudMessage convert(Message message) {
        CloudMessage cloudMessage = new CloudMessage();
        cloudMessage.setIntegrationId(message.getIntegrationId());
        cloudMessage.setTitle(message.getTitle());
        cloudMessage.setMessage(message.getMessage());
        cloudMessage.setDeleted(message.getIsDeleted());
        cloudMessage.setRead(message.getIsRead());
        cloudMessage.setDateTime(message.getDateTime() == null ? null : DateTimeUtil.getDate(message.getDateTime(), DateTimeFormat.CLOUD_SYSTEM_DATE_TIME));
        return cloudMessage;
    }

    // Keeps one resource per integration id, the last one wins
    public static List<CloudResource> getUniqueResources(List<CloudResource> cloudResourceList, boolean activeOnly) {
        // Null or empty input gives a new empty list, so convertToResourceList can loop without
        // its own null check.
        if (cloudResourceList == null || cloudResourceList.size() < 1) {
            return new ArrayList<>();
        }

        Map<String, CloudResource> map = new HashMap<>();

        for (CloudResource resource : cloudResourceList) {
            // Inactive resources are dropped before deduplication, so with activeOnly an inactive
            // later copy cannot replace an active earlier one. Example: [A active price 1, A
            // inactive price 2] gives A at price 1 with activeOnly, and A at price 2 without it.
            if (!activeOnly || resource.isActive()) {
                // Later entries overwrite earlier ones with the same integration id. HashMap also
                // accepts a null key, so all resources without an integration id collapse into
                // one.
                map.put(resource.getIntegrationId(), resource);
            }
        }

        // Result order follows HashMap iteration, not the input order.
        return new ArrayList<>(map.values());
    }

    /**
     * Poziva se za sinkronizaciju entiteta iz Cloud-a sa lokalnom bazom
     */
    private static Long sync(IRepositoryProvider repositoryProvider, MeasurementUnit measurementUnit) throws AdeoPOSException {
        IMeasurementUnitRepository repository = repositoryProvider.getMeasurementUnitRepository();
        // Matching is by integration id, the only key the cloud model carries.
        MeasurementUnit local = repository.find(measurementUnit.getIntegrationId());
        if (local != null) {
            // Copying the local id makes saveOrUpdate update the existing row instead of inserting
            // a duplicate unit with the same integration id.
            measurementUnit.setId(local.getId());
        }
        // Returns the id of the saved row, which convert(CloudResource) stores as the resource's
        // measurement unit id.
        return repository.saveOrUpdate(measurementUnit).getId();
    }

    /**
     * Poziva se za sinkronizaciju entiteta iz Cloud-a sa lokalnom bazom
     */
    private static Long sync(IRepositoryProvider repositoryProvider, Tax tax) {
        ITaxRepository repository = repositoryProvider.getTaxRepository();
        Tax local = repository.find(tax.getIntegrationId());
        if (local != null) {
            // Same upsert rule as for units: a tax already stored gets its local id reused, so
            // repeated imports do not add duplicate taxes.
            tax.setId(local.getId());
        }
        // The returned local id is what the resource's VAT, consumption, other tax and reverse
        // charge links point to.
        return repository.saveOrUpdate(tax).getId();
    }

    /**
     * Poziva se za sinkronizaciju entiteta iz Cloud-a sa lokalnom bazom
     */
    private static Long sync(IRepositoryProvider repositoryProvider, ResourceGroup resourceGroup) throws AdeoPOSException {
        IResourceGroupRepository repository = repositoryProvider.getResourceGroupRepository();
        ResourceGroup local = repository.find(resourceGroup.getIntegrationId());
        if (local != null) {
            // Reusing the local id makes saveOrUpdate update the existing group, keeping one row
            // per integration id.
            resourceGroup.setId(local.getId());
        }
        // The returned id becomes the resource's group id.
        return repository.saveOrUpdate(resourceGroup).getId();
    }

    /**
     * Poziva se za sinkronizaciju entiteta iz Cloud-a sa lokalnom bazom
     */
    private static Long sync(IRepositoryProvider repositoryProvider, Country country) throws AdeoPOSException {
        ICountryRepository repository = repositoryProvider.getCountryRepository();
        Country local = repository.find(country.getIntegrationId());
        if (local != null) {
            country.setId(local.getId());
        }
        return repository.saveOrUpdate(country).getId();
    }
}
