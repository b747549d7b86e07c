/*
 * Builds a keypad of twelve buttons under a line of dots, and keeps the typed digits in one
 * buffer. Every key goes through onKey, which edits the buffer, reports it, and then redraws the
 * dots from what is left. The listener and PIN length can be set at any time; until a listener is
 * set, keys only change the buffer and dots.
 */
package hr.fenmera.adeopos.gui.customview.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A PIN keypad: digits 0-9, delete and clear, with a row of dots for the digits typed. Every key
 * reports the PIN typed so far to input(); when the PIN has the set length it goes to pin() and
 * the keypad is cleared for the next entry.
 */
public class PinLockView extends LinearLayout {

    public interface OnPinInputListener {
        void input(String pin);

        void pin(String pin);
    }

    /**
     * Each inner array is one row of three keys; "C" clears, "<" deletes the last digit, and the
     * labels double as the values onKey tests.
     */
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"C", "0", "<"}};

    /**
     * Holds the digits typed since the last clear or completed PIN.
     */
    private final StringBuilder pin = new StringBuilder();
    private final TextView dots;
    /**
     * The default length is 4. With a length of 0, every key at once reports an empty PIN to
     * pin().
     */
    private int passwordLength = 4;
    private OnPinInputListener onPinInputListener;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        dots = new TextView(context);
        dots.setGravity(Gravity.CENTER);
        dots.setTextSize(24);
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            for (String key : row) {
                Button button = new Button(context);
                button.setText(key);
                // Each lambda captures its own key label, so one handler serves all buttons.
                button.setOnClickListener(v -> onKey(key));
                // Width 0 with weight 1 gives the three keys in a row equal widths.
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
    }

    public void setOnPinInputListener(OnPinInputListener onPinInputListener) {
        this.onPinInputListener = onPinInputListener;
    }

    private void onKey(String key) {
        if ("C".equals(key)) {
            pin.setLength(0);
        } else if ("<".equals(key)) {
            if (pin.length() > 0) {
                pin.setLength(pin.length() - 1);
            }
        } else if (pin.length() < passwordLength) {
            pin.append(key);
        }
        // input() is called for every key, including clear, delete and a dropped digit.
        String typed = pin.toString();
        if (onPinInputListener != null) {
            onPinInputListener.input(typed);
        }
        // Typing the last digit, for example the 4th of "1234", sends input("1234") and then
        // pin("1234"). The buffer is cleared before pin(), so the listener starts with an empty
        // entry.
        if (typed.length() == passwordLength) {
            pin.setLength(0);
            if (onPinInputListener != null) {
                onPinInputListener.pin(typed);
            }
        }
        // Drawn after any clearing, so a completed PIN leaves no dots.
        showDots();
    }

    private void showDots() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pin.length(); i++) {
            // One filled circle per typed digit; the digits themselves are never shown.
            text.append('\u25CF');
        }
        dots.setText(text);
    }
}
