/*
 * Plain bean with two string properties, each with a getter and setter, in the shape needed to map
 * the receipt's additional data to and from JSON.
 */
package hr.fenmera.adeoposlib.model;

/**
 * The JSON kept in a receipt's ADDITIONAL_DATA: the document a receipt refers to (the invoice an
 * invoice payment pays, the fiscal document a Serbian refund or copy refers to).
 */
public class ReceiptAdditionalData {

    /**
     * Both fields start null and stay null unless set, so a receipt with no reference carries
     * neither.
     */
    private String referencedReceiptDocumentNumber;
    /**
     * The date and time are kept as a string, not a Date, so the format is whatever the writer
     * stored.
     */
    private String referencedReceiptDocumentDatetime;

    public String getReferencedReceiptDocumentNumber() {
        return referencedReceiptDocumentNumber;
    }

    public void setReferencedReceiptDocumentNumber(String referencedReceiptDocumentNumber) {
        this.referencedReceiptDocumentNumber = referencedReceiptDocumentNumber;
    }

    public String getReferencedReceiptDocumentDatetime() {
        return referencedReceiptDocumentDatetime;
    }

    public void setReferencedReceiptDocumentDatetime(String referencedReceiptDocumentDatetime) {
        this.referencedReceiptDocumentDatetime = referencedReceiptDocumentDatetime;
    }
}
