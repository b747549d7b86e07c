/*
 * Describes one payment type with its name, sort number, optional parent, active and cash flags,
 * and an RsCode with its RegistrationWithRsRequired flag. Sub-types point to their parent by id
 * only, so building the tree and finding its roots is left to callers. The accessors pass every
 * value through unchanged, including null.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * A payment type; ParentIntegrationId links a sub-type to its parent.
 */
public class PaymentTypeRest {

    private String IntegrationId;
    private String Name;
    private Integer OrderNum;
    /**
     * Holds the parent's IntegrationId as text. The class does not check that the parent exists or
     * that the chain of parents has no loop.
     */
    private String ParentIntegrationId;
    private Boolean RegistrationWithRsRequired;
    private String RsCode;
    /**
     * Unlike the isActive getters of other classes here, getActive returns the wrapper as it is,
     * so a missing flag comes back as null instead of false.
     */
    private Boolean IsActive;
    private Boolean CashPaymentType;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Integer getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(Integer orderNum) {
        OrderNum = orderNum;
    }

    public String getParentIntegrationId() {
        return ParentIntegrationId;
    }

    public void setParentIntegrationId(String parentIntegrationId) {
        ParentIntegrationId = parentIntegrationId;
    }

    public Boolean getRegistrationWithRsRequired() {
        return RegistrationWithRsRequired;
    }

    public void setRegistrationWithRsRequired(Boolean registrationWithRsRequired) {
        RegistrationWithRsRequired = registrationWithRsRequired;
    }

    public String getRsCode() {
        return RsCode;
    }

    public void setRsCode(String rsCode) {
        RsCode = rsCode;
    }

    public Boolean getActive() {
        return IsActive;
    }

    public void setActive(Boolean active) {
        IsActive = active;
    }

    public Boolean getCashPaymentType() {
        return CashPaymentType;
    }

    public void setCashPaymentType(Boolean cashPaymentType) {
        CashPaymentType = cashPaymentType;
    }
}
