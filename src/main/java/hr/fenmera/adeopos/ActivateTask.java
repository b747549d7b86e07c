/*
 * Activates the device off the UI thread. It sends the one-time password, the culture string and
 * the client version to the cloud service, and retries when the call throws. When the response
 * reports success, it creates the local database and stores the returned data in one DAO
 * transaction through ActivationSaveDataCallable, deleting the database file if saving fails. The
 * outcome is collected in fields during doInBackground: the success flag, a user message, and
 * whether the device's time zone or clock disagrees with the cloud. onPostExecute then hands that
 * outcome to the activity's activationCallback.
 */
package hr.fenmera.adeopos;

import android.os.AsyncTask;
import android.util.Log;

import hr.fenmera.adeopos.activity.ActivationActivity;
import hr.fenmera.adeopos.integration.restful.cloud.model.ActivateResponse;
import hr.fenmera.adeopos.integration.restful.cloud.model.ActivationRequest;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudParameter;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;

import java.util.TimeZone;

public class ActivateTask extends AsyncTask<Void, Void, Void> {

    public static final String TAG = "ActivateTask";
    private final ActivationActivity mActivationActivity;
    private final boolean mIsDemo;
    private final String mOtp;
    private final String mDatabaseFileFullPath;
    /**
     * The outcome fields are written only in doInBackground and read only in onPostExecute;
     * mSuccess and warningExists stay false and mMessage stays empty unless a branch below sets
     * them.
     */
    private boolean mSuccess = false;
    private String mMessage = "";
    private boolean warningExists = false;

    public ActivateTask(boolean isDemo, ActivationActivity activationActivity, String otp,
                        String databaseFileFullPath) {
        mIsDemo = isDemo;
        mActivationActivity = activationActivity;
        mOtp = otp;
        mDatabaseFileFullPath = databaseFileFullPath;
    }

    @Override
    protected Void doInBackground(Void... v) {
        ActivateResponse activateResponse = null;
        boolean callSucceeded = false;
        // The application context is cast to AdeoPOSApplication, which supplies the cloud service,
        // the database setup and the DAO session used below.
        AdeoPOSApplication adeoPOSApplication = (AdeoPOSApplication) mActivationActivity.getApplicationContext();

        // try the activation call up to three times before giving up
        int attempt = 0;
        while (true) {
            try {
                String clientVersion = String.valueOf(AndroidUtil.getPosVersion());
                String culture = mActivationActivity.getString(R.string.culture);
                activateResponse = adeoPOSApplication.getCloudService().Activate(
                        new ActivationRequest(mOtp, culture, clientVersion));
                callSucceeded = true;
                break;

            } catch (Exception e) {
                // The counter is incremented before the comparison, so failures one and two retry
                // at once with no delay. The third failure makes attempt 3, logs the exception and
                // leaves activateResponse null.
                if (++attempt != 3) {
                    continue;
                }
                Log.d(TAG, "", e);
                LoggingUtil.e(TAG, e);
                break;
            }
        }

        // A call that returned without throwing but gave no response is logged with a fresh
        // exception so the log carries a stack trace; it then falls into the connection-failure
        // branch below.
        if (activateResponse == null && callSucceeded) {
            LoggingUtil.e(TAG, "Activate call returned null", new Exception());
        }

        if (activateResponse == null) {
            // A missing response, whether from three failures or a null return, yields the
            // connection-failure text, with a separate string for demo activation.
            mMessage = adeoPOSApplication.getString(mIsDemo ? R.string.msg_alert_connection_failure_demo : R.string.msg_alert_connection_failure);

        } else if (activateResponse.getErrorCode() != 1) {
            // Any error code other than 1 is a refusal from the server, and its message is shown
            // as returned.
            mMessage = activateResponse.getErrorMessage();

        } else {

            try {

                // The database is created before the transaction so the DAO session exists; on any
                // failure while saving the database file is deleted, leaving no half-activated state
                // on disk.
                adeoPOSApplication.setupDatabase(mIsDemo);

                // callInTx runs the callable inside one database transaction, so an exception from
                // any save rolls the inserts back and reaches the catch blocks below.
                adeoPOSApplication.getDaoSession().callInTx(new ActivationSaveDataCallable(
                                adeoPOSApplication,
                                activateResponse,
                                adeoPOSApplication.getRepositoryProvider()
                        )
                );

                // Success is set only after the transaction completes; a failure in the warning
                // check below does not undo it but is treated as a warning.
                mSuccess = true;
                try {
                    warningExists = showWarningAboutTimezoneOrDateTime(activateResponse);
                } catch (Exception warningException) {
                    warningExists = true;
                    LoggingUtil.e(TAG, warningException);
                }

            } catch (AdeoPOSException adeoPOSException) {
                // Domain errors carry a message meant for the user, such as a receipt conversion
                // error that names the receipt number; other exceptions get the generic text.
                mMessage = adeoPOSException.getMessage();
                AndroidUtil.deleteDbFile(mDatabaseFileFullPath, adeoPOSApplication);
                LoggingUtil.e(TAG, adeoPOSException);

            } catch (Exception e) {
                mMessage = adeoPOSApplication.getString(R.string.msg_act_alert_generic);
                AndroidUtil.deleteDbFile(mDatabaseFileFullPath, adeoPOSApplication);
                LoggingUtil.e(TAG, e);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // Runs on the UI thread after doInBackground and passes the collected outcome to the
        // activity.
        mActivationActivity.activationCallback(mIsDemo, mSuccess, mMessage, warningExists);
    }

    /**
     * Returns true, meaning show a warning, unless both the company time zone and the cloud's UTC
     * time agree with the device. A missing parameter list or key leaves its flag false, so a
     * response where only company_timezone matches still returns true. The clock check passes when
     * the gap between device time and the parsed UTC time is under the tolerance in minutes read
     * from resources.
     */
    private boolean showWarningAboutTimezoneOrDateTime(ActivateResponse response) {
        boolean matchTimezone = false;
        boolean matchCurrentTime = false;

        if (response != null && response.getParameterList() != null && response.getParameterList().size() > 0) {
            for (CloudParameter p : response.getParameterList()) {
                if (p.getKey().equals("company_timezone")) {
                    matchTimezone = DateTimeUtil.timeZoneRulesSameAsDefault(p.getValue());

                } else if (p.getKey().equals("current_time_utc")) {
                    int toleranceMinutesDiff = mActivationActivity.getResources().getInteger(R.integer.clock_tolerance_diff_in_minutes);
                    matchCurrentTime = DateTimeUtil.dateTimeDiffIsLessThan(
                            DateTimeUtil.getCurrentDateTime(),
                            DateTimeUtil.parseDateTime(p.getValue(), DateTimeFormat.CLOUD_SYSTEM_DATE_TIME, TimeZone.getTimeZone("UTC")),
                            toleranceMinutesDiff);
                }

            }
        }

        return !(matchTimezone && matchCurrentTime);
    }
}
