/*
 * Holds the state name that a receipt state query matches exactly; a null name adds no condition.
 */
package hr.fenmera.adeoposlib.repository.filter;

/**
 * Conditions for receipt state queries.
 */
public class ReceiptStateFilter {

    private String name;

    public String getName() {
        return name;
    }

    public ReceiptStateFilter setName(String name) {
        this.name = name;
        return this;
    }
}
