/*
 * Holds the list reference passed by fireGetReceiptFromCloudFinishedEvent, not a copy; it is
 * posted non-sticky.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.Receipt;
import java.util.List;

/**
 * Receipts were fetched from the cloud and saved.
 */
public class GetReceiptFromCloudFinishedEvent {
    public final List<Receipt> receipts;

    public GetReceiptFromCloudFinishedEvent(List<Receipt> receipts) {
        this.receipts = receipts;
    }
}
