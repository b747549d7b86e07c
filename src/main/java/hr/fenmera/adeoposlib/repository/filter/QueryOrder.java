/*
 * Carries a property and a direction flag for sorting a paged query. Both fields are final, so an
 * order never changes once it is created.
 */
package hr.fenmera.adeoposlib.repository.filter;

import de.greenrobot.dao.Property;

/**
 * One ORDER BY term of a paged query: the property and its direction.
 */
public class QueryOrder {

    private final Property property;
    private final boolean descending;

    /**
     * descending true sorts highest first; false sorts ascending.
     */
    public QueryOrder(Property property, boolean descending) {
        this.property = property;
        this.descending = descending;
    }

    public Property getProperty() {
        return property;
    }

    public boolean isDescending() {
        return descending;
    }
}
