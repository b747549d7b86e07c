/*
 * Passes the changed Receipt to subscribers; the constructor stores the reference it is given, not
 * a copy.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.Receipt;

/**
 * A receipt other than the current one changed.
 */
public class NonCurrentReceiptChangedEvent {
    public final Receipt receipt;

    public NonCurrentReceiptChangedEvent(Receipt receipt) {
        this.receipt = receipt;
    }
}
