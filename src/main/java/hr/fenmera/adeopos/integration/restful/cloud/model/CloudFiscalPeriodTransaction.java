/*
 * Describes one cash movement of a fiscal period, linked to the period through
 * FiscalPeriodIntegrationId rather than by holding the period object. Every value is text except
 * the nullable Amount, and the accessors neither parse nor validate anything.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * A cash transaction of a fiscal period (initial, deposit, credit, state).
 */
public class CloudFiscalPeriodTransaction {

    private String IntegrationId;
    /**
     * Refers to a CloudFiscalPeriod by its IntegrationId; the link is plain text, and nothing here
     * checks that such a period exists.
     */
    private String FiscalPeriodIntegrationId;
    private String DateTime;
    /**
     * Free text; this class does not fix or check which operation values are allowed.
     */
    private String Operation;
    private String Description;
    /**
     * Nullable wrapper, so getAmount may return null, and unboxing it into a double throws
     * NullPointerException.
     */
    private Double Amount;
    private String FiscalState;
    private String Jir;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public String getFiscalPeriodIntegrationId() {
        return FiscalPeriodIntegrationId;
    }

    public void setFiscalPeriodIntegrationId(String fiscalPeriodIntegrationId) {
        FiscalPeriodIntegrationId = fiscalPeriodIntegrationId;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public String getOperation() {
        return Operation;
    }

    public void setOperation(String operation) {
        Operation = operation;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public Double getAmount() {
        return Amount;
    }

    public void setAmount(Double amount) {
        Amount = amount;
    }

    public String getFiscalState() {
        return FiscalState;
    }

    public void setFiscalState(String fiscalState) {
        FiscalState = fiscalState;
    }

    public String getJir() {
        return Jir;
    }

    public void setJir(String jir) {
        Jir = jir;
    }
}
