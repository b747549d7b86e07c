/*
 * Carries the cloud's reply to a Sync call. Only when the inherited error code is 1 does the sync
 * client merge the lists into the local database, inside one transaction and in a fixed order:
 * parameters, countries, identification types, partners, users, resources, payment types, KDS
 * entries, then messages. A null list leaves its local rows untouched. Users, resources and
 * payment types are also skipped when their list is empty. The users list is the only one whose
 * missing entries lead to local rows being deactivated.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

import java.util.List;

/**
 * Answer to Sync: the current master data of the POS (the same lists activation gives, without shifts and receipts) and its messages.
 */
public class SyncResponse extends CloudBaseResponse {

    private List<CloudCountry> CountryList;
    private List<CloudParameter> ParameterList;
    private List<CloudPosUser> PosUserList;
    private List<CloudPartnerIdentificationType> PartnerIdentificationTypeList;
    private List<CloudPartner> PartnerList;
    private List<CloudResource> ResourceList;
    private List<PaymentTypeRest> PaymentTypeList;
    /**
     * Each entry becomes a KdsConnectionInfo row written with insert-or-replace. A local row found
     * by integration id gives its id to the new row.
     */
    private List<PosOrderingSystemRest> KdsConnectionInfoList;
    /**
     * A message counts as changed only when it is new locally or its deleted flag differs. Only
     * then is a messages-updated event queued.
     */
    private List<CloudMessage> MessageList;

    public List<CloudCountry> getCountryList() {
        return CountryList;
    }

    public void setCountryList(List<CloudCountry> countryList) {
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

    public List<CloudMessage> getMessageList() {
        return MessageList;
    }

    public void setMessageList(List<CloudMessage> messageList) {
        MessageList = messageList;
    }
}
