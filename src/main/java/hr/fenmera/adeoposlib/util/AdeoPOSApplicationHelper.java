/*
 * Static start-up steps called by the application, sharing no state. initFirebaseLogging turns
 * crash and analytics collection on or off from the is_dev resource. trustAllCertificatesIfTest
 * changes the process-wide HttpsURLConnection defaults in is_dev builds only. initPreferences
 * fills preference defaults and copies one cloud parameter, taken from IParamManager, into shared
 * preferences.
 */
package hr.fenmera.adeoposlib.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.manager.IParamManager;
import hr.fenmera.adeoposlib.model.preferences.ReceiptDeleteType;

import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Start-up steps of the application: crash reporting and analytics, the test builds' TLS
 * setting, the device preferences.
 */
public class AdeoPOSApplicationHelper {

    private AdeoPOSApplicationHelper() {
    }

    /** Crash reports and analytics are collected by release builds only. */
    public static void initFirebaseLogging(Application application) {
        // is_dev is a build resource, so the choice is fixed per build and is the same for both
        // services.
        boolean collect = !application.getResources().getBoolean(R.bool.is_dev);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(collect);
        FirebaseAnalytics.getInstance(application).setAnalyticsCollectionEnabled(collect);
    }

    /**
     * Test builds (is_dev) talk to test servers with self-made certificates: there every HTTPS
     * certificate and host name is accepted.
     */
    @SuppressLint({"TrustAllX509TrustManager", "BadHostnameVerifier"})
    public static void trustAllCertificatesIfTest(Context context) {
        // Release builds return here and leave HttpsURLConnection's defaults as they were.
        if (!context.getResources().getBoolean(R.bool.is_dev)) {
            return;
        }
        TrustManager[] trustAll = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAll, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the settings screen's defaults for the preferences not set yet (all of them again on
     * a first run) and applies the receipt keeping period when the cloud decides it.
     */
    public static void initPreferences(boolean firstRun, Context context, IParamManager paramManager) {
        // firstRun is passed as readAgain. When it is false, Android skips the work once defaults
        // have ever been set. In either case, values already stored are not overwritten.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, firstRun);

        // The parameter arrives as text. Null (the default passed here) or anything Long.parseLong
        // refuses leaves the local preference untouched.
        String receiptDeleteType = paramManager.getStringParam("receipt_delete_type", null);
        if (StringUtils.isWholeNumber(receiptDeleteType)) {
            // Only a value matching some ReceiptDeleteType's value() is stored, e.g. "2" is kept
            // only if a type has value 2. The text is written as it is, and the second flag
            // records that the cloud set it.
            for (ReceiptDeleteType type : ReceiptDeleteType.values()) {
                if (type.value() == Integer.parseInt(receiptDeleteType)) {
                    PreferenceUtil.setSharedPreferenceValue(context, "receipt_delete_type", receiptDeleteType);
                    PreferenceUtil.setSharedPreferenceValue(context, "cloud_receipt_delete_type", true);
                }
            }
        }
    }
}
