/*
 * Static helpers that turn double amounts into rounded doubles or into text, and text back into
 * numbers. round and the private format both pass through BigDecimal.valueOf, which uses the
 * double's shortest decimal text, and then round half up. format chooses separators from the
 * default locale or Locale.ROOT, and grouping on or off, through a DecimalFormat built fresh on
 * each call.
 */
package hr.fenmera.adeoposlib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Rounding and text forms of amounts and quantities. Amounts are rounded half up (away from
 * zero) on their decimal value, so 2.675 gives 2.68 although the double is a bit less. A
 * formatted number always shows exactly the asked number of decimals (2 by default).
 * "Locale separator" forms use the default locale's decimal and grouping separators (hr: 1.234,50)
 * with a plain '-' sign, as printers take ASCII; "dot separator" forms are machine text
 * (12.50, no grouping) that Double.valueOf reads back and payment clients turn into cents.
 */
public class NumberUtil {

    /**
     * Number of decimals used by the format overloads that take no decimals argument.
     */
    private static final int DEFAULT_DECIMALS = 2;

    private NumberUtil() {
    }

    public static double round(double value, int decimals) {
        // E.g. round(-2.675, 2) is -2.68, and round(1.005, 2) is 1.01, because BigDecimal.valueOf
        // sees 1.005 rather than the binary value slightly below it.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public static double round2(double value) {
        return round(value, 2);
    }

    /**
     * Kuna to euro at the fixed conversion rate, rounded to cents.
     */
    public static double knToEur(double amount) {
        // Divides by the factor from Constants and rounds once at the end.
        return round2(amount / Constants.KN_TO_EUR_CONVERSION_FACTOR);
    }

    /**
     * Euro to kuna at the fixed conversion rate, rounded to lipa.
     */
    public static double eurToKn(double amount) {
        return round2(amount * Constants.KN_TO_EUR_CONVERSION_FACTOR);
    }

    public static String formatAsDecimalWithLocaleSeparator(double value) {
        return formatAsDecimalWithLocaleSeparator(value, DEFAULT_DECIMALS);
    }

    public static String formatAsDecimalWithLocaleSeparator(double value, int decimals) {
        // With grouping in the hr locale, 1234.5 gives 1.234,50 and -0.5 gives -0,50.
        return format(value, decimals, true, localeSymbols());
    }

    public static String formatAsDecimalWithLocaleSeparatorWithoutGrouping(double value) {
        return formatAsDecimalWithLocaleSeparatorWithoutGrouping(value, DEFAULT_DECIMALS);
    }

    public static String formatAsDecimalWithLocaleSeparatorWithoutGrouping(double value, int decimals) {
        // The same without grouping, so 1234.5 gives 1234,50 in the hr locale.
        return format(value, decimals, false, localeSymbols());
    }

    /**
     * Absolute value without grouping, as Serbian receipts print refunds; null counts as 0.
     */
    public static String formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(Double value) {
        // Math.abs runs before formatting, so -12.5 prints as 12,50 in the hr locale, and null
        // prints as 0,00.
        return formatAsDecimalWithLocaleSeparatorWithoutGrouping(value == null ? 0 : Math.abs(value));
    }

    public static String formatAsDecimalWithDotSeparator(double value) {
        return formatAsDecimalWithDotSeparator(value, DEFAULT_DECIMALS);
    }

    public static String formatAsDecimalWithDotSeparator(double value, int decimals) {
        // Locale.ROOT symbols give '.' as the decimal point on any device locale, e.g. 1234.5
        // becomes 1234.50.
        return format(value, decimals, false, DecimalFormatSymbols.getInstance(Locale.ROOT));
    }

    /**
     * Amount as the eKasa service takes it: dot separator, two decimals.
     */
    public static String formatSkNumber(double value) {
        return formatAsDecimalWithDotSeparator(value, 2);
    }

    /**
     * The whole number in the text, or the default when it is null or not a whole number.
     */
    public static int valueOfIntWithDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // The text is trimmed first, so " 12 " gives 12. "12.5", "1e3" and values beyond int
            // range give the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The number in the text (dot as decimal separator), or the default when it is null or not
     * a number.
     */
    public static double valueOfDoubleWithDefault(String value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Only '.' is a decimal separator: "12,50" gives the default, while "1e3" reads as
            // 1000.0 and "NaN" as NaN.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static DecimalFormatSymbols localeSymbols() {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        // Puts ASCII '-' in place of the locale's minus sign before the symbols reach the
        // formatter.
        symbols.setMinusSign('-');
        return symbols;
    }

    private static String format(double value, int decimals, boolean grouping, DecimalFormatSymbols symbols) {
        // The pattern groups digits in threes, and setGroupingUsed turns grouping off for the
        // WithoutGrouping and dot forms. Equal minimum and maximum fraction digits pad 12.5 to
        // 12.50 when decimals is 2.
        DecimalFormat format = new DecimalFormat("#,##0", symbols);
        format.setGroupingUsed(grouping);
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        // Matches the BigDecimal rounding below, so the formatter never rounds the already-scaled
        // value a second time.
        format.setRoundingMode(RoundingMode.HALF_UP);
        // Rounded first on the decimal value, which also turns -0.001 into 0.00 rather than -0.00.
        return format.format(BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP));
    }
}
