/*
 * Static discount arithmetic on doubles, each result rounded to cents through NumberUtil.round2.
 */
package hr.fenmera.adeoposlib.util;

import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;

/**
 * Discounts as retail amounts (prices with taxes), as printed and summed in recapitulations.
 */
public class MathUtil {

    private MathUtil() {
    }

    /**
     * The receipt's additional discount in retail terms: what its items' totals lose to it. An
     * item's total is taken before the additional discount, while its net amount with discount
     * and its taxes are taken after it.
     */
    public static double getAdditionalRetailDiscount(Receipt receipt) {
        double discount = 0;
        for (ReceiptItem item : receipt.getReceiptItemList()) {
            // For each item: total, minus reverse charge (null as 0), minus net with discount,
            // minus the three taxes. E.g. total 10.00, net 7.20 and VAT 1.80 leave 1.00. Items are
            // summed unrounded and rounded once at the end.
            discount += item.getTotal() - valueOf(item.getReverseCharge()) - item.getNetAmountWithDiscount()
                    - item.getVatTax() - item.getConsumptionTax() - item.getOtherTax();
        }
        return NumberUtil.round2(discount);
    }

    /**
     * The item discount on price x quantity, e.g. 10 % of 2 x 4.99 is 1.00.
     */
    public static double getRetailDiscount(double price, double qty, double discountPercent) {
        return NumberUtil.round2(price * qty * discountPercent / 100);
    }

    private static double valueOf(Double value) {
        return value == null ? 0 : value;
    }
}
