/*
 * Posted non-sticky with the receipt and an optional removed item. A subscriber checks
 * removedReceiptItem for null to tell a removal apart from other item changes.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;

/**
 * The items of a receipt changed; {@code removedReceiptItem} is the item that was removed, or null.
 */
public class ChangeOnReceiptsItemsEvent {
    public final Receipt receipt;
    public final ReceiptItem removedReceiptItem;

    public ChangeOnReceiptsItemsEvent(Receipt receipt, ReceiptItem removedReceiptItem) {
        this.receipt = receipt;
        this.removedReceiptItem = removedReceiptItem;
    }
}
