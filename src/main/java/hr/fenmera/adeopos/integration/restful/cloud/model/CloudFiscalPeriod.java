/*
 * Holds one fiscal period as the cloud exchanges it, with text times, an optional deposit and an
 * order number. All fields are nullable wrappers, so a new or partly filled object leaves them
 * null. The accessors copy values in and out without checks.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * A fiscal period (shift); times in the cloud date-time format, an empty CloseTime for an open one.
 */
public class CloudFiscalPeriod {

    private String IntegrationId;
    private String OpenTime;
    private String CloseTime;
    private Double Deposit;
    private String ForPeriod;
    /**
     * Stays null until setPeriodClosed is called. isPeriodClosed reads null as false, so an object
     * without this value counts as an open period.
     */
    private Boolean IsPeriodClosed;
    /**
     * Nullable, so getFiscalPeriodOrder can return null, and unboxing that into an int throws
     * NullPointerException.
     */
    private Integer FiscalPeriodOrder;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public String getOpenTime() {
        return OpenTime;
    }

    public void setOpenTime(String openTime) {
        OpenTime = openTime;
    }

    public String getCloseTime() {
        return CloseTime;
    }

    public void setCloseTime(String closeTime) {
        CloseTime = closeTime;
    }

    public Double getDeposit() {
        return Deposit;
    }

    public void setDeposit(Double deposit) {
        Deposit = deposit;
    }

    public String getForPeriod() {
        return ForPeriod;
    }

    public void setForPeriod(String forPeriod) {
        ForPeriod = forPeriod;
    }

    public boolean isPeriodClosed() {
        return IsPeriodClosed != null && IsPeriodClosed;
    }

    public void setPeriodClosed(boolean periodClosed) {
        IsPeriodClosed = periodClosed;
    }

    public Integer getFiscalPeriodOrder() {
        return FiscalPeriodOrder;
    }

    public void setFiscalPeriodOrder(Integer fiscalPeriodOrder) {
        FiscalPeriodOrder = fiscalPeriodOrder;
    }
}
