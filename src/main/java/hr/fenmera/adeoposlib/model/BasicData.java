/*
 * Serves device-local settings and rules derived from them, on top of the inherited
 * database-backed parameters. Most getters read a key through PreferenceUtil. Numeric settings are
 * stored as strings and parsed back, with a default taken from app resources. Country checks
 * compare the inherited company country code case-insensitively, and several rules depend on them:
 * rounding decimals, math type, negative-invoice handling and period mode. Printer getters use the
 * cloud-configured printer and fall back to the device-selected one only when the cloud type is
 * null or empty. BasicData keeps no state of its own, so each getter asks its source again on
 * every call.
 */
package hr.fenmera.adeoposlib.model;

import android.content.Context;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.helper.MathType;
import hr.fenmera.adeopos.helper.OrientationHelper;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.IntegrationUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.exception.ParameterNotFoundException;
import hr.fenmera.adeoposlib.exception.ParameterTypeMismatchException;
import hr.fenmera.adeoposlib.manager.IParamManager;
import hr.fenmera.adeoposlib.model.preferences.CashDrawerUsageType;
import hr.fenmera.adeoposlib.model.preferences.LoginType;
import hr.fenmera.adeoposlib.model.preferences.ReceiptDeleteType;
import hr.fenmera.adeoposlib.model.preferences.ResourceGroupSortType;
import hr.fenmera.adeoposlib.model.preferences.ResourceSortType;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.identitydata.IdentityData;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.identitydata.XmlIdentityParser;
import hr.fenmera.adeoposlib.util.Constants;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Arrays;
import java.util.Date;

public final class BasicData extends DbBasicData {

    private static final String TAG = "BasicData";


    public BasicData(Context context, IParamManager paramManager) {
        super(context, paramManager);
    }


    /** Read (initialize) all preference parameters */
    @Override
    public void loadParameters() throws ParameterNotFoundException, ParameterTypeMismatchException {

        // Only delegates to the parent. The preference-backed getters below need no loading step,
        // because they read on demand.
        super.loadParameters();

    }

    public Boolean isHorizontalLayout() {
        // the layout in use: the setting, or the device's orientation while it is unset (callers unbox it)
        return OrientationHelper.isHorizontalLayout(mContext);
    }

    public boolean isUseCodeEntry() {
        return PreferenceUtil.getBooleanPreference(mContext, "use_code_entry", false);
    }

    public int getResourcesNumOfCols() {
        // The preference holds the column count as a string, so the resource default is passed
        // twice: as a string, for the preference default when the key is absent, and as an int,
        // for the parse fallback of valueOfIntWithDefault. The other numeric getters below follow
        // the same pattern.
        int defValue = mContext.getResources().getInteger(R.integer.resource_num_of_cols_default_value);
        return NumberUtil.valueOfIntWithDefault(
                PreferenceUtil.getStringPreference(mContext, "resources_num_of_cols", String.valueOf(defValue)),
                defValue);
    }

    public int getFiscalPeriodDefaultDeposit() {
        int defValue = mContext.getResources().getInteger(R.integer.fiscal_period_deposit_default_value);
        return NumberUtil.valueOfIntWithDefault(
                PreferenceUtil.getStringPreference(mContext, "fiscal_period_default_deposit", String.valueOf(defValue)),
                defValue);
    }

    public boolean isUseLcd() {
        // By default we are using LCD
        return PreferenceUtil.getBooleanPreference(mContext, "use_lcd", true);
    }

    public ResourceSortType getResourceSortType() {
        // The stored value is a string index. "0" is the default when the key is absent, and the
        // same 0 is the parse fallback; getSortType then maps the number to the enum.
        return ResourceSortType
                .getSortType(NumberUtil.valueOfIntWithDefault(PreferenceUtil.getStringPreference(mContext, "resource_sort_type", "0"), 0));
    }

    public ResourceGroupSortType getResourceGroupSortType() {
        return ResourceGroupSortType
                .getSortType(NumberUtil.valueOfIntWithDefault(PreferenceUtil.getStringPreference(mContext, "resource_group_sort_type", "0"), 0));
    }

    public ReceiptDeleteType getReceiptDeleteType() {
        // Unlike the other enum settings, the default code here is 60, used both as the stored
        // string and as the parse fallback.
        return ReceiptDeleteType
                .getReceiptDeleteType(NumberUtil.valueOfIntWithDefault(PreferenceUtil.getStringPreference(mContext, "receipt_delete_type", "60"), 60));
    }

    public CashDrawerUsageType getCashDrawerUsageType() {
        return CashDrawerUsageType
                .getCashDrawerUsageType(NumberUtil.valueOfIntWithDefault(PreferenceUtil.getStringPreference(mContext, "cash_drawer_usage_type", "0"), 0));
    }

    public LoginType getLoginType() {
        return LoginType.getLoginType(NumberUtil.valueOfIntWithDefault(PreferenceUtil.getStringPreference(mContext, "login_type", "0"), 0));
    }

    /**
     * Returns null when the device never stored a printer type. getPosPrinterType reads this only
     * when the cloud type is empty.
     */
    public String getDeviceSelectedPosPrinterType() {
        return PreferenceUtil.getStringPreference(mContext, "device_selected_printer_type", null);
    }

    public String getDeviceSelectedPrinterAddress() {
        return PreferenceUtil.getStringPreference(mContext, "device_selected_printer_address", null);
    }


    /**
     * Delay (in seconds) between when POS finishes printing the Receipt and Card slip
     */
    public int getPosCardSlipPrintDelay() {
        int defValue = mContext.getResources().getInteger(R.integer.card_slip_print_delay_defualt_in_seconds);
        return NumberUtil.valueOfIntWithDefault(
                PreferenceUtil.getStringPreference(mContext, "pos_card_slip_print_delay", String.valueOf(defValue)),
                defValue);
    }

    /**
     * Reports only whether the preference flag is set; it returns no ReceiptDeleteType itself.
     */
    public boolean getReceiptDeleteTypeReceivedFromCloud() {
        return PreferenceUtil.getBooleanPreference(mContext, "cloud_receipt_delete_type", false);
    }

    public int getTablesNumOfCols() {
        int defValue = mContext.getResources().getInteger(R.integer.tables_num_of_cols_default_value);
        return NumberUtil.valueOfIntWithDefault(
                PreferenceUtil.getStringPreference(mContext, "tables_num_of_cols", String.valueOf(defValue)),
                defValue);
    }

    public boolean isTablesFilterEnabled() {
        return PreferenceUtil.getBooleanPreference(mContext, "is_tables_filter_enabled", true);
    }

    public boolean isChangeCalculationEnabled() {
        return PreferenceUtil.getBooleanPreference(mContext, "is_change_calculation_enabled", false);
    }

    public boolean isPrintLastDepositEnabled() {
        return PreferenceUtil.getBooleanPreference(mContext, "is_print_last_deposit_enabled", false);
    }

    public String getDeviceSelectedPrinterName() {
        return PreferenceUtil.getStringPreference(mContext, "device_selected_printer_name", null);
    }

    /**
     * Returns a boxed Boolean read with a false default. isOrderLocationEnabledAndAllowed unboxes
     * it.
     */
    public Boolean getIsOrderLocationEnabled() {

        return PreferenceUtil.getBooleanPreference(mContext, "is_order_location_enabled", false);
    }

    public Boolean getIsPaymentTypeChangeEnabled() {

        return PreferenceUtil.getBooleanPreference(mContext, "is_payment_type_change_enabled", false);
    }

    public Boolean isShowAllResourceGroupFirstOn() {
        return PreferenceUtil.getBooleanPreference(mContext, "is_show_all_resource_group_first", true);
    }

    public Boolean isReceiptItemsGroupingEnabled() {
        return PreferenceUtil.getBooleanPreference(mContext, "is_receipt_items_grouping_enabled", true);
    }

    public boolean isWeightBarcodeEnabled() {
        return PreferenceUtil.getBooleanPreference(mContext, "is_weight_barcode_enabled", false);
    }

    public boolean preferESDC() {
        return PreferenceUtil.getBooleanPreference(mContext, "prefer_esdc", false);
    }


    /**
     * This method returns how much time POS will wait for fiscalization to finish
     */
    public int getFiscalizationTimeoutInSeconds() {
        int defaultPeriod = mContext.getResources().getInteger(R.integer.fiscalize_timeout_in_seconds);
        return NumberUtil.valueOfIntWithDefault(PreferenceUtil.getStringPreference(mContext,
                "fiscalization_timeout_in_seconds", String.valueOf(defaultPeriod)),
                defaultPeriod);
    }


    public boolean shouldPrintMerchantSlip() {
        return PreferenceUtil.getBooleanPreference(mContext, "print_merchant_slip", true);
    }

    public int getPosVersion() {
        return AndroidUtil.getPosVersion();
    }

    public boolean isCompanyInSlovenia() {
        // Each country check calls equalsIgnoreCase on the constant, so a null country code gives
        // false, and "si" matches as well as "SI".
        return "SI".equalsIgnoreCase(getCompanyCountryCode());
    }

    public boolean isCompanyInCroatia() {
        return "HR".equalsIgnoreCase(getCompanyCountryCode());
    }

    public boolean isCompanyInCzech() {
        return "CZ".equalsIgnoreCase(getCompanyCountryCode());
    }

    public boolean isCompanyInAlbania() {
        return "AL".equalsIgnoreCase(getCompanyCountryCode());
    }

    public boolean isCompanyInMontenegro() {
        return "ME".equalsIgnoreCase(getCompanyCountryCode());
    }

    public boolean isCompanyInSerbia() {
        return "RS".equalsIgnoreCase(getCompanyCountryCode());
    }

    public boolean isCompanyInALOrME() {
        return isCompanyInAlbania() || isCompanyInMontenegro();
    }

    public boolean isCompanyInSlovakia() {
        return "SK".equalsIgnoreCase(getCompanyCountryCode());
    }


    public boolean isPosPaymentIntegrationForDeviceEnabled() {
        // Requires both the integration flag and a non-empty card payment device type. With the
        // flag on but no device type, the result is false.
        return isPosPaymentIntegrationEnabled() && StringUtils.isNotEmpty(getCardPaymentDeviceType());
    }

    /**
     * Returns how many characters a single line can hold for printer paper width.
     * By default 57 mm printer paper size is used; 80 mm printers get a wider line.
     */
    public int getPrinterNumOfColumns() {
        // Looks only at the cloud printer type, not at the device fallback used by
        // getPosPrinterType. When the cloud type is empty, the 57 mm width is returned whatever
        // the device selected.
        if (Arrays.asList(Constants.PRINTER_80_MM).contains(getCloudSelectedPosPrinterType())) {
            return mContext.getResources().getInteger(R.integer.printer_paper_size_80);
        } else {
            return mContext.getResources().getInteger(R.integer.printer_paper_size_57);
        }

    }

    public boolean getIsPosPrinterBluetooth() {
        // Uses a substring match, so any cloud type containing "RongtaBT", such as
        // "RongtaBTDiacritic", counts as Bluetooth.
        return StringUtils.isNotEmpty(getCloudSelectedPosPrinterType()) && getCloudSelectedPosPrinterType().contains("RongtaBT");
    }

    public String getPosPrinterType() {
        // The cloud setting wins when its type is non-empty: cloud "X" with device "Y" gives "X".
        // With a cloud type of null or "", the device value is returned, and it may be null.
        if (!isPrinterNotSetOnCloud()) {
            return getCloudSelectedPosPrinterType();
        }
        return getDeviceSelectedPosPrinterType();
    }

    public String getPosPrinterAddress() {
        // The choice follows the cloud printer type, not the address. A set cloud type returns the
        // cloud address even if that address is empty.
        if (!isPrinterNotSetOnCloud()) {
            return getCloudSelectedPosPrinterAddress();
        }
        return getDeviceSelectedPrinterAddress();
    }

    public boolean isAdvancedPosPeriodEnabled() {
        // Albania and Montenegro always get the advanced period, whatever the flag. Elsewhere the
        // result is the inverse of the simplified flag: for a Croatian company with simplified
        // periods on, it is false.
        return !isSimplifiedFiscalPeriodEnabled() || isCompanyInAlbania() || isCompanyInMontenegro();
    }

    public boolean isNegativeInvoiceSpecificProcedureOn() {
        return isCompanyInAlbania() || isCompanyInMontenegro() || isCompanyInSerbia();
    }

    public int getNumOfDecimalsInMathRound() {
        // Albania and Montenegro round to 4 decimals. Every other country, including a null code,
        // rounds to 2.
        return isCompanyInAlbania() || isCompanyInMontenegro() ? 4 : 2;
    }

    public boolean isOrderLocationEnabledAndAllowed() {
        // The && short-circuits, so the enabled preference is read and unboxed only when order
        // location is allowed.
        return isOrderLocationAllowed() && getIsOrderLocationEnabled();
    }

    public boolean isPrinterNotSetOnCloud() {
        return StringUtils.isNullOrEmpty(getCloudSelectedPosPrinterType());
    }

    public MathType getMathType() {
        // Only one of these country checks can be true for a given code, so the order of the
        // branches does not change the result. Any code other than ME, RS or SK, including null,
        // gets REGULAR.
        if (isCompanyInMontenegro()) {
            return MathType.MONTENEGRO;
        } else if (isCompanyInSerbia()) {
            return MathType.TAX_AUTHORITY_SIDE;
        } else if (isCompanyInSlovakia()) {
            return MathType.SLOVAKIA;
        } else {
            return MathType.REGULAR;
        }
    }

    public boolean isAnyMobilePaymentEnabled() {
        // True as soon as one provider flag is on; evaluation stops at the first true check.
        return isKeksPaymentEnabled() ||
                isSettlePaymentEnabled() ||
                isFimaPaymentEnabled() ||
                isPaycekPaymentEnabled() ||
                isAircashPaymentEnabled();

    }

    public String getDateResolvedHRCurrency(Date date) {
        if (isCompanyInCroatia()) {
            // Dates strictly before the transition give HRK, and a date equal to the transition
            // date gives EUR. Companies outside Croatia get the configured company currency
            // whatever the date.
            if (date.before(getCurrencyTransitionDate())) {
                return "HRK";
            } else {
                return "EUR";
            }
        } else {
            return getCompanyCurrency();
        }
    }

    public boolean isHrAndAfterCurrencyTransitionDate() {
        // Uses after(), so at exactly the transition instant this returns false, while
        // getDateResolvedHRCurrency already gives EUR for that instant.
        return isCompanyInCroatia() && DateTimeUtil.getCurrentDateTime().after(getCurrencyTransitionDate());
    }

    public boolean isMinPosVersionOK() {
        // The minimum version is stored as a string and parsed. A minimum of "120" passes on POS
        // version 125, but "130" does not.
        return Integer.parseInt(getMinAppVersionSupported()) <= AndroidUtil.getPosVersion();
    }

    public boolean isUsingBluetooth(AdeoPOSApplication application){
        // Bluetooth is inferred from the Braberix integration, or from one of three printer type
        // names matched exactly but case-insensitively. The names are compared with the resolved
        // printer type, cloud first.
        return IntegrationUtil.isBraberixIntegrationOn(application) || "RongtaBT".equalsIgnoreCase(getPosPrinterType())
                || "RongtaBTDiacritic".equalsIgnoreCase(getPosPrinterType()) || "GenericBTInstant".equalsIgnoreCase(getPosPrinterType());
    }

    public IdentityData getSkIdentityDataObject() {
        // Null or empty stored data gives null without decoding. Otherwise the Base64 string is
        // decoded and parsed as XML identity data.
        if (StringUtils.isNullOrEmpty(getSkIdentityData())) return null;
        return XmlIdentityParser.parseFromString((StringUtils.decodeBase64(getSkIdentityData())));
    }

    public boolean isSKSNonMovableCashRegister(){
        // A missing link anywhere in the chain (no identity data, no organization unit, no cash
        // register type) gives false. Each getSkIdentityDataObject call decodes and parses the
        // stored data again.
        if(getSkIdentityDataObject() == null ||
                getSkIdentityDataObject().getOrganizationUnit() == null ||
                getSkIdentityDataObject().getOrganizationUnit().getCashRegisterType() == null){
            return false;
        }
        // Only the exact, case-sensitive value "STANDARD" qualifies.
        return "STANDARD".equals(getSkIdentityDataObject().getOrganizationUnit().getCashRegisterType());
    }
}
