/*
 * Carries the result of one Serbian fiscalization back to the caller. It has plain mutable fields
 * filled through setters; the success flag comes from FiscalizationResponseRs.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.rs;

import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.model.ReceiptAdditionalData;
import hr.fenmera.fd.rs.model.InvoiceResult;

/**
 * Outcome of fiscalizing one Serbian document: the (pre-saved) receipt it was sent for and, on
 * success, the SDC's invoice result and the reference to the document it refers to.
 */
public class FiscalizationCreateInvoiceResponseRs extends FiscalizationResponseRs {

    /**
     * The same object the request was made for. The setter stores the reference as given, without
     * copying.
     */
    private Receipt receipt;
    /**
     * Filled from the SDC's answer.
     */
    private InvoiceResult invoiceResult;
    /**
     * Left null when no referenced document is set, as for a first sale.
     */
    private ReceiptAdditionalData receiptAdditionalData;

    public Receipt getReceipt() {
        return receipt;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    public InvoiceResult getInvoiceResult() {
        return invoiceResult;
    }

    public void setInvoiceResult(InvoiceResult invoiceResult) {
        this.invoiceResult = invoiceResult;
    }

    public ReceiptAdditionalData getReceiptAdditionalData() {
        return receiptAdditionalData;
    }

    public void setReceiptAdditionalData(ReceiptAdditionalData receiptAdditionalData) {
        this.receiptAdditionalData = receiptAdditionalData;
    }
}
