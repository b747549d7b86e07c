/*
 * Carries one batch of receipts to the cloud, with the POS integration id and version. The sync
 * client builds it through the three-argument constructor, with at most RECEIPT_BATCH_SIZE
 * receipts per instance. The no-argument constructor leaves every field null for the setters to
 * fill.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

import java.util.List;

/**
 * Receipts changed on the POS since they were last sent.
 */
public class SaveReceiptsRequest {

    private String PosIntegrationId;
    private String PosVersion;
    /**
     * Stored by reference, so later changes to the caller's list show up here.
     */
    private List<CloudReceipt> ReceiptList;

    public SaveReceiptsRequest() {
    }

    public SaveReceiptsRequest(String posIntegrationId, String posVersion, List<CloudReceipt> receiptList) {
        this.PosIntegrationId = posIntegrationId;
        this.PosVersion = posVersion;
        this.ReceiptList = receiptList;
    }

    public String getPosIntegrationId() {
        return PosIntegrationId;
    }

    public void setPosIntegrationId(String posIntegrationId) {
        PosIntegrationId = posIntegrationId;
    }

    public String getPosVersion() {
        return PosVersion;
    }

    public void setPosVersion(String posVersion) {
        PosVersion = posVersion;
    }

    public List<CloudReceipt> getReceiptList() {
        return ReceiptList;
    }

    public void setReceiptList(List<CloudReceipt> receiptList) {
        ReceiptList = receiptList;
    }
}
