/*
 * Holds the two values a fiscal period transaction query can filter on. Both start null, and the
 * setters return the filter for chaining.
 */
package hr.fenmera.adeoposlib.repository.filter;

import java.util.Date;

/**
 * Conditions for fiscal period transaction queries; dateTime selects the whole calendar day it
 * falls on.
 */
public class FiscalPeriodTransactionFilter {

    private Date dateTime;
    private String operation;

    public Date getDateTime() {
        return dateTime;
    }

    /**
     * The Date object is stored as given, not copied, so changing it later also changes the
     * filter.
     */
    public FiscalPeriodTransactionFilter setDateTime(Date dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    public String getOperation() {
        return operation;
    }

    public FiscalPeriodTransactionFilter setOperation(String operation) {
        this.operation = operation;
        return this;
    }
}
