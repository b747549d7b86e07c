/*
 * Holds one partner exchanged with the cloud: its type, display name, identification number and
 * identification type, address, company or person names, country and active flag. The
 * identification type and the country are given by integration id, not by embedded objects. The
 * accessors store and return values without checks, so keeping PartnerType consistent with the
 * filled name fields is up to the caller.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * A business partner (PartnerType 1 company, 2 person) exchanged with the cloud.
 */
public class CloudPartner {

    private String IntegrationId;
    /**
     * Primitive int, so a new object starts at 0, which is outside the documented values 1 and 2;
     * callers must set it.
     */
    private int PartnerType;
    private String PartnerName;
    private String IdentificationNumber;
    /**
     * Refers to a CloudPartnerIdentificationType by its IntegrationId; that type's own PartnerType
     * also allows 0 for both kinds.
     */
    private String IdentificationTypeIntegrationId;
    private String Address;
    private String City;
    private String Zip;
    /**
     * The company name and the two person name fields are independent; this class does not clear
     * one set when the other is filled or when PartnerType changes.
     */
    private String CompanyName;
    private String PersonFirstName;
    private String PersonLastName;
    private String CountryIntegrationId;
    /**
     * Null until setActive is called. isActive reads null as false, so a partner without the flag
     * counts as inactive.
     */
    private Boolean IsActive;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public int getPartnerType() {
        return PartnerType;
    }

    public void setPartnerType(int partnerType) {
        PartnerType = partnerType;
    }

    public String getPartnerName() {
        return PartnerName;
    }

    public void setPartnerName(String partnerName) {
        PartnerName = partnerName;
    }

    public String getIdentificationNumber() {
        return IdentificationNumber;
    }

    public void setIdentificationNumber(String identificationNumber) {
        IdentificationNumber = identificationNumber;
    }

    public String getIdentificationTypeIntegrationId() {
        return IdentificationTypeIntegrationId;
    }

    public void setIdentificationTypeIntegrationId(String identificationTypeIntegrationId) {
        IdentificationTypeIntegrationId = identificationTypeIntegrationId;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getZip() {
        return Zip;
    }

    public void setZip(String zip) {
        Zip = zip;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getPersonFirstName() {
        return PersonFirstName;
    }

    public void setPersonFirstName(String personFirstName) {
        PersonFirstName = personFirstName;
    }

    public String getPersonLastName() {
        return PersonLastName;
    }

    public void setPersonLastName(String personLastName) {
        PersonLastName = personLastName;
    }

    public String getCountryIntegrationId() {
        return CountryIntegrationId;
    }

    public void setCountryIntegrationId(String countryIntegrationId) {
        CountryIntegrationId = countryIntegrationId;
    }

    public boolean isActive() {
        return IsActive != null && IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }
}
