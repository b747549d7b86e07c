/*
 * Holds the values ResourceRepository.find turns into equality conditions: id, VAT tax id,
 * barcode, code and active flag. Null fields add no condition, and the setters return the filter
 * for chaining.
 */
package hr.fenmera.adeoposlib.repository.filter;

/**
 * Conditions for resource queries; barcode and code must match exactly.
 */
public class ResourceFilter {

    private Long id;
    private Long vatTaxId;
    private String barcode;
    private String code;
    private Boolean active;

    public Long getId() {
        return id;
    }

    public ResourceFilter setId(Long id) {
        this.id = id;
        return this;
    }

    public Long getVatTaxId() {
        return vatTaxId;
    }

    public ResourceFilter setVatTaxId(Long vatTaxId) {
        this.vatTaxId = vatTaxId;
        return this;
    }

    public String getBarcode() {
        return barcode;
    }

    public ResourceFilter setBarcode(String barcode) {
        this.barcode = barcode;
        return this;
    }

    public String getCode() {
        return code;
    }

    public ResourceFilter setCode(String code) {
        this.code = code;
        return this;
    }

    public Boolean getActive() {
        return active;
    }

    /**
     * The parameter is a primitive, so the active condition cannot be cleared once set; leaving it
     * unset keeps both active and inactive resources.
     */
    public ResourceFilter setActive(boolean active) {
        this.active = active;
        return this;
    }
}
