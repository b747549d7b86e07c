/*
 * Finds which spinner position should show a given payment type, matching types by integration id.
 */
package hr.fenmera.adeopos.helper;

import hr.fenmera.adeoposlib.dao.generated.PaymentType;

import java.util.List;

/**
 * Helpers for the payment type spinners.
 */
public class PaymentTypeHelper {

    /** Position of the payment type in the list (same integration id); 0 when it is not there. */
    public static int getIndexOfPaymentTypeInList(List<PaymentType> paymentTypes, PaymentType paymentType) {
        if (paymentType != null) {
            for (int i = 0; i < paymentTypes.size(); i++) {
                // The match ignores case. Every list entry must have a non-null integration id, or
                // this line throws.
                if (paymentTypes.get(i).getIntegrationId().equalsIgnoreCase(paymentType.getIntegrationId())) {
                    return i;
                }
            }
        }
        // A null or missing payment type selects the first entry.
        return 0;
    }
}
