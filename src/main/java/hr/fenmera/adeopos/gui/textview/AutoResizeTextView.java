/*
 * Turns on AppCompat's uniform auto-sizing in the constructor, with an 8sp floor, 1sp steps and
 * the text size from the attributes as the upper bound.
 */
package hr.fenmera.adeopos.gui.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A text view that shrinks its text (down to 8sp) until it fits its bounds and line limit.
 */
public class AutoResizeTextView extends AppCompatTextView {

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts the current text size from pixels to sp. For example, 48px at scaledDensity 2
        // gives 24sp. The floor of 9 keeps the maximum above the 8sp minimum, because the
        // auto-size configuration rejects a maximum that is not greater than the minimum.
        int maxSp = Math.max(9, Math.round(getTextSize() / getResources().getDisplayMetrics().scaledDensity));
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8, maxSp, 1, TypedValue.COMPLEX_UNIT_SP);
    }
}
