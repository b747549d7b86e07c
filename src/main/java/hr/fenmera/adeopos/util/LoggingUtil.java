/*
 * Reports errors to Firebase Crashlytics and events to Firebase Analytics, tagging each report
 * with details about the POS. The setters store company, POS, device and user details in static
 * fields that each later call to e reads. If a setter has not run yet, its key is simply missing
 * from reports. The shorter e overloads lead to the five-argument one, which writes custom keys,
 * then a log line, then the exception, in that order. Analytics events are turned from a string
 * map into a Bundle by logCustomEvent.
 */
package hr.fenmera.adeopos.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.exception.AdeoApiException;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoggingUtil {
  /**
   * Process-wide details; each stays null until its setter runs, and a null value is not written
   * as a custom key at all.
   */
  private static String posGuid;        // AKA Pos integration id
  private static String userName;
  private static String companyName;
  private static String orgUnitCode;
  private static String posNumber;
  private static String deviceId;

  private static final String FB_CSTM_KEY_POS_INTEGRATION_ID = "Pos integration id";
  private static final String FB_CSTM_KEY_USER_NAME = "User name";
  private static final String FB_CSTM_KEY_COMPANY_NAME = "Company name";
  private static final String FB_CSTM_KEY_ORG_UNIT_CODE = "Org unit code";
  private static final String FB_CSTM_KEY_POS_NUMBER = "Pos number";
  private static final String FB_CSTM_KEY_DEVICE_ID = "DeviceId";
  private static final String FB_CSTM_KEY_TAG = "TAG";
  private static final String FB_CSTM_KEY_ERROR_CODE = "errorCode";
  private static final String FB_CSTM_KEY_ERROR_MESSAGE = "errorMessage";
  private static final String FB_CSTM_KEY_ERROR_DETAILS = "errorDetails";
  private static final String FB_CSTM_KEY_TIME = "Time";

  public static final String FB_CSTM_KEY_EXTERNAL_REQUEST_JSON = "ExternalRequestJson";

  /**
   * Copies four values from basicData, which must not be null; userName and deviceId come from
   * their own setters.
   */
  public static void setBasicData(BasicData basicData) {
    posGuid = basicData.getPosIntegrationId();
    companyName = basicData.getCompanyName();
    orgUnitCode = basicData.getOrgUnitCode();
    posNumber = basicData.getPosNumber();
  }

  public static void setDeviceId(String deviceId) {
    LoggingUtil.deviceId = deviceId;
  }

  /**
   * Stores an empty string rather than null when the user or its name is missing, so the User name
   * key is then written as empty.
   */
  public static void setUserName(PosUser posUser) {
    userName = getUsername(posUser);
  }

  /**
   * Uses the throwable's message as the log text, or an empty string when t is null or its message
   * is empty.
   */
  public static void e(String tag, Throwable t) {
    String message = "";
    if (t != null && StringUtils.isNotEmpty(t.getMessage())) {
      message = t.getMessage();
    }
    e(tag, message, t);
  }

  /**
   * Crashlytics custom keys stay set for later reports, so every per-call key (tag, error fields,
   * extra key) is reset on each call. This keeps a tag or error code from an earlier error from
   * showing up on this one.
   */
  public static void e(String tag, String message, Throwable t, String appExtCustKey, String appExtCustVAlue) {
    FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
    if (posGuid != null) {
      firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_POS_INTEGRATION_ID, posGuid);
    }
    if (userName != null) {
      firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_USER_NAME, userName);
    }
    if (companyName != null) {
      firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_COMPANY_NAME, companyName);
    }
    if (orgUnitCode != null) {
      firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_ORG_UNIT_CODE, orgUnitCode);
    }
    if (posNumber != null) {
      firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_POS_NUMBER, posNumber);
    }
    if (deviceId != null) {
      firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_DEVICE_ID, deviceId);
    }

    // tag
    if (StringUtils.isNotEmpty(tag)) {
      firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_TAG, tag);
    } else {
      firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_TAG, "");
    }

    // error code, message and details
    firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_ERROR_CODE, "");
    firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_ERROR_MESSAGE, "");
    firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_ERROR_DETAILS, "");
    // Only AdeoApiException supplies these fields. For any other throwable the three keys stay
    // empty from the reset above, and so does any single field that is empty.
    if (t instanceof AdeoApiException) {
      AdeoApiException ex = (AdeoApiException) t;
      if (StringUtils.isNotEmpty(ex.getErrorCode())) {
        firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_ERROR_CODE, ex.getErrorCode());
      }
      if (StringUtils.isNotEmpty(ex.getErrorMessage())) {
        firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_ERROR_MESSAGE, ex.getErrorMessage());
      }
      if (StringUtils.isNotEmpty(ex.getErrorDetails())) {
        firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_ERROR_DETAILS, ex.getErrorDetails());
      }
    }
    firebaseCrashlytics.setCustomKey(FB_CSTM_KEY_TIME, DateTimeUtil.getCurrentDateTime().toString());
    // The extra key is skipped when blank after trimming. It is cleared first and only then given
    // the value, so an empty value still overwrites whatever an earlier call stored under the same
    // key.
    if (StringUtils.isNotEmptyTrimed(appExtCustKey)) {
      firebaseCrashlytics.setCustomKey(appExtCustKey, "");
      if (StringUtils.isNotEmpty(appExtCustVAlue)) {
        firebaseCrashlytics.setCustomKey(appExtCustKey, appExtCustVAlue);
      }
    }

    // set firebase user id, after the custom keys
    if (StringUtils.isNotEmpty(posGuid)) {
      firebaseCrashlytics.setUserId(posGuid);
    }

    // A null message becomes an empty log line; the exception is recorded after the log line.
    firebaseCrashlytics.log(message != null ? message : "");
    firebaseCrashlytics.recordException(t);
  }

  public static void e(String tag, String message, Throwable t) {
    e(tag, message, t, null, null);
  }

  /**
   * Returns an empty string, never null, when posUser or its user name is null.
   */
  public static String getUsername(PosUser posUser) {
    String userName = "";
    if (posUser != null) {
      if (posUser.getUserName() != null) {
        userName = posUser.getUserName();
      }
    }
    return userName;
  }

  /**
   * Reads the POS integration id from the application's BasicData. If the cast or either call
   * throws, the id stays an empty string and the event is still logged.
   */
  public static void logAutoUpdateAcceptedAnalyticsEvent(Context context) {
    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    String posGuid = "";
    try {
      AdeoPOSApplication posApplication = (AdeoPOSApplication) context.getApplicationContext();
      BasicData basicData = posApplication.getBasicData();
      posGuid = basicData.getPosIntegrationId();
    } catch (Exception e) {
    }

    Map<String, String> cstmStringAttrs = new HashMap<>();
    cstmStringAttrs.put(FB_CSTM_KEY_POS_INTEGRATION_ID, posGuid);
    logCustomEvent(firebaseAnalytics, "AutoUpdateAccepted", cstmStringAttrs, null);
  }

  /**
   * Entries with a null key or a null value are left out of the Bundle.
   */
  private static void logCustomEvent(FirebaseAnalytics firebaseAnalytics, String event, Map<String, String> cstmStringAttrs, Map<String, Number> cstmNumberAttrs) {
    Bundle toBeLogged = new Bundle();
    if (cstmStringAttrs != null) {
      for (String a : cstmStringAttrs.keySet()) {
        if (a != null && cstmStringAttrs.get(a) != null) {
          toBeLogged.putString(a, cstmStringAttrs.get(a));
        }
      }
    }
    firebaseAnalytics.logEvent(event, toBeLogged);
  }

}
