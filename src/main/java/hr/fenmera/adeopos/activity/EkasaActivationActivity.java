/*
 * Shows a full-screen activation page whose button starts EKasaActivateTask behind a
 * non-cancellable progress dialog. activationCallback handles the result: it either shows the
 * error and stays here, or re-initialises the application and moves to LoginActivity with the
 * outcome passed as extras. While resumed, the screen also listens for finished auto-updates and
 * offers each one in a dialog.
 */
package hr.fenmera.adeopos.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.asynctask.EKasaActivateTask;
import hr.fenmera.adeopos.eventbus.EventBusUtil;
import hr.fenmera.adeopos.eventbus.events.AutoUpdateFinishedEvent;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.AutoUpdateDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.helper.OrientationHelper;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaResponse;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sk.galmelia.ekasalib.model.resp.PPEKKStatusResp;

public class EkasaActivationActivity extends AppCompatActivity {
    private static final String TAG = "EkasaActivationActivity";

    private ProgressDialog mpDialog = null;

    private AutoUpdateDialogFragment autoUpdateDialogFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate STARTED");
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

        // The orientation is fixed when a layout preference is stored or when the resources say
        // orientation change is not available.
        if ((PreferenceUtil.getIsHorizontalLayout(getApplicationContext()) != null) || (!getResources().getBoolean(R.bool.orientation_change_avaliable))) {
            OrientationHelper.setOrientation(this);
        }

        setContentView(R.layout.ekasa_activation_layout);

        Button activateBtn = findViewById(R.id.buttonActivateEkasa);
        activateBtn.setOnClickListener(view -> startActivateTask());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so auto-update events reach
        // this screen only while it is resumed.
        EventBusUtil.register(this);
    }

    @Override
    protected void onPause() {
        EventBusUtil.unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog left up by an unfinished activation, so it does not outlive
        // the activity.
        AndroidUtil.dismissWithCheck(this.mpDialog);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AutoUpdateFinishedEvent event) {
        // A repeated event is ignored while the update dialog is showing, so only one appears at a
        // time.
        if(autoUpdateDialogFragment != null && autoUpdateDialogFragment.getDialog() !=null && autoUpdateDialogFragment.getDialog().isShowing()) return;
        this.autoUpdateDialogFragment = AutoUpdateDialogFragment.newInstance(event.updateFilePath);
        autoUpdateDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    public void startActivateTask() {
        this.mpDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_init), true, false);
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new EKasaActivateTask(EkasaActivationActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void activationCallback(boolean activationSuccessful, String activationMessage, boolean warning) {
        // The progress dialog is dismissed on both outcomes. After a failure the user stays here
        // and can tap activate again.
        AndroidUtil.dismissWithCheck(this.mpDialog);
        if (!activationSuccessful) {
            MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_error), activationMessage);
            return;
        }
        // The app is re-initialised before the login screen starts. If LoginActivity is already in
        // the task, CLEAR_TOP clears the activities above it, and finish drops this screen. The
        // warning flag picks both the title and the message.
        getApp().initApp();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String title = getString(warning? R.string.message_alert_title_warning: R.string.message_alert_title_info);
        String message = getString(warning? R.string.msg_activation_complete_with_warning: R.string.msg_activation_complete);
        intent.putExtra("ACTIVATION_WARNING_EXISTS", warning);
        intent.putExtra("ACTIVATION_TITLE", title);
        intent.putExtra("ACTIVATION_MESSAGE", message);
        intent.putExtra("IS_ACTIVATION_CALLING_ACTIVITY",true);
        startActivity(intent);
        finish();
    }

    public void getStatusCallback(EKasaResponse<PPEKKStatusResp> resp) {
        // Only dismisses the progress dialog; the status response is not read.
        AndroidUtil.dismissWithCheck(this.mpDialog);
    }

    private AdeoPOSApplication getApp() {
        // The cast throws ClassCastException unless the application class is AdeoPOSApplication.
        return (AdeoPOSApplication) getApplicationContext();
    }
}
