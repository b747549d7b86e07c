/*
 * Holds one sellable item as exchanged with the cloud service. It carries a name, codes, prices,
 * active and VAT-exempt flags, a measurement unit, a group, several CloudTax slots and a tax list.
 * Fields are boxed, so values never set stay null. Its only logic, isValidToSave, reports whether
 * the reverse-charge, VAT, exemption and price fields pass a rule that depends on the country.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

import java.util.List;

public class CloudResource {

    private CloudTax OtherTax;
    private CloudTax ConsumptionTax;
    private CloudTax VatTax;
    private CloudMeasurementUnit MeasurementUnit;
    /**
     * Price and PriceOtherCurrency are independent values; no conversion happens here.
     */
    private Double Price;
    private Double PriceOtherCurrency;
    /**
     * Boxed, so callers can get TRUE, FALSE or null.
     */
    private Boolean IsExemptOfVat;
    private String IntegrationId;
    private String Name;
    private Boolean IsActive;
    private CloudResourceGroup ResourceGroup;
    private String Code;
    private String Barcode;
    private String KdsTypeIntegrationId;
    private Integer ResourceOrder;
    /**
     * A quantity stored apart from the ReverseCharge tax object; isValidToSave does not read it.
     */
    private Double ReverseChargeQty;
    private CloudTax ReverseCharge;
    private Boolean IsFreeFormPriceChangeEnabled;
    private String ExemptOfVatCode;
    /**
     * TaxList sits beside the separate VatTax, ConsumptionTax, OtherTax and ReverseCharge fields,
     * and nothing in this class keeps them in step.
     */
    private List<CloudTax> TaxList;
    /**
     * Plain id strings of linked items, not resolved objects.
     */
    private List<String> LinkedItemGuidList;
    private Boolean IsResourceRemark;
    /**
     * Kept as a raw string; no set of allowed values is enforced here.
     */
    private String ResourceClass;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Integer getResourceOrder() {return ResourceOrder;}

    public void setResourceOrder(Integer resourceOrder) {this.ResourceOrder = resourceOrder;}

    public Double getPrice() {
        return Price;
    }

    public void setPrice(Double price) {
        Price = price;
    }

    /**
     * Returns the Boolean itself, possibly null; getExemptOfVat reads the same field.
     */
    public Boolean isExemptOfVat() {
        return IsExemptOfVat;
    }

    public void setExemptOfVat(Boolean exemptOfVat) {
        IsExemptOfVat = exemptOfVat;
    }

    /**
     * Reads the same field as getActive and returns null when the flag is absent, so if
     * (isActive()) can throw NullPointerException.
     */
    public Boolean isActive() {
        return IsActive;
    }

    public void setActive(Boolean active) {
        IsActive = active;
    }

    public CloudMeasurementUnit getMeasurementUnit() {
        return MeasurementUnit;
    }

    public void setMeasurementUnit(CloudMeasurementUnit measurementUnit) {
        MeasurementUnit = measurementUnit;
    }

    public CloudTax getVatTax() {
        return VatTax;
    }

    public void setVatTax(CloudTax vatTax) {
        VatTax = vatTax;
    }

    public CloudTax getConsumptionTax() {
        return ConsumptionTax;
    }

    public void setConsumptionTax(CloudTax consumptionTax) {
        ConsumptionTax = consumptionTax;
    }

    public CloudTax getOtherTax() {
        return OtherTax;
    }

    public void setOtherTax(CloudTax otherTax) {
        OtherTax = otherTax;
    }

    public CloudTax getReverseCharge() {
        return ReverseCharge;
    }

    public void setReverseCharge(CloudTax reverseCharge) {
        this.ReverseCharge = reverseCharge;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getBarcode() {
        return Barcode;
    }

    public void setBarcode(String barcode) {
        Barcode = barcode;
    }

    public String getKdsTypeIntegrationId() {
        return KdsTypeIntegrationId;
    }

    public void setKdsTypeIntegrationId(String kdsTypeIntegrationId) {
        KdsTypeIntegrationId = kdsTypeIntegrationId;
    }

    public CloudResourceGroup getResourceGroup() {
        return ResourceGroup;
    }

    public void setResourceGroup(CloudResourceGroup resourceGroup) {
        this.ResourceGroup = resourceGroup;
    }

    public Double getReverseChargeQty() {
        return ReverseChargeQty;
    }

    public void setReverseChargeQty(Double reverseChargeQty) {
        ReverseChargeQty = reverseChargeQty;
    }

    public Boolean getFreeFormPriceChangeEnabled() {
        return IsFreeFormPriceChangeEnabled;
    }

    public void setFreeFormPriceChangeEnabled(Boolean freeFormPriceChangeEnabled) {
        IsFreeFormPriceChangeEnabled = freeFormPriceChangeEnabled;
    }

    /**
     * A second getter for IsExemptOfVat; both names return the same value.
     */
    public Boolean getExemptOfVat() {return IsExemptOfVat;}

    public Boolean getActive() {
        return IsActive;
    }

    public String getExemptOfVatCode() {return ExemptOfVatCode;}

    public void setExemptOfVatCode(String exemptOfVatCode) {
        this.ExemptOfVatCode = exemptOfVatCode;
    }

    public List<CloudTax> getTaxList() {
        return TaxList;
    }

    public void setTaxList(List<CloudTax> taxList) {
        TaxList = taxList;
    }

    public Double getPriceOtherCurrency() {
        return PriceOtherCurrency;
    }

    public void setPriceOtherCurrency(Double priceOtherCurrency) {
        this.PriceOtherCurrency = priceOtherCurrency;
    }

    public List<String> getLinkedItemGuidList() {
        return LinkedItemGuidList;
    }

    public void setLinkedItemGuidList(List<String> linkedItemGuidList) {
        this.LinkedItemGuidList = linkedItemGuidList;
    }

    public Boolean getResourceRemark() {
        return IsResourceRemark;
    }

    public void setResourceRemark(Boolean isResourceRemark) {
        this.IsResourceRemark = isResourceRemark;
    }

    public String getResourceClass() {
        return ResourceClass;
    }

    public void setResourceClass(String resourceClass) {
        this.ResourceClass = resourceClass;
    }

    /**
     * For SK, an item without a reverse charge passes. One with a reverse charge passes only when
     * VatTax is null, exemption is TRUE and the reverse-charge amount equals the price. Example:
     * an amount of 5.0, a price of 5.0, no VAT tax and exemption TRUE give true. Setting any
     * VatTax makes it false.
     */
    public boolean isValidToSave(String countryCode) {
        // "SK" is the receiver of equals, so a null countryCode causes no exception.
        if ("SK".equals(countryCode)) {
            // Equality uses equals, so amount and price must match exactly with no rounding
            // tolerance. Here a null isExemptOfVat() counts as not VAT-exempt.
            return getReverseCharge() != null
                    ? (getVatTax() == null && Boolean.TRUE.equals(isExemptOfVat()) && getReverseCharge().getAmount().equals(getPrice()))
                    : true;
        }
        // Any other country code, null included, skips the check.
        return true;
    }

}
