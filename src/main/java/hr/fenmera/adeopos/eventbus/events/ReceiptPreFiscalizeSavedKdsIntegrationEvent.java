/*
 * Gives kitchen display integration subscribers the receipt as it was saved before fiscalization
 * runs, through one final field.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.Receipt;

/**
 * A receipt was saved before fiscalization; kitchen displays are to be updated.
 */
public class ReceiptPreFiscalizeSavedKdsIntegrationEvent {
    public final Receipt receipt;

    public ReceiptPreFiscalizeSavedKdsIntegrationEvent(Receipt receipt) {
        this.receipt = receipt;
    }
}
