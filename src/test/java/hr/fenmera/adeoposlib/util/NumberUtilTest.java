/*
 * Tests NumberUtil's half-up rounding, its kuna and euro conversions, and the text forms of
 * amounts. The locale-separator forms follow the JVM default locale, which one test sets to
 * Croatian and the test class restores afterwards. The dot-separator forms must not change with
 * the locale.
 */
package hr.fenmera.adeoposlib.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

// Amount rounding and the number texts printed on receipts and sent to payment terminals.
public class NumberUtilTest {

    /**
     * Taken when the test object is made, before any test changes the JVM-wide default.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this, the Croatian default set below would leak into tests that run later in the
        // same JVM.
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void roundsHalfUpOnTheDecimalValue() {
        // 2.675 is stored as 2.67499999...; amounts must still round to 2.68, refunds to -2.68.
        assertEquals(2.68, NumberUtil.round2(2.675), 0);
        assertEquals(-2.68, NumberUtil.round2(-2.675), 0);
        assertEquals(1.001, NumberUtil.round(1.0005, 3), 0);
        // Each conversion result is rounded to cents, so 100 kn to euro and back gives 99.98, not
        // 100.
        assertEquals(13.27, NumberUtil.knToEur(100), 0);
        assertEquals(99.98, NumberUtil.eurToKn(13.27), 0);
    }

    @Test
    public void formatsAmountsWithLocaleOrDotSeparator() {
        Locale.setDefault(new Locale("hr", "HR"));
        assertEquals("1.234,57", NumberUtil.formatAsDecimalWithLocaleSeparator(1234.565));
        assertEquals("-1.234,50", NumberUtil.formatAsDecimalWithLocaleSeparator(-1234.5));
        assertEquals("1,500", NumberUtil.formatAsDecimalWithLocaleSeparator(1.5, 3));
        // -0.001 rounds to zero and must print without a minus sign.
        assertEquals("0,00", NumberUtil.formatAsDecimalWithLocaleSeparator(-0.001));
        assertEquals("1234,50", NumberUtil.formatAsDecimalWithLocaleSeparatorWithoutGrouping(1234.5));
        // The positive form drops the sign of a refund and treats null as zero.
        assertEquals("12,50", NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(-12.5));
        assertEquals("0,00", NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(null));
        // Machine text stays with a dot whatever the locale: terminals get 1234.5 as "123450" cents.
        assertEquals("1234.50", NumberUtil.formatAsDecimalWithDotSeparator(1234.5, 2));
        assertEquals("45.123457", NumberUtil.formatAsDecimalWithDotSeparator(45.1234567, 6));
        assertEquals("-3.20", NumberUtil.formatSkNumber(-3.2));
    }
}
