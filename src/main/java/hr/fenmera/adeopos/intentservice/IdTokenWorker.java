/*
 * doWork fetches only for an activated POS that has basic data and the card payment integration
 * on, then reports through a main-thread event. It returns success in every case, so WorkManager
 * does not retry a failed fetch. fetchIdToken, also used by IdTokenIntentService, tries the
 * refresh token first and falls back to a password sign-in. It saves the id token, the refresh
 * token and the fetch time only when an id token was obtained.
 */
package hr.fenmera.adeopos.intentservice;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.integration.restful.firebase.model.RefreshTokenResponse;
import hr.fenmera.adeopos.integration.restful.firebase.model.SignInRequest;
import hr.fenmera.adeopos.integration.restful.firebase.model.SignInResponse;
import hr.fenmera.adeopos.util.IntegrationUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.manager.IParamManager;
import hr.fenmera.adeoposlib.manager.ParamManager;
import hr.fenmera.adeoposlib.util.StringUtils;

/**
 * Hourly job that keeps the id token card payments send (7Pay) fresh: it refreshes the token
 * with the stored refresh token, or signs the POS's token account in again (parameters
 * id_token_user_email and id_token_user_password) when there is none or it was refused.
 */
public class IdTokenWorker extends Worker {

    private static final String TAG = IdTokenWorker.class.getSimpleName();
    /**
     * Package-visible parameter keys under which the tokens persist between runs.
     */
    static final String KEY_ID_TOKEN = "id_token";
    static final String KEY_REFRESH_TOKEN = "id_token_refresh_token";

    public IdTokenWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        AdeoPOSApplication app = (AdeoPOSApplication) getApplicationContext();
        if (app.isActivated() && app.getBasicData() != null && IntegrationUtil.isSevenPayIntegrationOn(app)) {
            boolean success = fetchIdToken(app);
            PosJobs.runOnMainThread(() -> EventFireHelper.fireGetIdTokenFinishedEvent(false, success));
        }
        // Success also when the fetch was skipped or failed; the event carries the real outcome.
        return Result.success();
    }

    /** Stores a new id token and its time; false when none could be had. */
    static boolean fetchIdToken(AdeoPOSApplication app) {
        IParamManager paramManager = app.getParamManager();
        if (paramManager == null) {
            return false;
        }
        String apiKey = app.getString(R.string.firebase_api_key);
        String idToken = null;
        // Null when none is stored yet, which sends the fetch straight to sign-in.
        String refreshToken = paramManager.getStringParam(KEY_REFRESH_TOKEN, null);
        try {
            if (StringUtils.isNotEmpty(refreshToken)) {
                // A refused or failed refresh is only logged, leaving idToken null so that the
                // sign-in below is tried.
                try {
                    RefreshTokenResponse refreshed = app.getSecureTokenService().refreshToken(apiKey, "refresh_token", refreshToken);
                    idToken = refreshed.getIdToken();
                    // The refresh token from the answer replaces the old one in what is saved
                    // below.
                    refreshToken = refreshed.getRefreshToken();
                } catch (Exception e) {
                    LoggingUtil.e(TAG, e);
                }
            }
            // Also reached when a refresh answer carried no id token.
            if (StringUtils.isNullOrEmpty(idToken)) {
                String email = paramManager.getStringParam("id_token_user_email", null);
                String password = paramManager.getStringParam("id_token_user_password", null);
                if (StringUtils.isNullOrEmpty(email) || StringUtils.isNullOrEmpty(password)) {
                    // Without both credentials no token can be had, and nothing stored is changed.
                    return false;
                }
                SignInResponse signIn = app.getIdentityToolkitService().signInWithPassword(apiKey, new SignInRequest(email, password));
                idToken = signIn.getIdToken();
                refreshToken = signIn.getRefreshToken();
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
            return false;
        }
        // Catches a sign-in answer without an id token, so an empty token is never stored.
        if (StringUtils.isNullOrEmpty(idToken)) {
            return false;
        }
        paramManager.saveOrUpdateParam(KEY_ID_TOKEN, idToken);
        paramManager.saveOrUpdateParam(KEY_REFRESH_TOKEN, refreshToken);
        // The fetch time is stored as epoch milliseconds in a decimal string.
        paramManager.saveOrUpdateParam(ParamManager.KEY_LAST_TOKEN_DATETIME, String.valueOf(System.currentTimeMillis()));
        return true;
    }
}
