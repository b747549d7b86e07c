/*
 * Pairs a parameter key with its text value. The two-argument constructor fills both at once,
 * while the empty one leaves both null until the setters are called.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * A POS parameter (key and text value) as the cloud sends it.
 */
public class CloudParameter {

    private String Key;
    private String Value;

    public CloudParameter() {
    }

    public CloudParameter(String key, String value) {
        this.Key = key;
        this.Value = value;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
