/*
 * A single-field message: the item is passed by reference, so the receiver adds the same instance
 * the sender built.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;

/**
 * A receipt item was entered and is to be added to the current receipt.
 */
public class ReceiptItemCreatedEvent {
    public final ReceiptItem receiptItem;

    public ReceiptItemCreatedEvent(ReceiptItem receiptItem) {
        this.receiptItem = receiptItem;
    }
}
