/*
 * Carries one event log entry as three strings: a key, the Base64 text of the message, and its
 * time. The accessors store and return these values unchanged; nothing here encodes, decodes or
 * checks them.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * An event log entry sent to the cloud; the message travels Base64-encoded.
 */
public class CloudEventLog {

    private String Key;
    private String MessageBase64;
    private String DateTime;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getMessageBase64() {
        return MessageBase64;
    }

    public void setMessageBase64(String messageBase64) {
        MessageBase64 = messageBase64;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }
}
