/*
 * Tests validGTIN on the 8-, 12- and 13-digit GTIN lengths; a changed check digit, a letter or
 * null must fail.
 */
package hr.fenmera.adeoposlib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Serbian receipts print an item's barcode only when its GTIN check digit is right.
public class ValidationUtilTest {

    @Test
    public void checksGtinCheckDigit() {
        assertTrue(ValidationUtil.validGTIN("4006381333931"));   // EAN-13
        // Weighting 9638507 by 3,1,3,1,3,1,3 gives 86, and the next multiple of ten, 90, leaves
        // check digit 4.
        assertTrue(ValidationUtil.validGTIN("96385074"));        // EAN-8
        assertTrue(ValidationUtil.validGTIN("036000291452"));    // UPC-A
        assertFalse(ValidationUtil.validGTIN("4006381333932"));
        assertFalse(ValidationUtil.validGTIN("400638133393"));   // 12 digits, wrong check
        assertFalse(ValidationUtil.validGTIN("40063813339A1"));
        assertFalse(ValidationUtil.validGTIN(null));
    }
}
