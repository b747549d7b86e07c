/*
 * Wraps one ordering term so callers can name a column and a direction without holding a
 * QueryBuilder. applyTo adds the term to the builder when the query is built.
 */
package hr.fenmera.adeoposlib.repository;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * One ORDER BY term of a repository query: a column and its direction.
 */
public class ResultOrder {

    private final OrderType orderType;
    private final Property property;

    public ResultOrder(OrderType orderType, Property property) {
        this.orderType = orderType;
        this.property = property;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public Property getProperty() {
        return property;
    }

    /**
     * Adds this term to the builder. greenDAO orders text columns with COLLATE LOCALIZED.
     */
    <T> void applyTo(QueryBuilder<T> builder) {
        // Anything other than DESCENDING, including a null orderType, sorts ascending. Each call
        // appends a term, so terms applied first take priority.
        if (orderType == OrderType.DESCENDING) {
            builder.orderDesc(property);
        } else {
            builder.orderAsc(property);
        }
    }
}
