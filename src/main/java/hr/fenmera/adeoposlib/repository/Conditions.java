/*
 * Applies a list of where conditions to a greenDAO QueryBuilder, which ANDs them. An empty list
 * leaves the builder unfiltered.
 */
package hr.fenmera.adeoposlib.repository;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

/**
 * Passes a list of conditions to QueryBuilder.where, which takes one condition and varargs.
 */
final class Conditions {

    private Conditions() {
    }

    static <T> QueryBuilder<T> where(QueryBuilder<T> builder, List<WhereCondition> conditions) {
        if (!conditions.isEmpty()) {
            // With one condition, subList(1, 1) is empty and the varargs array has length zero.
            WhereCondition[] more = conditions.subList(1, conditions.size()).toArray(new WhereCondition[0]);
            builder.where(conditions.get(0), more);
        }
        return builder;
    }
}
