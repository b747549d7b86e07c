/*
 * Carries one user's changed login data: the user's integration id, an RFID value and a password
 * hash. The setter takes the hash as given and computes nothing, so callers must pass the MD5
 * text, not the plain password.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * Login data a user changed on the POS (RFID card, MD5 of the password), sent back to the cloud.
 */
public class CloudUserLoginData {

    private String UserIntegrationId;
    private String Rfid;
    private String PasswordMd5;

    public String getUserIntegrationId() {
        return UserIntegrationId;
    }

    public void setUserIntegrationId(String userIntegrationId) {
        UserIntegrationId = userIntegrationId;
    }

    public String getRfid() {
        return Rfid;
    }

    public void setRfid(String rfid) {
        Rfid = rfid;
    }

    public String getPasswordMd5() {
        return PasswordMd5;
    }

    public void setPasswordMd5(String passwordMd5) {
        PasswordMd5 = passwordMd5;
    }
}
