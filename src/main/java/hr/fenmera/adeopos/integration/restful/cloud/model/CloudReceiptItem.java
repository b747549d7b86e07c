/*
 * Holds one receipt item as the cloud stores it. It records which resource was sold, with its
 * name, price, VAT exemption and its referenced unit and taxes. It then holds the quantity, the
 * net amount, two levels of discount, each tax amount and rate, reverse charge data, the total,
 * the item's position, a KdsTypeIntegrationId reference, a note and a taxes text. All amounts are
 * nullable Doubles and the class computes nothing, so net amount, discounts, taxes and total stay
 * consistent only if the code that fills them keeps them so. The accessors pass values through
 * without checks.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * A receipt item as stored in the cloud; the resource's unit and taxes are referenced by integration id.
 */
public class CloudReceiptItem {

    private String IntegrationId;
    /**
     * Identifies the sold resource. ResourceName and ResourcePrice are stored here as separate
     * values, so reading them never consults the resource itself.
     */
    private String ResourceIntegrationId;
    private String ResourceName;
    private Double ResourcePrice;
    /**
     * Nullable Boolean that getResourceExemptOfVat returns as it is. Unlike the isActive getters
     * elsewhere, it does not turn null into false, so a direct if test on it can throw
     * NullPointerException.
     */
    private Boolean ResourceExemptOfVat;
    private String ResourceMeasurementUnitIntegrationId;
    /**
     * These four fields name taxes by the IntegrationId of a CloudTax. None is required, so any of
     * them may be null.
     */
    private String ResourceVatTaxIntegrationId;
    private String ResourceConsumptionTaxIntegrationId;
    private String ResourceOtherTaxIntegrationId;
    private String ResourceReverseChargeIntegrationId;
    /**
     * Nullable Double, so getQty can return null, and unboxing that into a double throws
     * NullPointerException.
     */
    private Double Qty;
    private Double NetAmount;
    /**
     * Discount and DiscountPercent are stored independently, and so is the additional pair below.
     * No setter derives one value from the other, so changing one leaves the other stale.
     */
    private Double Discount;
    private Double DiscountPercent;
    private Double AdditionalDiscount;
    private Double AdditionalDiscountPercent;
    /**
     * Kept as its own field rather than computed from NetAmount and the discounts, so it must be
     * set explicitly.
     */
    private Double NetAmountWithDiscount;
    /**
     * Tax amounts; their rates live in the matching Percent fields further down, and this class
     * never reconciles the two.
     */
    private Double VatTax;
    private Double ConsumptionTax;
    private Double OtherTax;
    private Double ReverseCharge;
    /**
     * Stored, not summed; this class never adds the net amount and the taxes to produce it.
     */
    private Double Total;
    /**
     * Nullable, so unboxing a missing value into an int throws NullPointerException.
     */
    private Integer AddedOrder;
    private Double VatTaxPercent;
    private Double ConsumptionTaxPercent;
    private Double OtherTaxPercent;
    /**
     * ReverseChargeAmount and ReverseChargeQty sit beside the ReverseCharge field above. All three
     * are plain nullable values, and nothing enforces a link between them.
     */
    private Double ReverseChargeAmount;
    private Double ReverseChargeQty;
    /**
     * Another reference by integration id, held as text and never resolved here.
     */
    private String KdsTypeIntegrationId;
    private String Note;
    /**
     * Text code beside the ResourceExemptOfVat flag. Nothing ties the two together, so one can be
     * set without the other.
     */
    private String ExemptOfVatCode;
    /**
     * A single string, separate from the four numeric tax fields; this class neither parses nor
     * builds its format.
     */
    private String Taxes;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public String getResourceIntegrationId() {
        return ResourceIntegrationId;
    }

    public void setResourceIntegrationId(String resourceIntegrationId) {
        ResourceIntegrationId = resourceIntegrationId;
    }

    public String getResourceName() {
        return ResourceName;
    }

    public void setResourceName(String resourceName) {
        ResourceName = resourceName;
    }

    public Double getResourcePrice() {
        return ResourcePrice;
    }

    public void setResourcePrice(Double resourcePrice) {
        ResourcePrice = resourcePrice;
    }

    public Boolean getResourceExemptOfVat() {
        return ResourceExemptOfVat;
    }

    public void setResourceExemptOfVat(Boolean resourceExemptOfVat) {
        ResourceExemptOfVat = resourceExemptOfVat;
    }

    public String getResourceMeasurementUnitIntegrationId() {
        return ResourceMeasurementUnitIntegrationId;
    }

    public void setResourceMeasurementUnitIntegrationId(String resourceMeasurementUnitIntegrationId) {
        ResourceMeasurementUnitIntegrationId = resourceMeasurementUnitIntegrationId;
    }

    public String getResourceVatTaxIntegrationId() {
        return ResourceVatTaxIntegrationId;
    }

    public void setResourceVatTaxIntegrationId(String resourceVatTaxIntegrationId) {
        ResourceVatTaxIntegrationId = resourceVatTaxIntegrationId;
    }

    public String getResourceConsumptionTaxIntegrationId() {
        return ResourceConsumptionTaxIntegrationId;
    }

    public void setResourceConsumptionTaxIntegrationId(String resourceConsumptionTaxIntegrationId) {
        ResourceConsumptionTaxIntegrationId = resourceConsumptionTaxIntegrationId;
    }

    public String getResourceOtherTaxIntegrationId() {
        return ResourceOtherTaxIntegrationId;
    }

    public void setResourceOtherTaxIntegrationId(String resourceOtherTaxIntegrationId) {
        ResourceOtherTaxIntegrationId = resourceOtherTaxIntegrationId;
    }

    public String getResourceReverseChargeIntegrationId() {
        return ResourceReverseChargeIntegrationId;
    }

    public void setResourceReverseChargeIntegrationId(String resourceReverseChargeIntegrationId) {
        ResourceReverseChargeIntegrationId = resourceReverseChargeIntegrationId;
    }

    public Double getQty() {
        return Qty;
    }

    public void setQty(Double qty) {
        Qty = qty;
    }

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

    public Double getDiscountPercent() {
        return DiscountPercent;
    }

    public void setDiscountPercent(Double discountPercent) {
        DiscountPercent = discountPercent;
    }

    public Double getAdditionalDiscount() {
        return AdditionalDiscount;
    }

    public void setAdditionalDiscount(Double additionalDiscount) {
        AdditionalDiscount = additionalDiscount;
    }

    public Double getAdditionalDiscountPercent() {
        return AdditionalDiscountPercent;
    }

    public void setAdditionalDiscountPercent(Double additionalDiscountPercent) {
        AdditionalDiscountPercent = additionalDiscountPercent;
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
        VatTax = vatTax;
    }

    public Double getConsumptionTax() {
        return ConsumptionTax;
    }

    public void setConsumptionTax(Double consumptionTax) {
        ConsumptionTax = consumptionTax;
    }

    public Double getOtherTax() {
        return OtherTax;
    }

    public void setOtherTax(Double otherTax) {
        OtherTax = otherTax;
    }

    public Double getReverseCharge() {
        return ReverseCharge;
    }

    public void setReverseCharge(Double reverseCharge) {
        ReverseCharge = reverseCharge;
    }

    public Double getTotal() {
        return Total;
    }

    public void setTotal(Double total) {
        Total = total;
    }

    public Integer getAddedOrder() {
        return AddedOrder;
    }

    public void setAddedOrder(Integer addedOrder) {
        AddedOrder = addedOrder;
    }

    public Double getVatTaxPercent() {
        return VatTaxPercent;
    }

    public void setVatTaxPercent(Double vatTaxPercent) {
        VatTaxPercent = vatTaxPercent;
    }

    public Double getConsumptionTaxPercent() {
        return ConsumptionTaxPercent;
    }

    public void setConsumptionTaxPercent(Double consumptionTaxPercent) {
        ConsumptionTaxPercent = consumptionTaxPercent;
    }

    public Double getOtherTaxPercent() {
        return OtherTaxPercent;
    }

    public void setOtherTaxPercent(Double otherTaxPercent) {
        OtherTaxPercent = otherTaxPercent;
    }

    public Double getReverseChargeAmount() {
        return ReverseChargeAmount;
    }

    public void setReverseChargeAmount(Double reverseChargeAmount) {
        ReverseChargeAmount = reverseChargeAmount;
    }

    public Double getReverseChargeQty() {
        return ReverseChargeQty;
    }

    public void setReverseChargeQty(Double reverseChargeQty) {
        ReverseChargeQty = reverseChargeQty;
    }

    public String getKdsTypeIntegrationId() {
        return KdsTypeIntegrationId;
    }

    public void setKdsTypeIntegrationId(String kdsTypeIntegrationId) {
        KdsTypeIntegrationId = kdsTypeIntegrationId;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getExemptOfVatCode() {
        return ExemptOfVatCode;
    }

    public void setExemptOfVatCode(String exemptOfVatCode) {
        ExemptOfVatCode = exemptOfVatCode;
    }

    public String getTaxes() {
        return Taxes;
    }

    public void setTaxes(String taxes) {
        Taxes = taxes;
    }
}
