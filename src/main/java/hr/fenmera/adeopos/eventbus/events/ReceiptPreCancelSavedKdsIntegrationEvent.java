/*
 * Passes the saved cancel document to kitchen display integration subscribers through one final
 * Receipt field.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.Receipt;

/**
 * A cancel document was saved; kitchen displays are to cancel the order.
 */
public class ReceiptPreCancelSavedKdsIntegrationEvent {
    public final Receipt receipt;

    public ReceiptPreCancelSavedKdsIntegrationEvent(Receipt receipt) {
        this.receipt = receipt;
    }
}
