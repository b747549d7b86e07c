/*
 * Two static checks on FiscalPeriod objects that read their flags, plus the current date in the
 * first case, and change nothing.
 */
package hr.fenmera.adeoposlib.util;

import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;
import hr.fenmera.adeoposlib.model.BasicData;

/**
 * Rules for opening shifts and for their cash transactions.
 */
public class FiscalPeriodValidationUtil {

    /**
     * Whether a new shift may follow this last one without first closing its period (day): the
     * period is closed, or it is today's, so the new shift simply continues it.
     */
    public static boolean isLastPeriodClosed(FiscalPeriod lastFiscalPeriod) {
        // forPeriod is compared as text with today's SYSTEM_DATE string (yyyyMMdd, e.g. 20240301),
        // so it must be stored in that same pattern.
        return lastFiscalPeriod.getIsPeriodClosed()
                || DateTimeUtil.getCurrentDate(DateTimeFormat.SYSTEM_DATE).equals(lastFiscalPeriod.getForPeriod());
    }

    /**
     * Cash transactions (deposit, credit, ...) are kept only with the advanced shift handling,
     * and only while the shift is open.
     */
    public static boolean areFiscalPeriodTransactionsEnabled(FiscalPeriod fiscalPeriod, BasicData basicData) {
        return !fiscalPeriod.getIsClosed() && basicData.isAdvancedPosPeriodEnabled();
    }
}
