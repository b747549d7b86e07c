/*
 * Finds the most recent card payment on a receipt. The supplied payment type manager decides which
 * payments count as card payments, and the caller chooses whether payments marked deleted are
 * considered. When no payment qualifies, the method throws rather than returning null.
 */
package hr.fenmera.adeopos.integration.payment.card;

import com.google.gson.Gson;

import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;

import java.util.Date;

public class CardsUtil {

    /**
     * Returns the newest card payment of the receipt.
     *
     * @param includeDeleted - if true, then will check payments marked as deleted
     */
    public static Payment getCardPayment(Receipt receipt, IPaymentTypeManager paymentIntegrationManager, boolean includeDeleted) {
        // Gson is used only to serialise the payment list into the error text when no card payment
        // is found.
        Gson gson = new Gson();
        Payment cardPayment = null;
        Date newestCardPaymentDate = null;
        for (Payment payment : receipt.getPaymentList()) {
            if (!paymentIntegrationManager.isCardPayment(payment.getPaymentIntegrationId())) {
                continue;
            }

            if (!includeDeleted && payment.getIsDeleted()) {
                continue;
            }

            Date paymentDate = payment.getDateTime();
            // The first qualifying payment is always taken. A later one replaces it only if its
            // date is strictly after the current newest, so on equal times the earlier entry in
            // the list wins. Because Date.after throws on null, payment dates are expected to be
            // non-null.
            if (cardPayment == null || paymentDate.after(newestCardPaymentDate)) {
                cardPayment = payment;
                newestCardPaymentDate = paymentDate;
            }
        }

        if (cardPayment == null) {
            // AssertionError is an Error, not an Exception, so catch (Exception) blocks do not
            // intercept it.
            throw new AssertionError("Card payment not found for paymentList=" + gson.toJson(receipt.getPaymentList()));
        }

        return cardPayment;
    }
}
