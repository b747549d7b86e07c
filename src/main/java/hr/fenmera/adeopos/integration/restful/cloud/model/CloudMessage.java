/*
 * Holds one message with its title, text and time, plus read and deleted flags. Unlike the
 * null-to-false getters of other classes here, the flags are nullable Booleans exposed as they
 * are, so callers must handle null before testing them.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * A message from the back office to the POS; Read and Deleted travel both ways.
 */
public class CloudMessage {

    private String IntegrationId;
    private String Title;
    private String Message;
    private String DateTime;
    /**
     * getRead returns this wrapper directly, so using it in an if without a null check throws
     * NullPointerException when the flag was never set.
     */
    private Boolean IsRead;
    private Boolean IsDeleted;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public Boolean getRead() {
        return IsRead;
    }

    public void setRead(Boolean read) {
        IsRead = read;
    }

    public Boolean getDeleted() {
        return IsDeleted;
    }

    public void setDeleted(Boolean deleted) {
        IsDeleted = deleted;
    }
}
