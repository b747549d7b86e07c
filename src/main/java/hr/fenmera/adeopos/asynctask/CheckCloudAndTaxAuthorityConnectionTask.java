/*
 * Runs a connection check as an AsyncTask. A progress dialog that cannot be cancelled goes up
 * before the work. The background step pings the cloud service and asks the fiscalization provider
 * to check its connection with an echo text. The two outcomes are formatted into one message and
 * shown in an alert when the work is done.
 */
package hr.fenmera.adeopos.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.integration.restful.cloud.model.CloudBaseResponse;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;

/**
 * Settings' connection check: asks the cloud back office and the tax authority (through the
 * fiscalization provider's echo) whether they answer, and shows both results.
 */
public class CheckCloudAndTaxAuthorityConnectionTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = CheckCloudAndTaxAuthorityConnectionTask.class.getSimpleName();
    private final Activity activity;
    private ProgressDialog progressDialog;

    public CheckCloudAndTaxAuthorityConnectionTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.msg_progress_dialog_wait), true, false);
    }

    @Override
    protected String doInBackground(Void... voids) {
        AdeoPOSApplication app = (AdeoPOSApplication) activity.getApplication();

        // Starts as "not OK", so a thrown exception or a null response leaves that result; only
        // error code 1 counts as a good answer.
        String cloudResult = activity.getString(R.string.cloud_connection_check_not_ok);
        try {
            CloudBaseResponse response = app.getCloudService().Ping();
            if (response != null && response.getErrorCode() == 1) {
                cloudResult = activity.getString(R.string.cloud_connection_check_ok);
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }

        String taxAuthorityResult = activity.getString(R.string.tax_authority_connection_check_unavailable);
        // With no POS manager or no provider, the tax authority result stays "unavailable" instead
        // of failing.
        IFiscalizationProvider provider = app.getPosManager() != null ? app.getPosManager().getReceiptManager().getFiscalizationProvider() : null;
        if (provider != null) {
            taxAuthorityResult = provider.checkConnection(activity.getString(R.string.connection_check_echo_text));
        }
        return activity.getString(R.string.connection_check_result, cloudResult, taxAuthorityResult);
    }

    @Override
    protected void onPostExecute(String result) {
        // The progress dialog is dismissed first; the result alert is skipped when the activity is
        // finishing, since it would no longer be on screen.
        AndroidUtil.dismissWithCheck(progressDialog);
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.connection_check_title)
                    .setMessage(result)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
