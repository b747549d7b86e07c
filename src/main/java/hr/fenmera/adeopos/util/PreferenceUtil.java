/*
 * All reads and writes go through getPreferences, so every method works on the same default file.
 * The setters differ only in using apply or commit.
 */
package hr.fenmera.adeopos.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Device settings in the default SharedPreferences, the file the settings screen edits. Check
 * boxes are stored as booleans, list and text entries as strings.
 */
public class PreferenceUtil {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /** The chosen layout, or null while the user has not chosen one. */
    public static Boolean getIsHorizontalLayout(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // contains separates "never chosen" (null) from a stored false, so the false default
        // passed to getBoolean is never used.
        return preferences.contains("is_horizontal_layout") ? Boolean.valueOf(preferences.getBoolean("is_horizontal_layout", false)) : null;
    }

    /** Whether printers replace the Croatian letters by plain ones (for printers without them). */
    public static Boolean getIsReplaceDiacriticSignsEnabled(Context context) {
        // An unset value counts as false.
        return getBooleanPreference(context, "is_replace_diacritic_signs_enabled", false);
    }

    public static void setSharedPreferenceValue(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void setSharedPreferenceValue(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /** Writes synchronously, so the value is on disk when this returns. */
    public static void setSharedPreferenceValueCommit(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void removeSharedPreference(Context context, String key) {
        // After removal, reads return the caller's default again.
        getPreferences(context).edit().remove(key).apply();
    }
}
