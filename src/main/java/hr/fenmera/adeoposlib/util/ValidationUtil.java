/*
 * Static checks of entered values: identifiers give a boolean, form fields a localized message or
 * null when valid. Each identifier check rejects null, the wrong length and non-digits with a
 * whole-string regex. It then recomputes the check digit from the leading digits and compares it
 * with the last one. OIB and PIB share one ISO 7064 routine that differs only in the length it
 * expects.
 */
package hr.fenmera.adeoposlib.util;

import android.content.Context;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.model.DbBasicData;

/**
 * Checks of entered values: identification numbers by their check digit (HR OIB, RS PIB and
 * JMBG, GTIN barcodes) and simple form fields.
 */
public class ValidationUtil {

    private ValidationUtil() {
    }

    /**
     * GTIN-8, -12 (UPC-A), -13 (EAN) or -14 with a correct check digit: from the right, the
     * digits before the check digit are weighted 3, 1, 3, ... and the check digit brings the sum
     * to a multiple of 10.
     */
    public static boolean validGTIN(String gtin) {
        // matches() needs the whole string to fit one alternative, so lengths 9 to 11 fail here.
        if (gtin == null || !gtin.matches("[0-9]{8}|[0-9]{12,14}")) {
            return false;
        }
        int last = gtin.length() - 1;
        int sum = 0;
        for (int i = last - 1; i >= 0; i--) {
            // The digit right before the check digit, and every second digit to its left, weighs
            // 3. For "96385074", the digits 7,0,5,8,3,6,9 weigh 3,1,3,1,3,1,3: 21+0+15+8+9+6+27 =
            // 86.
            sum += (gtin.charAt(i) - '0') * ((last - i) % 2 == 1 ? 3 : 1);
        }
        // For 86, (10 − 6) % 10 = 4, which matches the last digit; the outer % 10 makes a sum
        // divisible by 10 give 0, not 10.
        return (10 - sum % 10) % 10 == gtin.charAt(last) - '0';
    }

    /**
     * Croatian OIB: 11 digits, the last an ISO 7064 MOD 11,10 check digit.
     */
    public static boolean validOIB(String oib) {
        return iso7064Mod1110(oib, 11);
    }

    /**
     * Serbian PIB: 9 digits, the last an ISO 7064 MOD 11,10 check digit.
     */
    public static boolean validRsPIB(String pib) {
        return iso7064Mod1110(pib, 9);
    }

    /**
     * JMBG: 13 digits, the last a weighted MOD 11 check digit (weights 7..2 twice; 10 and 11 give 0).
     */
    public static boolean validJMBG(String jmbg) {
        if (jmbg == null || !jmbg.matches("[0-9]{13}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (jmbg.charAt(i) - '0') * (7 - i % 6);
        }
        // control lies in 1..11: a remainder of 2 gives 9, while remainders 1 and 0 give 10 and
        // 11, and both of those are read as 0.
        int control = 11 - sum % 11;
        return (control > 9 ? 0 : control) == jmbg.charAt(12) - '0';
    }

    /**
     * A Serbian tax identification: a PIB or a JMBG.
     */
    public static boolean validTIN(String tin) {
        // PIB needs 9 digits and JMBG 13, so at most one of the two checks can pass a given
        // string.
        return validRsPIB(tin) || validJMBG(tin);
    }

    /**
     * True when the value's text is a whole number of at least 0.
     */
    public static boolean isIntAndNotNegative(Object value) {
        try {
            // Null becomes "null" and fails to parse; decimals such as "1.0" and values beyond the
            // int range fail too.
            return Integer.parseInt(String.valueOf(value)) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when the text is a number (dot as decimal separator) other than 0.
     */
    public static boolean isNumberAndNotZero(String value) {
        if (value == null) {
            return false;
        }
        try {
            return Double.parseDouble(value) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The Serbian buyer note (the buyer's cost center field of the invoice) is a two-digit code,
     * a colon and a value, e.g. "10:12345", whitespace aside. Returns the message to show, or
     * null when the note is valid.
     */
    public static String validateBuyerNote(String buyerNote, Context context) {
        // Whitespace is removed first, so "10 : 123" passes; "10:" fails because ".+" needs at
        // least one character after the colon.
        if (buyerNote != null && buyerNote.replaceAll("\\s+", "").matches("[0-9]{2}:.+")) {
            return null;
        }
        return context.getString(R.string.validation_buyer_note_format);
    }

    /**
     * A discount percent (of an item or of the whole receipt) lies between 0 and 100. Returns the
     * message to show, or null when the percent is valid.
     */
    public static String validateDiscountPercent(double discountPercent, Context context, DbBasicData basicData) {
        if (discountPercent >= 0 && discountPercent <= 100) {
            return null;
        }
        return context.getString(R.string.validation_discount_percent_range);
    }

    private static boolean iso7064Mod1110(String number, int length) {
        if (number == null || number.length() != length || !number.matches("[0-9]+")) {
            return false;
        }
        int rest = 10;
        for (int i = 0; i < length - 1; i++) {
            rest = (rest + number.charAt(i) - '0') % 10;
            // rest starts at 10 and stays within 1..10, since a 0 after the mod-10 step is read as
            // 10. For a first digit 3: (10 + 3) % 10 = 3, then 3 × 2 % 11 = 6.
            rest = (rest == 0 ? 10 : rest) * 2 % 11;
        }
        // The check digit is 11 − rest, with 10 (from rest 1) written as 0; for example, rest 6
        // needs 5.
        return (11 - rest) % 10 == number.charAt(length - 1) - '0';
    }
}
