/*
 * Orders receipts by date and time, then by receipt order when the times are equal, with null
 * values before any value. The descending flag negates the combined result, so in that mode nulls
 * come last.
 */
package hr.fenmera.adeoposlib.util.comparator;

import hr.fenmera.adeoposlib.dao.generated.Receipt;

import java.util.Comparator;

/**
 * Receipts by date and time, then by receipt order number (the number the receipt filter's
 * "receipt number" also matches); missing values come first. Descending reverses both.
 */
public class ReceiptDateTimeReceiptNumberOrderComparator implements Comparator<Receipt> {

    private final boolean descending;

    public ReceiptDateTimeReceiptNumberOrderComparator(boolean descending) {
        this.descending = descending;
    }

    @Override
    public int compare(Receipt lhs, Receipt rhs) {
        int result = compareNullsFirst(lhs.getDateTime(), rhs.getDateTime());
        if (result == 0) {
            result = compareNullsFirst(lhs.getReceiptOrder(), rhs.getReceiptOrder());
        }
        return descending ? -result : result;
    }

    private static <T extends Comparable<T>> int compareNullsFirst(T lhs, T rhs) {
        if (lhs == null || rhs == null) {
            // Two nulls count as equal; a single null puts its side first, e.g. lhs null with rhs
            // set gives −1.
            return lhs == null ? (rhs == null ? 0 : -1) : 1;
        }
        return lhs.compareTo(rhs);
    }
}
