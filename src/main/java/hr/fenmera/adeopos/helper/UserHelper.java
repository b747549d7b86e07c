/*
 * Answers permission questions for a POS user and builds a display name. Each has...Privilege
 * method works as a deny-list: it returns true unless the value from getDisabledAuthOperations
 * contains that method's operation key, and a null value permits everything. The checks read user
 * without a null test, so callers must pass a non-null user. getUserFullName is the only method
 * here that accepts a null user.
 */
package hr.fenmera.adeopos.helper;

import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.util.StringUtils;

/**
 * User helper
 */
public class UserHelper {

    /**
     * Operation keys are matched with contains against the user's disabled operations, so a key's
     * exact spelling decides whether the operation is blocked. DELETE_ORDER and CANCEL_RECEIPT are
     * public so other code can refer to them; the other keys are used only inside this class.
     */
    public static final String DELETE_ORDER = "AdeoPOS.DeleteOrder";
    private static final String CHANGE_RESOURCE_PRICE = "AdeoPOS.UpdateResource";
    private static final String CREATE_RESOURCE = "AdeoPOS.CreateResource";
    public static final String CANCEL_RECEIPT = "AdeoPOS.CancelReceipt";
    private static final String VIEW_SETTINGS = "AdeoPOS.ViewSettings";
    private static final String VIEW_RECEIPTS_SUM_TOTAL = "AdeoPOS.ViewReceiptsSumTotal";
    private static final String VIEW_SCREEN_REPORTING = "AdeoPOS.ViewScreenReporting";
    private static final String VIEW_SCREEN_ANALYTICS = "AdeoPOS.ViewScreenAnalytics";
    private static final String VIEW_SCREEN_TABLES = "AdeoPOS.ViewScreenTables";
    private static final String FISCAL_PERIOD_PRINT_FINANCIAL_RECAPITULATION = "AdeoPOS.FiscalPeriodPrintFinancialRecapitulation";
    private static final String FISCAL_PERIOD_PRINT_GOODS_RECAPITULATION = "AdeoPOS.FiscalPeriodPrintGoodsRecapitulation";
    private static final String FISCAL_PERIOD_CHANGE_DEPOSIT = "AdeoPOS.FiscalPeriodChangeDeposit";
    private static final String FISCAL_PERIOD_REOPEN = "AdeoPOS.FiscalPeriodReopen";
    private static final String PRINT_RECEIPT_COPY = "AdeoPOS.PrintReceiptCopy";


    /**
     * Returns true when there are no disabled operations (null) or when they lack the DELETE_ORDER
     * key. For example, if the disabled operations contain "AdeoPOS.DeleteOrder", the result is
     * false; if they hold only other keys, the result is true.
     */
    public static boolean hasDeleteOrderPrivilege(PosUser user) {
        // getDisabledAuthOperations is called twice: once for the null test and once for the
        // lookup. The same pattern repeats in every check below.
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(DELETE_ORDER);
    }

    public static boolean hasCancelReceiptPrivilege(PosUser user) {
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(CANCEL_RECEIPT);
    }

    public static boolean hasViewSettingsPrivilege(PosUser user) {
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(VIEW_SETTINGS);
    }

    public static boolean hasViewReceiptsSumTotalPrivilege(PosUser user) {
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(VIEW_RECEIPTS_SUM_TOTAL);
    }

    public static boolean hasViewScreenReportingPrivilege(PosUser user) {
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(VIEW_SCREEN_REPORTING);
    }

    public static boolean hasViewScreenAnalyticsPrivilege(PosUser user) {
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(VIEW_SCREEN_ANALYTICS);
    }

    public static boolean hasViewScreenTablesPrivilege(PosUser user) {
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(VIEW_SCREEN_TABLES);
    }

    /**
     * The two fiscal period recapitulation checks use separate keys, so financial and goods
     * printing can be blocked independently of each other.
     */
    public static boolean hasFiscalPeriodPrintFinancialRecapitulationPrivilege(PosUser user) {
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(FISCAL_PERIOD_PRINT_FINANCIAL_RECAPITULATION);
    }

    public static boolean hasFiscalPeriodPrintGoodsRecapitulationPrivilege(PosUser user) {
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(FISCAL_PERIOD_PRINT_GOODS_RECAPITULATION);
    }

    public static boolean hasFiscalPeriodChangeDepositPrivilege(PosUser user) {
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(FISCAL_PERIOD_CHANGE_DEPOSIT);
    }

    public static boolean hasFiscalPeriodReopenPrivilege(PosUser user) {
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(FISCAL_PERIOD_REOPEN);
    }

    public static boolean hasPrintReceiptCopyPrivilege(PosUser user) {
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(PRINT_RECEIPT_COPY);
    }

    /**
     * The method is named for price changes, but the key it checks is "AdeoPOS.UpdateResource", so
     * blocking that key is what denies this privilege.
     */
    public static boolean hasChangeResourcePricePrivilege(PosUser user) {
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(CHANGE_RESOURCE_PRICE);
    }

    public static boolean hasCreateResourcePrivilege(PosUser user) {
        return user.getDisabledAuthOperations() == null
                || !user.getDisabledAuthOperations().contains(CREATE_RESOURCE);
    }


    /**
     * Returns "" for a null user. Otherwise it joins the first and last name, each passed through
     * StringUtils.getValue, with a single space. For example, first name "A" and last name "B"
     * give "A B".
     */
    public static String getUserFullName(PosUser user ) {
        if( user!=null ) {
            return String.format("%s %s", StringUtils.getValue(user.getFirstName()), StringUtils.getValue(user.getLastName()));
        }
        return "";
    }
}
