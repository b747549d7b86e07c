/*
 * A request body serialized by Gson: field names become the JSON keys and enum constants are
 * written by name, so renaming any of them changes what the SDC receives. Scalar fields are set
 * one by one, while payments and items are appended to the lists returned by the getters.
 */
package hr.fenmera.fd.rs.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An invoice to fiscalize. Amounts are positive; a refund says so by its transaction type and names
 * the document it refunds (referent document number and SDC time).
 */
public class InvoiceRequest {

    /**
     * Constant names are the values sent, so their spelling and case must stay exactly as written.
     */
    public enum InvoiceType { Normal, Proforma, Copy, Training, Advance }

    public enum TransactionType { Sale, Refund }

    public enum PaymentType { Other, Cash, Card, Check, WireTransfer, Voucher, MobileMoney }

    /**
     * Fields left unset stay null, and Gson by default leaves null fields out of the JSON instead
     * of writing null.
     */
    private Date dateAndTimeOfIssue;
    private String cashier;
    private String buyerId;
    private String buyerCostCenterId;
    private InvoiceType invoiceType;
    private TransactionType transactionType;
    private String referentDocumentNumber;
    private Date referentDocumentDT;
    /**
     * Final and created empty, so these lists are never null and serialize as [] when nothing is
     * added; the key stays "payment", as the field is named.
     */
    private final List<Payment> payment = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();

    /**
     * Immutable and without getters; its values are only read by Gson when the request is
     * serialized.
     */
    public static class Payment {
        private final double amount;
        private final PaymentType paymentType;

        public Payment(double amount, PaymentType paymentType) {
            this.amount = amount;
            this.paymentType = paymentType;
        }
    }

    public static class Item {
        private final String gtin;
        private final String name;
        private final double quantity;
        private final double unitPrice;
        private final List<String> labels;
        private final double totalAmount;

        /**
         * labels is stored as passed, so later changes to that list show up in the request.
         */
        public Item(String gtin, String name, double quantity, double unitPrice, List<String> labels, double totalAmount) {
            this.gtin = gtin;
            this.name = name;
            this.quantity = quantity;
            this.unitPrice = unitPrice;
            this.labels = labels;
            this.totalAmount = totalAmount;
        }
    }

    public void setDateAndTimeOfIssue(Date dateAndTimeOfIssue) {
        this.dateAndTimeOfIssue = dateAndTimeOfIssue;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public void setBuyerCostCenterId(String buyerCostCenterId) {
        this.buyerCostCenterId = buyerCostCenterId;
    }

    public void setInvoiceType(InvoiceType invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public void setReferentDocumentNumber(String referentDocumentNumber) {
        this.referentDocumentNumber = referentDocumentNumber;
    }

    public void setReferentDocumentDT(Date referentDocumentDT) {
        this.referentDocumentDT = referentDocumentDT;
    }

    public List<Payment> getPayment() {
        return payment;
    }

    public List<Item> getItems() {
        return items;
    }
}
