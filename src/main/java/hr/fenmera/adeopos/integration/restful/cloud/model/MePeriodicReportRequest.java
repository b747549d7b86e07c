/*
 * Names the POS, its version and a date range as text for a periodic report request. It can be
 * built in one call, or built empty and filled by the setters. The range is not validated, so a
 * DateFrom later than DateTo passes unchecked.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * Asks for the Montenegrin periodic report of the POS between two dates (cloud date format).
 */
public class MePeriodicReportRequest {

    private String PosIntegrationId;
    private String PosVersion;
    private String DateFrom;
    private String DateTo;

    public MePeriodicReportRequest() {
    }

    /**
     * All four parameters are Strings in the order id, version, from, to, so swapping the two
     * dates still compiles.
     */
    public MePeriodicReportRequest(String posIntegrationId, String posVersion, String dateFrom, String dateTo) {
        this.PosIntegrationId = posIntegrationId;
        this.PosVersion = posVersion;
        this.DateFrom = dateFrom;
        this.DateTo = dateTo;
    }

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

    public String getDateFrom() {
        return DateFrom;
    }

    public void setDateFrom(String dateFrom) {
        DateFrom = dateFrom;
    }

    public String getDateTo() {
        return DateTo;
    }

    public void setDateTo(String dateTo) {
        DateTo = dateTo;
    }
}
