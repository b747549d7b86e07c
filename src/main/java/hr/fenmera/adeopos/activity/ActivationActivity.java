/*
 * Takes the activation code and starts ActivateTask on a thread pool with the path of either the
 * demo or the production database file, then waits for the task to call activationCallback. A
 * progress dialog blocks the screen from the start of the task until that callback, and onDestroy
 * dismisses it if the screen goes first. On failure the screen stays for another try. On success
 * initApp runs before any basic data is read, then either the eKasa activation or the login screen
 * takes over and this screen finishes.
 */
package hr.fenmera.adeopos.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import hr.fenmera.adeopos.ActivateTask;
import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.helper.ClickGuard;
import hr.fenmera.adeopos.helper.OrientationHelper;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.util.Constants;
import hr.fenmera.adeoposlib.util.StringUtils;

/**
 * First screen of a POS that is not activated: the one-time code from the back office activates
 * it (production database) or starts the demo (demo database). On success the app is initialised
 * and login opens with the activation result; a Slovak company first activates its eKasa device.
 */
public class ActivationActivity extends AppCompatActivity {

    private static final String TAG = "ActivationActivity";

    /**
     * Null until the first activation attempt.
     */
    private ProgressDialog mpDialog = null;
    private EditText otpEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Low-profile mode dims the system bars while the full-screen activation layout is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The orientation is fixed when a layout choice is already stored or when the resources do
        // not allow orientation changes; otherwise it follows the device.
        if (PreferenceUtil.getIsHorizontalLayout(getApplicationContext()) != null
                || !getResources().getBoolean(R.bool.orientation_change_avaliable)) {
            OrientationHelper.setOrientation(this);
        }

        setContentView(R.layout.activation_layout);

        otpEditText = findViewById(R.id.activation_code);
        Button activateButton = findViewById(R.id.button_activate);
        Button demoButton = findViewById(R.id.button_activate_demo);
        activateButton.setOnClickListener(v -> startActivateTask(false));
        demoButton.setOnClickListener(v -> startActivateTask(true));
        ClickGuard.guard(activateButton, demoButton);
    }

    @Override
    protected void onDestroy() {
        AndroidUtil.dismissWithCheck(mpDialog);
        super.onDestroy();
    }

    private void startActivateTask(boolean isDemo) {
        // Surrounding whitespace is trimmed, so a code of only spaces counts as empty and no task
        // starts.
        String otp = otpEditText.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(otp)) {
            MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_warning),
                    getString(R.string.msg_activation_code_required));
            return;
        }
        // The task gets the absolute path of the database file for the chosen mode, demo or
        // production.
        String databaseFile = getString(isDemo ? R.string.app_demo_db_file_name : R.string.app_production_db_file_name);
        // Indeterminate and not cancelable, so the user cannot start another attempt until
        // activationCallback dismisses it.
        mpDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_init), true, false);
        new ActivateTask(isDemo, this, otp, getDatabasePath(databaseFile).getAbsolutePath())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * ActivateTask's result. On failure the user stays here to try again; on success the app is
     * initialised and the next screen opens.
     */
    public void activationCallback(boolean isDemo, boolean success, String message, boolean warningExists) {
        // Dismissed first in both outcomes; on failure the task's message is shown and the entered
        // code stays for a retry.
        AndroidUtil.dismissWithCheck(mpDialog);
        if (!success) {
            MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_error), message);
            return;
        }

        // Must run before getBasicData below, which the Slovakia check reads.
        getApp().initApp();

        // Only a production activation of a Slovak company goes to the eKasa activation; a demo
        // always goes straight to login. The eKasa screen gets none of the activation extras.
        if (!isDemo && getApp().getBasicData().isCompanyInSlovakia()) {
            startActivity(new Intent(this, EkasaActivationActivity.class));
            finish();
            return;
        }

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP together with finish below leaves login without this screen behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These extras tell login that activation opened it and what to show: with a warning, the
        // warning title and message, otherwise the info title and completion message; the demo
        // flag selects the demo login.
        intent.putExtra(Constants.BUNDLE_KEY_IS_ACTIVATION_CALLING_ACTIVITY, true);
        intent.putExtra(Constants.BUNDLE_KEY_ACTIVATION_WARNING_EXISTS, warningExists);
        intent.putExtra(Constants.BUNDLE_KEY_ACTIVATION_TITLE,
                getString(warningExists ? R.string.message_alert_title_warning : R.string.message_alert_title_info));
        intent.putExtra(Constants.BUNDLE_KEY_ACTIVATION_MESSAGE,
                getString(warningExists ? R.string.msg_activation_complete_with_warning : R.string.msg_activation_complete));
        intent.putExtra(Constants.BUNDLE_KEY_START_DEMO_LOGIN, isDemo);
        startActivity(intent);
        finish();
    }

    private AdeoPOSApplication getApp() {
        return (AdeoPOSApplication) getApplicationContext();
    }
}
