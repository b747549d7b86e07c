/*
 * Carries one receipt between the app and the cloud service as a Gson-mapped bean. It holds header
 * amounts and taxes, dates and times as separate strings, and ids linking it to a user, partner,
 * payment type and document type. It also holds nested lists of items, tax summaries and
 * CloudPayment entries. Every number and flag is boxed, so a value never set stays null rather
 * than 0 or false. Other receipts are referenced only by id strings, not by CloudReceipt objects.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

import java.util.List;

public class CloudReceipt {

    /**
     * String id for this receipt; no format is enforced.
     */
    private String IntegrationId;
    /**
     * ReceiptNumber and ReceiptFiscalNumber are separate strings, and nothing here derives one
     * from the other.
     */
    private String ReceiptNumber;
    /**
     * Boxed, so null when absent; unboxing it to int then throws NullPointerException.
     */
    private Integer ReceiptOrder;
    private String ReceiptFiscalNumber;
    /**
     * The amount, discount and tax fields are independent values. This class never computes
     * NetAmountWithDiscount or Total from the others, so any consistency between them comes from
     * whoever sets them.
     */
    private Double NetAmount;
    private Double Discount;
    private Double AdditionalDiscount;
    private Double NetAmountWithDiscount;
    /**
     * Date and Time are kept as two unparsed strings, the same split used for the fiscalization
     * and paper invoice timestamps.
     */
    private String Date;
    private String Time;
    /**
     * Jir, Zk and SigCodeFull are opaque strings, stored and returned unchanged.
     */
    private String Jir;
    private String Zk;
    private String SigCodeFull;
    /**
     * A plain string rather than an enum, so any state value the service sends is accepted.
     */
    private String State;
    private String PosUserIntegrationId;
    private String PaymentTypeIntegrationId;
    private Double VatTax;
    private Double ConsumptionTax;
    private Double ReverseCharge;
    private Double OtherTax;
    private Double Total;
    /**
     * Points to another receipt by its id string only, and nothing here checks that such a receipt
     * exists. The corrected-by and referenced-by fields work the same way.
     */
    private String CanceledByReceiptIntegrationId;
    /**
     * Null, not an empty list, when no items were set; the same holds for the tax summary and
     * payment lists.
     */
    private List<CloudReceiptItem> ReceiptItemList;
    private String PartnerIntegrationId;
    /**
     * Boxed like ReceiptOrder, so check for null before using it as an int.
     */
    private Integer CopyNumber;
    private String FiscalizationDate;
    private String FiscalizationTime;
    private String PaperInvoiceNumber;
    /**
     * Stored as received; nothing here fills it with the running app's version.
     */
    private String SwVersion;
    private String CorrectedByReceiptIntegrationId;
    /**
     * RsData and AdditionalData are free-form strings kept without parsing.
     */
    private String RsData;
    private List<CloudTaxSummary> TaxSummaryList;
    private String DocumentTypeIntegrationId;
    private String AdditionalData;
    private String PrintRemark;
    private String PartnerNote;
    private List<CloudPayment> ReceiptPaymentList;
    /**
     * Not checked as an address here.
     */
    private String BuyersEmailAddress;
    private String PaperInvoiceDate;
    private String PaperInvoiceTime;
    private String ReferencedByReceiptIntegrationId;
    /**
     * Has three states: TRUE, FALSE, or null when absent. Boolean.TRUE.equals is a test that does
     * not throw on null.
     */
    private Boolean SyncPaymentsRequired;
    private String PaidDate;
    private String PaidTime;

    public String getPrintRemark() {
        return PrintRemark;
    }

    /**
     * Setters only assign; none of them checks or converts its argument.
     */
    public void setPrintRemark(String printRemark) {
        this.PrintRemark = printRemark;
    }

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    /**
     * Returned boxed, so compare with equals; == on two Integer objects compares references
     * outside the small cached range.
     */
    public Integer getReceiptOrder() {
        return ReceiptOrder;
    }

    public void setReceiptOrder(Integer receiptOrder) {
        ReceiptOrder = receiptOrder;
    }


    public String getReceiptNumber() {
        return ReceiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        ReceiptNumber = receiptNumber;
    }

    public String getReceiptFiscalNumber() {
        return ReceiptFiscalNumber;
    }

    public void setReceiptFiscalNumber(String receiptFiscalNumber) {
        ReceiptFiscalNumber = receiptFiscalNumber;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getJir() {
        return Jir;
    }

    public void setJir(String jir) {
        Jir = jir;
    }

    public String getZk() {
        return Zk;
    }

    public void setZk(String zk) {
        Zk = zk;
    }

    public String getSigCodeFull() {
        return SigCodeFull;
    }

    public void setSigCodeFull(String sigCodeFull) {
        SigCodeFull = sigCodeFull;
    }

    /**
     * Money values are Double, so sums of them carry binary rounding error; for example, 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    public Double getNetAmount() {
        return NetAmount;
    }

    public void setNetAmount(Double netAmount) {
        NetAmount = netAmount;
    }

    public Double getDiscount() {
        return Discount;
    }

    public void setDiscount(Double discount) {
        Discount = discount;
    }

    public Double getAdditionalDiscount() {
        return AdditionalDiscount;
    }

    public void setAdditionalDiscount(Double additionalDiscount) {
        AdditionalDiscount = additionalDiscount;
    }

    public Double getNetAmountWithDiscount() {
        return NetAmountWithDiscount;
    }

    public void setNetAmountWithDiscount(Double netAmountWithDiscount) {
        NetAmountWithDiscount = netAmountWithDiscount;
    }

    public Double getVatTax() {
        return VatTax;
    }

    public void setVatTax(Double vatTax) {
        this.VatTax = vatTax;
    }

    public Double getConsumptionTax() {
        return ConsumptionTax;
    }

    public void setConsumptionTax(Double consumptionTax) {
        this.ConsumptionTax = consumptionTax;
    }

    public Double getReverseCharge() {
        return ReverseCharge;
    }

    public void setReverseCharge(Double reverseCharge) {
        this.ReverseCharge = reverseCharge;
    }

    public Double getOtherTax() {
        return OtherTax;
    }

    public void setOtherTax(Double otherTax) {
        this.OtherTax = otherTax;
    }

    /**
     * Null when absent, so adding it to other amounts without a null check throws
     * NullPointerException on unboxing.
     */
    public Double getTotal() {
        return Total;
    }

    public void setTotal(Double total) {
        Total = total;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getPosUserIntegrationId() {
        return PosUserIntegrationId;
    }

    public void setPosUserIntegrationId(String posUserIntegrationId) {
        PosUserIntegrationId = posUserIntegrationId;
    }

    public String getPaymentTypeIntegrationId() {
        return PaymentTypeIntegrationId;
    }

    public void setPaymentTypeIntegrationId(String paymentTypeIntegrationId) {
        PaymentTypeIntegrationId = paymentTypeIntegrationId;
    }

    public String getCanceledByReceiptIntegrationId() {
        return CanceledByReceiptIntegrationId;
    }

    public void setCanceledByReceiptIntegrationId(String canceledByReceiptIntegrationId) {
        CanceledByReceiptIntegrationId = canceledByReceiptIntegrationId;
    }

    /**
     * Returns the held list itself, not a copy, so changes the caller makes show up in this
     * receipt.
     */
    public List<CloudReceiptItem> getReceiptItemList() {
        return ReceiptItemList;
    }

    /**
     * Stores the caller's list reference, so later changes to that list are seen here.
     */
    public void setReceiptItemList(List<CloudReceiptItem> receiptItemList) {
        ReceiptItemList = receiptItemList;
    }

    public String getPartnerIntegrationId() {
        return PartnerIntegrationId;
    }

    public void setPartnerIntegrationId(String partnerIntegrationId) {
        PartnerIntegrationId = partnerIntegrationId;
    }

    public Integer getCopyNumber() {
        return CopyNumber;
    }

    public void setCopyNumber(Integer copyNumber) {
        CopyNumber = copyNumber;
    }

    public String getFiscalizationDate() {
        return FiscalizationDate;
    }

    public void setFiscalizationDate(String fiscalizationDate) {
        FiscalizationDate = fiscalizationDate;
    }

    public String getFiscalizationTime() {
        return FiscalizationTime;
    }

    public void setFiscalizationTime(String fiscalizationTime) {
        FiscalizationTime = fiscalizationTime;
    }

    public String getPaperInvoiceNumber() {
        return PaperInvoiceNumber;
    }

    public void setPaperInvoiceNumber(String paperInvoiceNumber) {
        PaperInvoiceNumber = paperInvoiceNumber;
    }

    public String getSwVersion() {
        return SwVersion;
    }

    public void setSwVersion(String swVersion) {
        SwVersion = swVersion;
    }

    public String getCorrectedByReceiptIntegrationId() {
        return CorrectedByReceiptIntegrationId;
    }

    public void setCorrectedByReceiptIntegrationId(String correctedByReceiptIntegrationId) {
        CorrectedByReceiptIntegrationId = correctedByReceiptIntegrationId;
    }

    public String getRsData() {
        return RsData;
    }

    public void setRsData(String rsData) {
        this.RsData = rsData;
    }

    public List<CloudTaxSummary> getTaxSummaryList() {
        return TaxSummaryList;
    }

    public void setTaxSummaryList(List<CloudTaxSummary> taxSummaryList) {
        this.TaxSummaryList = taxSummaryList;
    }

    public String getDocumentTypeIntegrationId() {
        return DocumentTypeIntegrationId;
    }

    public void setDocumentTypeIntegrationId(String documentTypeIntegrationId) {
        DocumentTypeIntegrationId = documentTypeIntegrationId;
    }

    public String getAdditionalData() {
        return AdditionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.AdditionalData = additionalData;
    }

    public String getPartnerNote() {
        return PartnerNote;
    }

    public void setPartnerNote(String partnerNote) {
        this.PartnerNote = partnerNote;
    }

    /**
     * Same as the item list: the stored list is returned as is.
     */
    public List<CloudPayment> getReceiptPaymentList() {
        return ReceiptPaymentList;
    }

    /**
     * Keeps the given list, so a payment added later to the caller's list becomes part of this
     * receipt.
     */
    public void setReceiptPaymentList(List<CloudPayment> receiptPaymentList) {
        this.ReceiptPaymentList = receiptPaymentList;
    }

    public String getBuyersEmailAddress() {
        return BuyersEmailAddress;
    }

    public void setBuyersEmailAddress(String buyersEmailAddress) {
        BuyersEmailAddress = buyersEmailAddress;
    }

    public String getPaperInvoiceDate() {
        return PaperInvoiceDate;
    }

    public void setPaperInvoiceDate(String paperInvoiceDate) {
        PaperInvoiceDate = paperInvoiceDate;
    }

    public String getPaperInvoiceTime() {
        return PaperInvoiceTime;
    }

    public void setPaperInvoiceTime(String paperInvoiceTime) {
        PaperInvoiceTime = paperInvoiceTime;
    }

    public String getReferencedByReceiptIntegrationId() {
        return ReferencedByReceiptIntegrationId;
    }

    public void setReferencedByReceiptIntegrationId(String referencedByReceiptIntegrationId) {
        ReferencedByReceiptIntegrationId = referencedByReceiptIntegrationId;
    }

    /**
     * May return null, and assigning that to a boolean throws NullPointerException.
     */
    public Boolean getSyncPaymentsRequired() {
        return SyncPaymentsRequired;
    }

    public void setSyncPaymentsRequired(Boolean syncPaymentsRequired) {
        SyncPaymentsRequired = syncPaymentsRequired;
    }
}
