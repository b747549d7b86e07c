/*
 * Gathers the POS's pending changes into one Sync call. The sync client sets every list, even an
 * empty one, before sending. A confirmed call clears the sync flags of the partner, shift,
 * transaction, event-log and user rows behind these lists. Partners and event logs come capped at
 * SYNC_BATCH_SIZE, while shifts, their transactions and users are sent uncapped. The lists are
 * stored by reference, with no copy or null check.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

import java.util.List;

/**
 * What the POS changed since its last synchronization (partners, shifts, cash transactions, event log, message flags, users' login data).
 */
public class SyncRequest {

    private String PosIntegrationId;
    private String PosVersion;
    private List<CloudPartner> PartnerList;
    private List<CloudFiscalPeriod> FiscalPeriodList;
    private List<CloudFiscalPeriodTransaction> FiscalPeriodTransactionList;
    private List<CloudEventLog> EventLogList;
    /**
     * Filled from all stored messages, not only flagged ones. No message flag is cleared after a
     * successful call.
     */
    private List<CloudMessage> MessageList;
    /**
     * Built from PosUser rows through a separate login-data conversion, not the plain user
     * conversion.
     */
    private List<CloudUserLoginData> UserLoginDataList;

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

    public List<CloudPartner> getPartnerList() {
        return PartnerList;
    }

    public void setPartnerList(List<CloudPartner> partnerList) {
        PartnerList = partnerList;
    }

    public List<CloudFiscalPeriod> getFiscalPeriodList() {
        return FiscalPeriodList;
    }

    public void setFiscalPeriodList(List<CloudFiscalPeriod> fiscalPeriodList) {
        FiscalPeriodList = fiscalPeriodList;
    }

    public List<CloudFiscalPeriodTransaction> getFiscalPeriodTransactionList() {
        return FiscalPeriodTransactionList;
    }

    public void setFiscalPeriodTransactionList(List<CloudFiscalPeriodTransaction> fiscalPeriodTransactionList) {
        FiscalPeriodTransactionList = fiscalPeriodTransactionList;
    }

    public List<CloudEventLog> getEventLogList() {
        return EventLogList;
    }

    public void setEventLogList(List<CloudEventLog> eventLogList) {
        EventLogList = eventLogList;
    }

    public List<CloudMessage> getMessageList() {
        return MessageList;
    }

    public void setMessageList(List<CloudMessage> messageList) {
        MessageList = messageList;
    }

    public List<CloudUserLoginData> getUserLoginDataList() {
        return UserLoginDataList;
    }

    public void setUserLoginDataList(List<CloudUserLoginData> userLoginDataList) {
        UserLoginDataList = userLoginDataList;
    }
}
