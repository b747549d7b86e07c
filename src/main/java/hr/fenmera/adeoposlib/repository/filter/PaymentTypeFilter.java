/*
 * Holds the values PaymentTypeRepository.find turns into conditions: an active flag, a cash-flag
 * check, the parent and own integration ids, and one or many integration ids to leave out. The
 * setters return the filter so calls can be chained.
 */
package hr.fenmera.adeoposlib.repository.filter;

import java.util.Collection;

/**
 * Conditions for payment type queries; a field left null adds no condition.
 */
public class PaymentTypeFilter {

    private Boolean active;
    /**
     * This field is a primitive, so it defaults to false and adds no condition unless set to true.
     */
    private boolean checkIsPaymentTypeCash;
    private String parentIntegrationId;
    private String integrationId;
    private String excludeIntegrationId;
    private Collection<String> excludeIntegrationIds;

    public Boolean getActive() {
        return active;
    }

    /**
     * The parameter is a primitive, so once the active condition is set it cannot be reset to
     * null.
     */
    public PaymentTypeFilter setActive(boolean active) {
        this.active = active;
        return this;
    }

    /**
     * When set, only types whose cash flag (AL/ME fiscalization) is filled in are returned.
     */
    public boolean isCheckIsPaymentTypeCash() {
        return checkIsPaymentTypeCash;
    }

    public PaymentTypeFilter setCheckIsPaymentTypeCash(boolean checkIsPaymentTypeCash) {
        this.checkIsPaymentTypeCash = checkIsPaymentTypeCash;
        return this;
    }

    public String getParentIntegrationId() {
        return parentIntegrationId;
    }

    /**
     * When both this and integrationId are set, the repository matches either one instead of
     * requiring both.
     */
    public PaymentTypeFilter setParentIntegrationId(String parentIntegrationId) {
        this.parentIntegrationId = parentIntegrationId;
        return this;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public PaymentTypeFilter setIntegrationId(String integrationId) {
        this.integrationId = integrationId;
        return this;
    }

    public String getExcludeIntegrationId() {
        return excludeIntegrationId;
    }

    public PaymentTypeFilter setExcludeIntegrationId(String excludeIntegrationId) {
        this.excludeIntegrationId = excludeIntegrationId;
        return this;
    }

    public Collection<String> getExcludeIntegrationIds() {
        return excludeIntegrationIds;
    }

    /**
     * The collection is kept by reference, not copied.
     */
    public PaymentTypeFilter setExcludeIntegrationIds(Collection<String> excludeIntegrationIds) {
        this.excludeIntegrationIds = excludeIntegrationIds;
        return this;
    }
}
