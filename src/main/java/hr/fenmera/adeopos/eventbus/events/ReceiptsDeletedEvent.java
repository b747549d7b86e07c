/*
 * Carries all the deleted receipts in one list, so subscribers handle a batch delete as a single
 * event.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.Receipt;
import java.util.List;

/**
 * Receipts were deleted.
 */
public class ReceiptsDeletedEvent {
    public final List<Receipt> deletedReceiptsList;

    public ReceiptsDeletedEvent(List<Receipt> deletedReceiptsList) {
        this.deletedReceiptsList = deletedReceiptsList;
    }
}
