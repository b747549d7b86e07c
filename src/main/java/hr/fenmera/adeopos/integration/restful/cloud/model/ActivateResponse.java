/*
 * Gson fills the capitalized fields straight from the Activate JSON, so each field name must match
 * its key exactly. A field renamed to Java style would silently stay null. ErrorCode and
 * ErrorMessage come from the base class and tell whether the lists can be used. A list whose key
 * is absent is null, not empty.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

import java.util.List;

/**
 * Answer to Activate: everything the POS starts with (parameters, users, partners, resources, shifts, payment types, KDS connections and the POS's receipts).
 */
public class ActivateResponse extends CloudBaseResponse {

    private List<CloudCountry> CountryList;
    private List<CloudParameter> ParameterList;
    private List<CloudPosUser> PosUserList;
    private List<CloudPartnerIdentificationType> PartnerIdentificationTypeList;
    private List<CloudPartner> PartnerList;
    private List<CloudResource> ResourceList;
    /**
     * Only the field name binds to JSON; its Rest suffix breaks the pattern of the other names but
     * must stay.
     */
    private List<CloudFiscalPeriod> FiscalPeriodRestList;
    private List<CloudFiscalPeriodTransaction> FiscalPeriodTransactionList;
    /**
     * The element types mix Rest and Cloud names; Gson ignores type names and goes by field names
     * only.
     */
    private List<PaymentTypeRest> PaymentTypeList;
    /**
     * The KdsConnectionInfoList key holds PosOrderingSystemRest entries.
     */
    private List<PosOrderingSystemRest> KdsConnectionInfoList;
    private List<CloudReceipt> ReceiptList;

    public List<CloudCountry> getCountryList() {
        return CountryList;
    }

    public void setCountryList(List<CloudCountry> countryList) {
        // The setters assign to the capitalized field, so the lower camel case parameter never
        // shadows it and needs no this.
        CountryList = countryList;
    }

    public List<CloudParameter> getParameterList() {
        return ParameterList;
    }

    public void setParameterList(List<CloudParameter> parameterList) {
        ParameterList = parameterList;
    }

    public List<CloudPosUser> getPosUserList() {
        return PosUserList;
    }

    public void setPosUserList(List<CloudPosUser> posUserList) {
        PosUserList = posUserList;
    }

    public List<CloudPartnerIdentificationType> getPartnerIdentificationTypeList() {
        return PartnerIdentificationTypeList;
    }

    public void setPartnerIdentificationTypeList(List<CloudPartnerIdentificationType> partnerIdentificationTypeList) {
        PartnerIdentificationTypeList = partnerIdentificationTypeList;
    }

    public List<CloudPartner> getPartnerList() {
        return PartnerList;
    }

    public void setPartnerList(List<CloudPartner> partnerList) {
        PartnerList = partnerList;
    }

    public List<CloudResource> getResourceList() {
        return ResourceList;
    }

    public void setResourceList(List<CloudResource> resourceList) {
        ResourceList = resourceList;
    }

    public List<CloudFiscalPeriod> getFiscalPeriodRestList() {
        return FiscalPeriodRestList;
    }

    public void setFiscalPeriodRestList(List<CloudFiscalPeriod> fiscalPeriodRestList) {
        FiscalPeriodRestList = fiscalPeriodRestList;
    }

    public List<CloudFiscalPeriodTransaction> getFiscalPeriodTransactionList() {
        return FiscalPeriodTransactionList;
    }

    public void setFiscalPeriodTransactionList(List<CloudFiscalPeriodTransaction> fiscalPeriodTransactionList) {
        FiscalPeriodTransactionList = fiscalPeriodTransactionList;
    }

    public List<PaymentTypeRest> getPaymentTypeList() {
        return PaymentTypeList;
    }

    public void setPaymentTypeList(List<PaymentTypeRest> paymentTypeList) {
        PaymentTypeList = paymentTypeList;
    }

    public List<PosOrderingSystemRest> getKdsConnectionInfoList() {
        return KdsConnectionInfoList;
    }

    public void setKdsConnectionInfoList(List<PosOrderingSystemRest> kdsConnectionInfoList) {
        KdsConnectionInfoList = kdsConnectionInfoList;
    }

    public List<CloudReceipt> getReceiptList() {
        return ReceiptList;
    }

    public void setReceiptList(List<CloudReceipt> receiptList) {
        ReceiptList = receiptList;
    }
}
