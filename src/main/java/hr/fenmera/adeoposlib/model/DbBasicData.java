/*
 * Keeps the POS settings in fields that loadParameters fills in one pass through IParamManager, in
 * a fixed order: required keys first, then optional keys with their defaults. Fields are assigned
 * one at a time, so a load that throws part way leaves the earlier fields holding new values and
 * the later ones holding their previous values. Getters return the stored fields. The mobile
 * payment checks are derived from merchant ids, and getIdToken alone reads the parameter store on
 * each call. Two setters change the corrective procedure flag and the next shift deposit in
 * memory, without writing a parameter.
 */
package hr.fenmera.adeoposlib.model;

import android.content.Context;

import hr.fenmera.adeoposlib.exception.ParameterNotFoundException;
import hr.fenmera.adeoposlib.exception.ParameterTypeMismatchException;
import hr.fenmera.adeoposlib.manager.IParamManager;
import hr.fenmera.adeoposlib.util.Constants;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Date;

/**
 * The POS settings the cloud sends as parameters (activation and sync): company, org unit and POS
 * data, country and registration, certificate, devices and integrations. loadParameters reads
 * them into fields; until it has run the parameter getters give null, 0 or false. A required parameter
 * that is missing stops the load with ParameterNotFoundException, a value of the wrong type with
 * ParameterTypeMismatchException.
 */
public class DbBasicData {

    /**
     * Protected, so subclasses share the context and the parameter store this class loads from.
     */
    protected final Context mContext;
    protected final IParamManager mParamManager;

    // POS and company
    private String posIntegrationId;
    private boolean posActive;
    /**
     * An int parameter kept as text: a stored " 105 " passes getIntParam and is kept as "105".
     */
    private String minAppVersionSupported;
    private String companyName;
    private String address;
    private String companyCity;
    private String companyCountryCode;
    private String companyCurrency;
    private String companyHeaderText;
    private String companyFooterText;
    private String vatId;
    private String hrOib;
    private String hrMb;
    private String registrationNumber;
    private boolean inVatSystem;
    private boolean eInvoicingEnabled;
    private boolean eInvoicingPreferB2CFiscalization;
    private String orgUnitCode;
    private String orgUnitName;
    private String orgUnitAddress;
    private String orgUnitCity;
    private String orgUnitDbaName;
    private String orgUnitHeaderText;
    private String orgUnitFooterText;
    private String posNumber;

    // fiscalization
    private boolean rsRegistrationEnabled;
    private String certificateBase64;
    private String certificatePassword;
    private String certificatePac;
    private String rsEsdcUrl;
    private String softwareRsId;
    private String skIdentityData;
    /**
     * 2880 when the key is missing or blank; otherwise whatever whole number is stored.
     */
    private int maxMinutesForAutofiscalization;
    /**
     * Boxed, so that a missing key stays null instead of turning into a number.
     */
    private Integer cloudDefinedNextReceiptNumberSequence;
    private boolean simplifiedFiscalPeriodEnabled;
    /**
     * Derived from whether an original receipt id is stored, not read as a boolean parameter;
     * setCorrectiveProcedureInProgress can change it in memory.
     */
    private boolean correctiveProcedureInProgress;
    /**
     * Boxed, so that null can mean no deposit is set; setNextShiftDeposit changes it without
     * writing the parameter.
     */
    private Double nextShiftDeposit;
    /**
     * Parsed once per instance from a constant at construction, so unlike the parameter fields it
     * is set even before loadParameters runs.
     */
    private final Date currencyTransitionDate =
            DateTimeUtil.parseDateTime(Constants.KN_TO_EUR_CONVERSION_DATE, DateTimeFormat.CLOUD_DATE);

    // receipt entry and print
    private int quantityDecimals;
    private boolean pinLoginEnabled;
    private boolean discountEntryEnabled;
    private boolean additionalDiscountEntryEnabled;
    private boolean enableReceiptItemEntry;
    private boolean orderLocationAllowed;
    /**
     * Mapped from an int code by OpenReceiptPrintType.getOpenReceiptPrintType; code 0 is used when
     * the key is missing.
     */
    private OpenReceiptPrintType openReceiptPrintType;
    private boolean printDiscountVisible;
    private boolean printAdditionalDiscountVisible;
    private boolean printNumberOfCopiesInfoVisible;
    private boolean printOrgUnitAddressVisible;
    private boolean printOrgUnitDbaNameVisible;
    private String receiptTopImageBase64;
    private String receiptBottomImageBase64;

    // devices and integrations
    private String cloudSelectedPosPrinterType;
    private String cloudSelectedPosPrinterAddress;
    private String posLcdScreenType;
    private String posRfidReaderType;
    private boolean posPaymentIntegrationEnabled;
    private String cardPaymentDeviceType;
    private String cardPaymentDeviceAddress;
    private String cardPaymentDeviceName;
    private String cardPaymentDevicePackageName;
    private String cardPaymentDeviceSharedSecret;
    /**
     * Constants.CARD_PAYMENT_VOID_NOT_USED when the key is missing or blank.
     */
    private int voidTransactionValidityPeriod;
    private String vivaWalletIsvClientId;
    private String vivaWalletIsvClientSecret;
    private boolean kdsIntegrationEnabled;
    /**
     * The merchant ids double as switches: the is...PaymentEnabled getters test them for non-empty
     * text.
     */
    private String keksPayMerchantId;
    private String settleMerchantId;
    private String fimaMerchantId;
    private String paycekMerchantId;
    private String aircashMerchantId;

    public DbBasicData(Context context, IParamManager paramManager) {
        this.mContext = context;
        this.mParamManager = paramManager;
    }

    /** Read (initialize) all parameters */
    public void loadParameters() throws ParameterNotFoundException, ParameterTypeMismatchException {
        // Short alias for the typed reads. Required string keys go through required instead, so
        // that blank values are rejected as well.
        IParamManager p = mParamManager;

        // Required keys are read first, so a POS without its identity, company or numbering fails
        // before any optional field is assigned.
        posIntegrationId = required("pos_integration_id");
        // A read with no default: with ParamManager, a missing or blank key throws
        // ParameterNotFoundException, and text other than true, false, 1 or 0 throws
        // ParameterTypeMismatchException.
        posActive = p.getBooleanParam("is_pos_active");
        // Stored as text for the message that shows it, checked here to be a version code.
        minAppVersionSupported = String.valueOf(p.getIntParam("min_app_version_supported"));
        companyName = required("company_name");
        // The company country code is taken from the registration country key, not from a company
        // key.
        companyCountryCode = required("rs_registration_country");
        companyCurrency = required("company_currency");
        orgUnitCode = required("org_unit_code");
        posNumber = required("pos_number");
        // The last required read; every key after it has a default.
        inVatSystem = p.getBooleanParam("is_in_vat_system");

        // From here on, missing keys no longer stop the load, but a typed read can still throw on
        // text that does not parse.
        address = p.getStringParam("company_address", null);
        companyCity = p.getStringParam("company_city", null);
        companyHeaderText = p.getStringParam("company_header_text", null);
        companyFooterText = p.getStringParam("company_footer_text", null);
        vatId = p.getStringParam("vat_id", null);
        hrOib = p.getStringParam("hr_oib", null);
        hrMb = p.getStringParam("hr_mb", null);
        registrationNumber = p.getStringParam("registration_number", null);
        eInvoicingEnabled = p.getBooleanParam("eInvoicing_enabled", false);
        eInvoicingPreferB2CFiscalization = p.getBooleanParam("eInvoicing_prefer_B2C_fiscalization", false);
        orgUnitName = p.getStringParam("org_unit_name", null);
        orgUnitAddress = p.getStringParam("org_unit_address", null);
        orgUnitCity = p.getStringParam("org_unit_city", null);
        orgUnitDbaName = p.getStringParam("org_unit_dba_name", null);
        orgUnitHeaderText = p.getStringParam("org_unit_header_text", null);
        orgUnitFooterText = p.getStringParam("org_unit_footer_text", null);

        // Without registration every country gets the mock fiscalization provider.
        rsRegistrationEnabled = p.getBooleanParam("rs_registration_enabled", false);
        certificateBase64 = p.getStringParam("certificate_base64", null);
        certificatePassword = p.getStringParam("certificate_password", null);
        certificatePac = p.getStringParam("certificate_pac", null);
        rsEsdcUrl = p.getStringParam("rs_esdc_url", null);
        softwareRsId = p.getStringParam("software_rs_id", null);
        skIdentityData = p.getStringParam("sk_identity_data", null);
        // 48 hours: the time allowed for delivering a receipt fiscalized late.
        maxMinutesForAutofiscalization = p.getIntParam("max_minutes_for_autofiscalization", 2880);
        // The null default keeps a missing key distinct from any real starting number.
        cloudDefinedNextReceiptNumberSequence = p.getIntParam("cloud_defined_next_receipt_number_sequence", null);
        simplifiedFiscalPeriodEnabled = p.getBooleanParam("is_simplified_fiscal_period_enabled", false);
        // A stored original receipt means a corrective procedure was left open before a restart.
        correctiveProcedureInProgress = StringUtils.isNotEmpty(
                p.getStringParam("corrective_procedure_original_receipt_integration_id", null));
        // Reloading overwrites any value set through setNextShiftDeposit with the stored one, or
        // with null when the key is missing.
        nextShiftDeposit = p.getDoubleParam("next_shift_deposit", null);

        // 3 decimals when the key is missing or blank.
        quantityDecimals = p.getIntParam("quantity_decimals", 3);
        pinLoginEnabled = p.getBooleanParam("is_pin_login_enabled", false);
        // The entry switches default to true, so discounts and item entry stay allowed until the
        // cloud sends false.
        discountEntryEnabled = p.getBooleanParam("is_discount_entry_enabled", true);
        additionalDiscountEntryEnabled = p.getBooleanParam("is_additional_discount_entry_enabled", true);
        enableReceiptItemEntry = p.getBooleanParam("is_receipt_item_entry_enabled", true);
        orderLocationAllowed = p.getBooleanParam("is_order_location_allowed", false);
        openReceiptPrintType = OpenReceiptPrintType.getOpenReceiptPrintType(p.getIntParam("open_receipt_print_type", 0));
        // The print visibility switches also default to true, so these parts print unless turned
        // off.
        printDiscountVisible = p.getBooleanParam("is_print_discount_visible", true);
        printAdditionalDiscountVisible = p.getBooleanParam("is_print_additional_discount_visible", true);
        printNumberOfCopiesInfoVisible = p.getBooleanParam("is_print_number_of_copies_info_visible", true);
        printOrgUnitAddressVisible = p.getBooleanParam("is_print_org_unit_address_visible", true);
        printOrgUnitDbaNameVisible = p.getBooleanParam("is_print_org_unit_dba_name_visible", true);
        receiptTopImageBase64 = p.getStringParam("receipt_top_image_base64", null);
        receiptBottomImageBase64 = p.getStringParam("receipt_bottom_image_base64", null);

        // The device and integration settings are optional text; a missing key leaves null.
        cloudSelectedPosPrinterType = p.getStringParam("pos_printer_type", null);
        cloudSelectedPosPrinterAddress = p.getStringParam("pos_printer_address", null);
        posLcdScreenType = p.getStringParam("pos_lcd_screen_type", null);
        posRfidReaderType = p.getStringParam("pos_rfid_reader_type", null);
        posPaymentIntegrationEnabled = p.getBooleanParam("is_pos_payment_integration_enabled", false);
        cardPaymentDeviceType = p.getStringParam("card_payment_device_type", null);
        cardPaymentDeviceAddress = p.getStringParam("card_payment_device_address", null);
        cardPaymentDeviceName = p.getStringParam("card_payment_device_name", null);
        cardPaymentDevicePackageName = p.getStringParam("card_payment_device_package_name", null);
        cardPaymentDeviceSharedSecret = p.getStringParam("card_payment_device_shared_secret", null);
        voidTransactionValidityPeriod = p.getIntParam("void_transaction_validity_period", Constants.CARD_PAYMENT_VOID_NOT_USED);
        vivaWalletIsvClientId = p.getStringParam("viva_wallet_isv_client_id", null);
        vivaWalletIsvClientSecret = p.getStringParam("viva_wallet_isv_client_secret", null);
        // Defaults to false, so KDS stays off unless the key is present and true.
        kdsIntegrationEnabled = p.getBooleanParam("is_kds_integration_enabled", false);
        // A mobile payment is on when its merchant id is set (DbHelper drops the payment type
        // when the id is empty).
        keksPayMerchantId = p.getStringParam("keks_pay_merchant_id", null);
        settleMerchantId = p.getStringParam("settle_merchant_id", null);
        fimaMerchantId = p.getStringParam("fima_merchant_id", null);
        paycekMerchantId = p.getStringParam("paycek_merchant_id", null);
        aircashMerchantId = p.getStringParam("aircash_merchant_id", null);
    }

    /**
     * Follows the same rule as ParamManager's getRequiredValue. A missing row throws from
     * getStringParam, and a blank value throws here, so company_name stored as "  " stops the
     * load. The value is returned untrimmed: " A1 " stays " A1 ".
     */
    private String required(String key) throws ParameterNotFoundException {
        String value = mParamManager.getStringParam(key);
        if (StringUtils.isNullOrEmptyTrimed(value)) {
            throw new ParameterNotFoundException("Parameter has no value: " + key);
        }
        return value;
    }

    /**
     * Never blank after a successful load, because required rejects blank values.
     */
    public String getPosIntegrationId() {
        return posIntegrationId;
    }

    public boolean isPosActive() {
        return posActive;
    }

    /**
     * The version code as text, for example "105", rather than as an int.
     */
    public String getMinAppVersionSupported() {
        return minAppVersionSupported;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAddress() {
        return address;
    }

    public String getCompanyCity() {
        return companyCity;
    }

    /**
     * Filled from the rs_registration_country key.
     */
    public String getCompanyCountryCode() {
        return companyCountryCode;
    }

    public String getCompanyCurrency() {
        return companyCurrency;
    }

    public String getCompanyHeaderText() {
        return companyHeaderText;
    }

    public String getCompanyFooterText() {
        return companyFooterText;
    }

    public String getVatId() {
        return vatId;
    }

    public String getHrOib() {
        return hrOib;
    }

    public String getHrMb() {
        return hrMb;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public boolean isInVatSystem() {
        return inVatSystem;
    }

    public boolean isEInvoicing_enabled() {
        return eInvoicingEnabled;
    }

    public boolean isEInvoicing_prefer_B2C_fiscalizationOn() {
        return eInvoicingPreferB2CFiscalization;
    }

    public String getOrgUnitCode() {
        return orgUnitCode;
    }

    public String getOrgUnitName() {
        return orgUnitName;
    }

    public String getOrgUnitAddress() {
        return orgUnitAddress;
    }

    public String getOrgUnitCity() {
        return orgUnitCity;
    }

    public String getOrgUnitDbaName() {
        return orgUnitDbaName;
    }

    public String getOrgUnitHeaderText() {
        return orgUnitHeaderText;
    }

    public String getOrgUnitFooterText() {
        return orgUnitFooterText;
    }

    public String getPosNumber() {
        return posNumber;
    }

    public boolean isRsRegistrationEnabled() {
        return rsRegistrationEnabled;
    }

    public String getCertificateBase64() {
        return certificateBase64;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public String getCertificatePac() {
        return certificatePac;
    }

    public String getRsEsdcUrl() {
        return rsEsdcUrl;
    }

    public String getSoftwareRsId() {
        return softwareRsId;
    }

    /** Base64 of the eKasa identity XML. */
    public String getSkIdentityData() {
        return skIdentityData;
    }

    public int getMaxMinutesForAutofiscalization() {
        return maxMinutesForAutofiscalization;
    }

    /** The first receipt number of an empty database, or null to start at 1. */
    public Integer getCloudDefinedNextReceiptNumberSequence() {
        return cloudDefinedNextReceiptNumberSequence;
    }

    public boolean isSimplifiedFiscalPeriodEnabled() {
        return simplifiedFiscalPeriodEnabled;
    }

    public boolean isCorrectiveProcedureInProgress() {
        return correctiveProcedureInProgress;
    }

    /**
     * Changes only the field; the next loadParameters call resets it from whether the original
     * receipt id is stored.
     */
    public void setCorrectiveProcedureInProgress(boolean correctiveProcedureInProgress) {
        this.correctiveProcedureInProgress = correctiveProcedureInProgress;
    }

    /** Deposit set for the next shift, or null for the default deposit. */
    public Double getNextShiftDeposit() {
        return nextShiftDeposit;
    }

    /**
     * Not persisted here; the next loadParameters call replaces it with the stored
     * next_shift_deposit or with null.
     */
    public void setNextShiftDeposit(Double nextShiftDeposit) {
        this.nextShiftDeposit = nextShiftDeposit;
    }

    /** Start of the euro in Croatia (local midnight). */
    public Date getCurrencyTransitionDate() {
        return currencyTransitionDate;
    }

    public int getQuantityDecimals() {
        return quantityDecimals;
    }

    public boolean isPinLoginEnabled() {
        return pinLoginEnabled;
    }

    public boolean isDiscountEntryEnabled() {
        return discountEntryEnabled;
    }

    public boolean isAdditionalDiscountEntryEnabled() {
        return additionalDiscountEntryEnabled;
    }

    public boolean isEnableReceiptItemEntry() {
        return enableReceiptItemEntry;
    }

    public boolean isOrderLocationAllowed() {
        return orderLocationAllowed;
    }

    public OpenReceiptPrintType getOpenReceiptPrintType() {
        return openReceiptPrintType;
    }

    public boolean isPrintDiscountVisible() {
        return printDiscountVisible;
    }

    public boolean isPrintAdditionalDiscountVisible() {
        return printAdditionalDiscountVisible;
    }

    public boolean isPrintNumberOfCopiesInfoVisible() {
        return printNumberOfCopiesInfoVisible;
    }

    public boolean isPrintOrgUnitAddressVisible() {
        return printOrgUnitAddressVisible;
    }

    public boolean isPrintOrgUnitDbaNameVisible() {
        return printOrgUnitDbaNameVisible;
    }

    public String getReceiptTopImageBase64() {
        return receiptTopImageBase64;
    }

    public String getReceiptBottomImageBase64() {
        return receiptBottomImageBase64;
    }

    public String getCloudSelectedPosPrinterType() {
        return cloudSelectedPosPrinterType;
    }

    public String getCloudSelectedPosPrinterAddress() {
        return cloudSelectedPosPrinterAddress;
    }

    public String getPosLcdScreenType() {
        return posLcdScreenType;
    }

    public String getPosRfidReaderType() {
        return posRfidReaderType;
    }

    public boolean isPosPaymentIntegrationEnabled() {
        return posPaymentIntegrationEnabled;
    }

    public String getCardPaymentDeviceType() {
        return cardPaymentDeviceType;
    }

    public String getCardPaymentDeviceAddress() {
        return cardPaymentDeviceAddress;
    }

    public String getCardPaymentDeviceName() {
        return cardPaymentDeviceName;
    }

    public String getCardPaymentDevicePackageName() {
        return cardPaymentDevicePackageName;
    }

    public String getCardPaymentDeviceSharedSecret() {
        return cardPaymentDeviceSharedSecret;
    }

    /** Seconds a card payment may still be voided, or one of Constants.CARD_PAYMENT_VOID_*. */
    public int getVoidTransactionValidityPeriod() {
        return voidTransactionValidityPeriod;
    }

    public String getVivaWalletIsvClientId() {
        return vivaWalletIsvClientId;
    }

    public String getVivaWalletIsvClientSecret() {
        return vivaWalletIsvClientSecret;
    }

    /** The cloud id token as last stored; it is renewed while the app runs, so read each time. */
    public String getIdToken() {
        // Null when there is no id_token row; a row holding an empty value is returned as it is.
        return mParamManager.getStringParam("id_token", null);
    }

    public boolean isKDSIntegrationEnabled() {
        return kdsIntegrationEnabled;
    }

    /**
     * Derived from the merchant id rather than stored, so it changes only when loadParameters
     * reloads the id.
     */
    public boolean isKeksPaymentEnabled() {
        return StringUtils.isNotEmpty(keksPayMerchantId);
    }

    public boolean isSettlePaymentEnabled() {
        return StringUtils.isNotEmpty(settleMerchantId);
    }

    public boolean isFimaPaymentEnabled() {
        return StringUtils.isNotEmpty(fimaMerchantId);
    }

    public boolean isPaycekPaymentEnabled() {
        return StringUtils.isNotEmpty(paycekMerchantId);
    }

    public boolean isAircashPaymentEnabled() {
        return StringUtils.isNotEmpty(aircashMerchantId);
    }

    public String getKeksPayMerchantId() {
        return keksPayMerchantId;
    }

    public String getSettleMerchantId() {
        return settleMerchantId;
    }

    public String getAircashMerchantId() {
        return aircashMerchantId;
    }

    public String getFimaMerchantId() {
        return fimaMerchantId;
    }

    public String getPaycekMerchantId() {
        return paycekMerchantId;
    }
}
