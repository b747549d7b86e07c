/*
 * Builds a regex once in the constructor, then tests the text as it would read after each edit. A
 * rejected edit returns an empty replacement, so the field keeps its old text.
 */
package hr.fenmera.adeopos.helper;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets a text field hold only a decimal number with at most the given number of decimals (dot
 * separated), and no minus sign when only positive values are allowed.
 */
public class DecimalFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalFilter(int decimals, boolean allowOnlyPositive) {
        String sign = allowOnlyPositive ? "" : "-?";
        // With decimals 0 or below, no dot is allowed. For example, decimals 2 with positive-only
        // gives ^\d*(\.\d{0,2})?$: "12.3" and "12." pass, while "1.234" and "-1" fail.
        String fraction = decimals > 0 ? "(\\.\\d{0," + decimals + "})?" : "";
        pattern = Pattern.compile("^" + sign + "\\d*" + fraction + "$");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Joins the old text before the edit, the inserted text and the old text after the
        // replaced range, giving the full text the edit would produce.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null accepts the edit unchanged and "" drops it. An empty field passes, and so does a
        // lone "-" when negatives are allowed, because \d* accepts no digits.
        return pattern.matcher(result).matches() ? null : "";
    }
}
