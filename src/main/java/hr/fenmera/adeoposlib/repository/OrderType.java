/*
 * Two directions, ascending and descending, for sorting query results.
 */
package hr.fenmera.adeoposlib.repository;

/**
 * Direction of a {@link ResultOrder}.
 */
public enum OrderType {
    ASCENDING,
    DESCENDING
}
