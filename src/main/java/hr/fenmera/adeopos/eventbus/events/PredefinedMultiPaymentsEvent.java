/*
 * Hands a list of Payment entities to the subscriber that performs the fiscalization; the
 * constructor stores the list reference unchanged.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.Payment;
import java.util.List;

/**
 * Payments given in advance for a multi-payment fiscalization (posted sticky).
 */
public class PredefinedMultiPaymentsEvent {
    public final List<Payment> paymentList;

    public PredefinedMultiPaymentsEvent(List<Payment> paymentList) {
        this.paymentList = paymentList;
    }
}
