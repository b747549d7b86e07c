/*
 * Sends up to three requests in order through SkFiscalRequestExecutor.sendWithRetry and hands the
 * outcome to the activity's activationCallback(success, message, warning). Each write is sent only
 * when its Base64 data is present. A missing or failed reply stops the sequence and is returned as
 * it is, so onPostExecute can tell apart no reply, a failed call and a status that is not ready.
 */
package hr.fenmera.adeopos.asynctask;

import android.os.AsyncTask;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.EkasaActivationActivity;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaFunction;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaResponse;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.SkFiscalRequestExecutor;
import hr.fenmera.adeoposlib.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sk.galmelia.ekasalib.model.resp.AuthenticationDataStatus;
import sk.galmelia.ekasalib.model.resp.PPEKKStatusResp;

/**
 * Activates the eKasa app for this cash register: writes the identity data and the authentication
 * data (certificate and its password) the cloud gave, both Base64 as kept, then reads the status.
 * Activation succeeds when the status shows both in place; a certificate that expires within 30
 * days makes it a warning.
 */
public class EKasaActivateTask extends AsyncTask<Void, Void, EKasaResponse<?>> {

    /**
     * The bound is inclusive: 30 days left gives a warning, 31 does not.
     */
    private static final int CERTIFICATE_WARNING_DAYS = 30;

    private final EkasaActivationActivity activity;
    private final AdeoPOSApplication app;

    public EKasaActivateTask(EkasaActivationActivity activity) {
        this.activity = activity;
        this.app = (AdeoPOSApplication) activity.getApplicationContext();
    }

    /** The status reply, or the reply of the write that failed (null: no reply). */
    @Override
    protected EKasaResponse<?> doInBackground(Void... params) {
        BasicData basicData = app.getBasicData();
        try {
            if (StringUtils.isNotEmpty(basicData.getSkIdentityData())) {
                String request = new JSONObject().put("identityData", basicData.getSkIdentityData()).toString();
                EKasaResponse<?> response = SkFiscalRequestExecutor.sendWithRetry(app, EKasaFunction.IDENTIFICATION_WRITE, request);
                // A null or failed write is returned at once, so the authentication write and the
                // status read are not attempted.
                if (response == null || !response.isSuccess()) {
                    return response;
                }
            }
            if (StringUtils.isNotEmpty(basicData.getCertificateBase64())) {
                String request = new JSONObject().put("authenticationData", basicData.getCertificateBase64())
                        .put("password", basicData.getCertificatePassword()).toString();
                EKasaResponse<?> response = SkFiscalRequestExecutor.sendWithRetry(app, EKasaFunction.AUTHENTICATION_WRITE, request);
                if (response == null || !response.isSuccess()) {
                    return response;
                }
            }
        } catch (JSONException e) {
            // JSONObject.put throws JSONException only for a null key or a non-finite number, and
            // these string fields give neither, so the exception is turned into an unchecked one.
            throw new IllegalStateException(e);
        }
        // The status request carries no body.
        return SkFiscalRequestExecutor.sendWithRetry(app, EKasaFunction.STATUS, null);
    }

    @Override
    protected void onPostExecute(EKasaResponse<?> response) {
        if (response == null) {
            activity.activationCallback(false, activity.getString(R.string.msg_ekasa_no_response), false);
            return;
        }
        if (!response.isSuccess()) {
            activity.activationCallback(false, response.getFullErrorDetails(), false);
            return;
        }
        // Only the status reply can arrive here as a success, because a write is returned early
        // only when it failed or was null; the cast relies on that.
        PPEKKStatusResp status = (PPEKKStatusResp) response.getResponse();
        if (status == null || !status.getIdentificationDataIsPresent() || status.getAuthenticationDataStatus() != AuthenticationDataStatus.VALID) {
            activity.activationCallback(false, activity.getString(R.string.msg_ekasa_not_ready), false);
            return;
        }
        Integer days = status.getDaysForCertificateToExpire();
        // A missing day count gives no warning; for example, 12 days left reports success with the
        // warning flag set.
        activity.activationCallback(true, null, days != null && days <= CERTIFICATE_WARNING_DAYS);
    }
}
