/*
 * Holds, unchanged after construction, what XmlIdentityParser takes from the identity file.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk.identitydata;

/**
 * The parts of the eKasa identity file (issued by the tax authority for a cash register) that the
 * POS reads.
 */
public class IdentityData {

    /**
     * Null when the XML has no OrganizationUnit element.
     */
    private final OrganizationUnit organizationUnit;

    public IdentityData(OrganizationUnit organizationUnit) {
        this.organizationUnit = organizationUnit;
    }

    public OrganizationUnit getOrganizationUnit() {
        return organizationUnit;
    }

    public static class OrganizationUnit {

        /**
         * The trimmed text of the CashRegisterType element, or null when that element is absent.
         */
        private final String cashRegisterType;

        public OrganizationUnit(String cashRegisterType) {
            this.cashRegisterType = cashRegisterType;
        }

        /** "STANDARD" for a cash register at a fixed place, "PORTABLE" for a movable one. */
        public String getCashRegisterType() {
            return cashRegisterType;
        }
    }
}
