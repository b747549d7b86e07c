/*
 * Static helpers with no shared state beyond three constant tables. Most return null, false or ""
 * for null input instead of throwing, but join, joinTaxRsCodes and convertUrlStringToJson need a
 * non-null argument. Md5Util relies on byteArrayToHexString, and AdeoPOSApplicationHelper calls
 * isWholeNumber before parsing a cloud parameter.
 */
package hr.fenmera.adeoposlib.util;

import android.util.Base64;

import com.google.gson.JsonObject;

import hr.fenmera.adeoposlib.dao.generated.Tax;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * Null-safe string checks and small conversions (Base64 as UTF-8 text, hex, MAC addresses,
 * diacritics for printers without them). "Trimed" checks ignore leading and trailing whitespace.
 */
public class StringUtils {

    /**
     * The two strings are read by position: the letter at index i becomes the letter at the same
     * index in HR_LETTERS_REPLACED, so both must keep the same length and order.
     */
    private static final String HR_LETTERS = "čćđšžČĆĐŠŽ";
    private static final String HR_LETTERS_REPLACED = "ccdszCCDSZ";
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    public static boolean isNullOrEmptyTrimed(String value) {
        // trim removes only characters up to U+0020, so a non-breaking space counts as text.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotEmptyTrimed(String value) {
        return !isNullOrEmptyTrimed(value);
    }

    /**
     * True when every value has some text other than whitespace.
     */
    public static boolean noneIsNullOrEmptyTrimed(String... values) {
        // No arguments at all gives true.
        for (String value : values) {
            if (isNullOrEmptyTrimed(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The text, or "" for null.
     */
    public static String getValue(String value) {
        return value == null ? "" : value;
    }

    public static boolean equalsIgnoreCase(String first, String second) {
        // Two nulls are equal, but null and "" are not.
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /**
     * Case-sensitive; two nulls are not different.
     */
    public static boolean areDifferent(String first, String second) {
        return first == null ? second != null : !first.equals(second);
    }

    /**
     * True for a non-empty text of the digits 0-9 only.
     */
    public static boolean isAllDigits(String value) {
        // Unlike isWholeNumber, this refuses "-5" and "+5" and accepts a 30-digit text.
        return value != null && value.matches("[0-9]+");
    }

    /**
     * True when Long.valueOf reads the text as a whole number.
     */
    public static boolean isWholeNumber(String value) {
        if (value == null) {
            return false;
        }
        try {
            // Accepts a leading '+' or '-'. Surrounding spaces, decimals such as "1.0", and values
            // beyond Long range are refused.
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The first maxLength characters of the text, or the text itself when not longer.
     */
    public static String cutIfLonger(String value, int maxLength) {
        // Counts UTF-16 chars, e.g. cutIfLonger("abcdef", 4) is "abcd".
        return value != null && value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public static String removeWhitespaces(String value) {
        // \s matches ASCII whitespace only, so a non-breaking space stays in the text.
        return value == null ? null : value.replaceAll("\\s+", "");
    }

    /**
     * Croatian letters with diacritics as their plain letter (č to c, đ to d, ...), one character
     * for one, so text already laid out in columns keeps its width.
     */
    public static String replaceHrLetters(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // E.g. "Đakovo, Čakovec" becomes "Dakovo, Cakovec".
            int index = HR_LETTERS.indexOf(chars[i]);
            if (index >= 0) {
                chars[i] = HR_LETTERS_REPLACED.charAt(index);
            }
        }
        return new String(chars);
    }

    public static String join(String separator, List<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            // The separator is added only once something has been written, so an empty first value
            // adds none: "" and "a" joined with "," give "a". A null value is written as "null".
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * The tax-service codes of the taxes joined with commas, e.g. "A,G" (printed after an item).
     */
    public static String joinTaxRsCodes(List<Tax> taxes) {
        StringBuilder builder = new StringBuilder();
        for (Tax tax : taxes) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            // A tax without an rsCode adds an empty entry, e.g. "A,,G".
            builder.append(getValue(tax.getRsCode()));
        }
        return builder.toString();
    }

    /**
     * Upper-case hex of the bytes, two digits each (card ids, digests); null for null.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits that the shift copies in for negative bytes: byte 0xAF
            // (-81) gives 'A' then 'F'.
            hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }

    /**
     * A Bluetooth address in the form Android takes, 00:11:22:AA:BB:CC, from any spelling of its
     * 12 hex digits (with or without separators, any case).
     */
    public static String formatBluetoothMacAddress(String address) {
        if (address == null) {
            return null;
        }
        // Separators and any other non-hex characters are dropped first, so "00-11-22-aa-bb-cc"
        // and "001122AABBCC" give the same result. With an odd digit count, the last group keeps
        // one digit.
        String hex = address.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) {
                builder.append(':');
            }
            builder.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return builder.toString();
    }

    /**
     * Base64 of the text's UTF-8 bytes, on one line; null for null.
     */
    public static String encodeBase64(String text) {
        if (text == null) {
            return null;
        }
        // NO_WRAP stops Android's Base64 from inserting a line break every 76 characters.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The UTF-8 text encoded in Base64; null for null.
     */
    public static String decodeBase64(String base64) {
        byte[] bytes = decodeBase64ToBinary(base64);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] decodeBase64ToBinary(String base64) {
        // DEFAULT decoding skips line breaks. Text that is not valid Base64 throws
        // IllegalArgumentException.
        return base64 == null ? null : Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * A URL query string (a=1&b=x%20y) as a JSON object of its decoded string values; a name
     * without '=' gets "".
     */
    public static JsonObject convertUrlStringToJson(String query) {
        JsonObject json = new JsonObject();
        // split drops trailing empty pieces and the check below skips inner ones, so "a=1&&b=2&"
        // gives two properties. Only the first '=' splits a pair, so "a=b=c" gives a: "b=c". A
        // repeated name keeps its last value.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int separator = pair.indexOf('=');
            String name = separator < 0 ? pair : pair.substring(0, separator);
            String value = separator < 0 ? "" : pair.substring(separator + 1);
            json.addProperty(urlDecode(name), urlDecode(value));
        }
        return json;
    }

    private static String urlDecode(String text) {
        try {
            // URLDecoder also turns '+' into a space, and a malformed % escape throws
            // IllegalArgumentException. UTF-8 is supported on every Java platform, so the catch is
            // not expected to run.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
