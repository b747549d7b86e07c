/*
 * Gson writes the three capitalized fields as the JSON keys Otp, Culture and ClientVersion. The
 * no-argument constructor lets the request also be built field by field.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * One-time activation code with the POS's culture and version, sent to the cloud's Activate call.
 */
public class ActivationRequest {

    private String Otp;
    private String Culture;
    private String ClientVersion;

    public ActivationRequest() {
    }

    /**
     * Fills all three keys at once for the usual activation call.
     */
    public ActivationRequest(String otp, String culture, String clientVersion) {
        this.Otp = otp;
        this.Culture = culture;
        this.ClientVersion = clientVersion;
    }

    public String getOtp() {
        return Otp;
    }

    public void setOtp(String otp) {
        Otp = otp;
    }

    public String getCulture() {
        return Culture;
    }

    public void setCulture(String culture) {
        Culture = culture;
    }

    public String getClientVersion() {
        return ClientVersion;
    }

    public void setClientVersion(String clientVersion) {
        ClientVersion = clientVersion;
    }
}
