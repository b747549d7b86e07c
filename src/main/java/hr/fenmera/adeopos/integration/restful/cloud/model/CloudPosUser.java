/*
 * Holds one POS user as sent by the cloud: login name, hashed password and PIN, names, tax number,
 * RFID tag, POS code, active flag and a list of operations disabled for the user. The accessors
 * pass values through unchanged, so no hashing happens here, and the list is shared rather than
 * copied.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

import java.util.List;

/**
 * A POS user as the cloud sends it; Password and Pin are MD5 hashes.
 */
public class CloudPosUser {

    private String IntegrationId;
    private String UserName;
    /**
     * Stored as given; setPassword does not hash, so it expects the hash, not the plain text.
     */
    private String Password;
    private String FirstName;
    private String LastName;
    private String HrOib;
    private String RfidIdentifier;
    /**
     * Null until setActive is called. isActive reads null as false, so a user with no flag counts
     * as inactive.
     */
    private Boolean IsActive;
    private String PosCode;
    private String Pin;
    /**
     * The getter and setter hand over this same list reference, so any change a caller makes to
     * the returned list also changes this user. The list may also be null when it was never set.
     */
    private List<String> DisabledAuthOperations;
    private String RsCode;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getHrOib() {
        return HrOib;
    }

    public void setHrOib(String hrOib) {
        HrOib = hrOib;
    }

    public String getRfidIdentifier() {
        return RfidIdentifier;
    }

    public void setRfidIdentifier(String rfidIdentifier) {
        RfidIdentifier = rfidIdentifier;
    }

    public boolean isActive() {
        return IsActive != null && IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public String getPosCode() {
        return PosCode;
    }

    public void setPosCode(String posCode) {
        PosCode = posCode;
    }

    public String getPin() {
        return Pin;
    }

    public void setPin(String pin) {
        Pin = pin;
    }

    public List<String> getDisabledAuthOperations() {
        return DisabledAuthOperations;
    }

    public void setDisabledAuthOperations(List<String> disabledAuthOperations) {
        DisabledAuthOperations = disabledAuthOperations;
    }

    public String getRsCode() {
        return RsCode;
    }

    public void setRsCode(String rsCode) {
        RsCode = rsCode;
    }
}
