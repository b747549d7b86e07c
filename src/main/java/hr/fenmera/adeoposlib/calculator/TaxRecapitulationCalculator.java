/*
 * Base for calculators that sum taxes for one receipt or a list of receipts into an
 * AllTaxesHolder, with two comparators for ordering pipe-separated tax keys.
 */
package hr.fenmera.adeoposlib.calculator;

import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.model.BasicData;

import java.util.Comparator;
import java.util.List;

public abstract class TaxRecapitulationCalculator {
    /**
     * Orders keys of the form first|second|number by the first two fields as text, then the third
     * as a number. So "X|Y|5" sorts before "X|Y|25", though as plain strings it would come after.
     * Each key needs at least three fields, and the third must parse as a double.
     */
    static Comparator<String> taxKeyComparator = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            String[] aa = a.split("\\|");
            String[] ba = b.split("\\|");
            int result = aa[0].compareTo(ba[0]);
            if (result == 0) {
                result = aa[1].compareTo(ba[1]);
            }
            if (result == 0) {
                return Double.valueOf(aa[2]).compareTo(Double.valueOf(ba[2]));
            } else {
                return result;
            }

        }
    };

    /**
     * Uses the same text order on the first two fields only; any further fields are ignored, and
     * each key needs at least two.
     */
    static Comparator<String> taxExemptionKeyComparator = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            String[] aa = a.split("\\|");
            String[] ba = b.split("\\|");
            int result = aa[0].compareTo(ba[0]);
            if (result == 0) {
                return aa[1].compareTo(ba[1]);
            } else {
                return result;
            }

        }
    };

    public abstract AllTaxesHolder getTaxRecapitulation(Receipt receipt, ITaxManager taxManager, BasicData basicData);

    public abstract AllTaxesHolder getTaxRecapitulation(List<Receipt> receiptList, ITaxManager taxManager, BasicData basicData);

}
