/*
 * Robolectric shadow that replaces AbsSpinner.setSelection with the framework's own method, so
 * selection listeners run on layout as on a device.
 */
package hr.fenmera.adeopos;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A spinner's selection as on a device: the listener hears of it when the spinner lays out, not
 * within setSelection (Robolectric's own shadow calls the listener at once, before a fragment that
 * sets the selection in onCreateView has its view).
 */
@Implements(AbsSpinner.class)
public class ShadowDeviceAbsSpinner extends ShadowAbsSpinner {

    /**
     * Robolectric injects the spinner this shadow is attached to.
     */
    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        // Calling realSpinner.setSelection directly would land back in this shadow method. The
        // @Direct reflector reaches the framework's code and bypasses both shadows.
        reflector(AbsSpinnerReflector.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
