/*
 * Keeps the list reference that was passed in, not a copy, so whoever pops the sticky event sees
 * later changes to that list.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.Receipt;
import java.util.List;

/**
 * The automatic fiscalization job finished; {@code receiptList} holds the receipts it handled (posted sticky).
 */
public class AutoFiscalizationJobFinishedEvent {
    public final List<Receipt> receiptList;

    public AutoFiscalizationJobFinishedEvent(List<Receipt> receiptList) {
        this.receiptList = receiptList;
    }
}
