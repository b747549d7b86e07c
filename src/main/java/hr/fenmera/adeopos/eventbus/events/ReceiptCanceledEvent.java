/*
 * Carries the canceled Receipt to subscribers; the field holds the same object the poster passed
 * in.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.Receipt;

/**
 * A receipt was canceled (posted plain, or sticky when the list may not be registered).
 */
public class ReceiptCanceledEvent {
    public final Receipt canceledReceipt;

    public ReceiptCanceledEvent(Receipt canceledReceipt) {
        this.canceledReceipt = canceledReceipt;
    }
}
