/*
 * Holds an active flag and two text fragments for partner queries. Every field starts null, and
 * the setters return the filter for chaining.
 */
package hr.fenmera.adeoposlib.repository.filter;

/**
 * Conditions for partner queries; the like fields match anywhere in the column.
 */
public class PartnerFilter {

    private Boolean isActive;
    private String likePartnerName;
    private String likePartnerIdentificationNumber;

    public Boolean getIsActive() {
        return isActive;
    }

    /**
     * The parameter is a primitive, so once set the flag cannot be put back to null; dropping the
     * condition needs a new filter.
     */
    public PartnerFilter setIsActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    public String getLikePartnerName() {
        return likePartnerName;
    }

    /**
     * Passing null clears the name condition.
     */
    public PartnerFilter setLikePartnerName(String likePartnerName) {
        this.likePartnerName = likePartnerName;
        return this;
    }

    public String getLikePartnerIdentificationNumber() {
        return likePartnerIdentificationNumber;
    }

    public PartnerFilter setLikePartnerIdentificationNumber(String likePartnerIdentificationNumber) {
        this.likePartnerIdentificationNumber = likePartnerIdentificationNumber;
        return this;
    }
}
