/*
 * Tells whether prices should still show both currencies after the kuna-to-euro switch.
 */
package hr.fenmera.adeopos.helper;

import hr.fenmera.adeoposlib.util.Constants;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;

/**
 * Helpers for resource prices around the Croatian switch from kuna to euro.
 */
public class ResourceHelper {

    /**
     * Amounts were shown in both currencies from the switch until KN_TO_EUR_CONVERSION_DATE_END;
     * true from that day on.
     */
    public static boolean isDualCurrencyDisplayingFinished() {
        // "Not before" means the end moment itself already counts as finished. The constant is
        // parsed with the CLOUD_DATE format on every call.
        return !DateTimeUtil.getCurrentDateTime().before(
                DateTimeUtil.parseDateTime(Constants.KN_TO_EUR_CONVERSION_DATE_END, DateTimeFormat.CLOUD_DATE));
    }
}
