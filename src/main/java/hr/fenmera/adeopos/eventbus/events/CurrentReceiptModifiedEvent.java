/*
 * fireCurrentReceiptModifiedEvent stores its isDifferentReceipt argument in the field spelled
 * isDifferenReceipt, so subscribers must read it under that spelling.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.Receipt;

/**
 * The current receipt changed; {@code isDifferenReceipt} tells that another receipt became the current one.
 */
public class CurrentReceiptModifiedEvent {
    public final Receipt receipt;
    public final boolean isDifferenReceipt;

    public CurrentReceiptModifiedEvent(Receipt receipt, boolean isDifferenReceipt) {
        this.receipt = receipt;
        this.isDifferenReceipt = isDifferenReceipt;
    }
}
