/*
 * Decides whether the app uses its horizontal or vertical layout, and locks an activity's rotation
 * to match. The stored preference is read first, and the device configuration is consulted only
 * when no preference has been saved.
 */
package hr.fenmera.adeopos.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import hr.fenmera.adeopos.util.PreferenceUtil;

/**
 * Horizontal (tablet) or vertical (phone) layout. The user's choice (preference
 * is_horizontal_layout) wins; without one the device's current orientation decides.
 */
public class OrientationHelper {

    public static boolean isHorizontalLayout(Context context) {
        // Null means no preference has been saved. Only then does the device's current orientation
        // decide.
        Boolean horizontal = PreferenceUtil.getIsHorizontalLayout(context);
        if (horizontal != null) {
            return horizontal;
        }
        // Only landscape counts as horizontal, so portrait, square or undefined configurations
        // fall back to the vertical layout.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Locks the activity to the orientation of the chosen layout. */
    public static void setOrientation(Activity activity) {
        // The sensor variants still let the screen turn upside down within the chosen orientation.
        activity.setRequestedOrientation(isHorizontalLayout(activity)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
