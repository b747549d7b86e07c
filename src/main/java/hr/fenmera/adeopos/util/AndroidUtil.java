/*
 * Static helpers over platform APIs, each a single call with no state of its own.
 */
package hr.fenmera.adeopos.util;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;

import hr.fenmera.adeopos.BuildConfig;

import java.io.File;

public class AndroidUtil {

    /** The app's version code; the cloud and the minimum-version check compare against it. */
    public static int getPosVersion() {
        return BuildConfig.VERSION_CODE;
    }

    /** The device's ANDROID_ID. */
    public static String getUniqueId(Context context) {
        // On Android 8 and later ANDROID_ID is scoped to the app's signing key, the user and the
        // device, and a factory reset changes it.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Deletes the database file at the path with its journal files. */
    public static boolean deleteDbFile(String path, Context context) {
        return SQLiteDatabase.deleteDatabase(new File(path));
    }

    public static void dismissWithCheck(Dialog dialog) {
        // The isShowing check keeps dismiss from being called on a dialog that is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static boolean isApiHigherThan30() {
        // Above 30 means API level 31 or newer.
        return Build.VERSION.SDK_INT > 30;
    }
}
