/*
 * Runs three fiscal-device operations from buttons and shows each result in a report dialog: a
 * status query, printing unsent registrations and sending unsent registrations. Each handler first
 * shows the progress dialog. It then sends its request through SkFiscalRequestExecutor on the app
 * executor. Back on the UI thread it adds a ReportDialogFragment with text from
 * formatResponseForDisplay and removes the progress dialog. All three operations share the one
 * pDialog field, so when several run at once, the first to finish dismisses the dialog for all of
 * them.
 */
package hr.fenmera.adeopos.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.ReportDialogFragment;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaFunction;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaResponse;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.SkFiscalRequestExecutor;

import sk.galmelia.ekasalib.model.req.PrintUnsentReqistrationReq;

public class EKasaStatusActivity  extends BaseActivity {
    private static final String TAG = "EKasaStatusActivity";

    private ProgressDialog pDialog = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass gets a new bundle that holds only this screen's navigation drawer
        // position, not the incoming savedInstanceState.
        Bundle savedInstanceStateForSuper = new Bundle();
        savedInstanceStateForSuper.putInt("selectedNavigationDrawerItem",getResources().getInteger(R.integer.nav_drawer_ekasa_status_activity_position));
        super.onCreate(savedInstanceStateForSuper);

        // When the base class flags a restart, the layout and click listeners are never set up.
        if (restartApplication) return;

        addToContentFrame(LayoutInflater.from(this).inflate(R.layout.ekasa_status_activity_layout, null));

        findViewById(R.id.show_ekasa_status).setOnClickListener(v -> startGetStatus());
        findViewById(R.id.show_print_unsent_registrations).setOnClickListener(v -> startPrintUnsentRegistrations());
        findViewById(R.id.show_send_unsent_registrations).setOnClickListener(v -> startSendUnsentRegistrations());
    }

    private void startGetStatus() {
        showFiscalizationInProgressDialog();
        getApp().getExecutorService().execute(() -> {
            // The network call runs on the app executor; the dialog and fragment work happens back
            // on the UI thread. A screen destroyed meanwhile shows nothing; one that was left shows
            // the report when it comes back, as the dialog is added allowing state loss.
            EKasaResponse response = SkFiscalRequestExecutor.send(getApp(), EKasaFunction.STATUS,null);
            runOnUiThread(() -> {
                if (isDestroyed()) return;
                getSupportFragmentManager().beginTransaction().add(ReportDialogFragment.newInstance("Status",formatResponseForDisplay(response)),"ReportDialogFragment").commitAllowingStateLoss();
                // When the activity is destroyed, the early return above also skips this
                // dismissal.
                removeFiscalizationInProgressDialog();
            });
        });
    }

    private void startPrintUnsentRegistrations() {
        showFiscalizationInProgressDialog();
        getApp().getExecutorService().execute(() -> {
            // No fields are set on the print request here. It is serialized to JSON on the worker
            // thread and passed as the payload, whereas the status and send calls pass null.
            PrintUnsentReqistrationReq req = new PrintUnsentReqistrationReq();
            EKasaResponse response = SkFiscalRequestExecutor.send(getApp(), EKasaFunction.PRINT_UNSENT,req.toJsonString());
            runOnUiThread(() -> {
                if (isDestroyed()) return;
                getSupportFragmentManager().beginTransaction().add(ReportDialogFragment.newInstance("Status",formatResponseForDisplay(response)),"ReportDialogFragment").commitAllowingStateLoss();
                removeFiscalizationInProgressDialog();
            });
        });
    }

    private void startSendUnsentRegistrations() {
        showFiscalizationInProgressDialog();
        getApp().getExecutorService().execute(() -> {
            EKasaResponse response = SkFiscalRequestExecutor.send(getApp(), EKasaFunction.SEND_UNSENT,null);
            runOnUiThread(() -> {
                if (isDestroyed()) return;
                getSupportFragmentManager().beginTransaction().add(ReportDialogFragment.newInstance("Status",formatResponseForDisplay(response)),"ReportDialogFragment").commitAllowingStateLoss();
                removeFiscalizationInProgressDialog();
            });
        });
    }

    private void showFiscalizationInProgressDialog() {
        // While a dialog is still showing, it is reused, so tapping a second button mid-request
        // does not stack another one. The dialog is indeterminate and the user cannot cancel it.
        if(pDialog != null && pDialog.isShowing()) return;
        pDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_fiscalize), true, false);
    }

    private void removeFiscalizationInProgressDialog() {
        AndroidUtil.dismissWithCheck(pDialog);
    }

    /**
     * Returns an empty string for a null response or for a successful response with no payload. A
     * failure gives three labelled lines with any null part left blank; for example, a null code
     * and the message Timeout give Error Code: , Message: Timeout, Details: on separate lines.
     * Otherwise the payload's own JSON is pretty-printed.
     */
    public static String formatResponseForDisplay(EKasaResponse<?> response) {
        String message = "";
        if (response == null) {
            return message;
        }
        if (!response.isSuccess()) {
            message =
                    "Error Code: "
                            + ((response.getErrorCode() != null) ? response.getErrorCode() : "")
                            + "\nMessage: "
                            + ((response.getErrorMsg() != null) ? response.getErrorMsg() : "")
                            + "\nDetails: "
                            + ((response.getErrorDetails() != null)
                            ? response.getErrorDetails()
                            : "");
            return message;
        }
        if (response.getResponse() == null) {
            return message;
        }
        Object innerResp = response.getResponse();
        String json;
        try {
            // the response type is not known here, so its JSON serializer is looked up by name
            String methodName = "toJsonString";
            Method m = innerResp.getClass().getMethod(methodName);
            json = (String)m.invoke(innerResp);
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
            return message;
        }
        try {
            JsonElement jsonElement = JsonParser.parseString(json);
            Gson g = new GsonBuilder().setPrettyPrinting().create();
            message = g.toJson(jsonElement);
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
            message = (json != null) ? json : "";
        }
        return message;
    }
}
