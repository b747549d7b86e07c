/*
 * Builds the request for a POS's receipts on one date within a time window, with all values as
 * text. Either construct it with all five values, or start empty and use the setters. Nothing
 * checks the formats or that TimeFrom comes before TimeTo.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * Asks the cloud for the POS's receipts of one day between two times (cloud date and time formats).
 */
public class GetReceiptsRequest {

    private String PosIntegrationId;
    private String PosVersion;
    /**
     * Date, TimeFrom and TimeTo are separate strings, so the time window is bounded by a single
     * date.
     */
    private String Date;
    private String TimeFrom;
    private String TimeTo;

    public GetReceiptsRequest() {
    }

    /**
     * The arguments follow the field order. Because all five are Strings, swapping the two times
     * still compiles without any warning.
     */
    public GetReceiptsRequest(String posIntegrationId, String posVersion, String date, String timeFrom, String timeTo) {
        this.PosIntegrationId = posIntegrationId;
        this.PosVersion = posVersion;
        this.Date = date;
        this.TimeFrom = timeFrom;
        this.TimeTo = timeTo;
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

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTimeFrom() {
        return TimeFrom;
    }

    public void setTimeFrom(String timeFrom) {
        TimeFrom = timeFrom;
    }

    public String getTimeTo() {
        return TimeTo;
    }

    public void setTimeTo(String timeTo) {
        TimeTo = timeTo;
    }
}
