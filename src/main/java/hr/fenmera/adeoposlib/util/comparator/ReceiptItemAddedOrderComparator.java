/*
 * Sorts receipt items by ascending added order; Integer.compare avoids the overflow a subtraction
 * could hit, and equal orders compare as 0.
 */
package hr.fenmera.adeoposlib.util.comparator;

import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;

import java.util.Comparator;

/**
 * Receipt items in the order they were added to the receipt.
 */
public class ReceiptItemAddedOrderComparator implements Comparator<ReceiptItem> {

    @Override
    public int compare(ReceiptItem lhs, ReceiptItem rhs) {
        return Integer.compare(lhs.getAddedOrder(), rhs.getAddedOrder());
    }
}
