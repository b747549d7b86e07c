/*
 * Presents the point-of-sale login screen and turns each way a user can identify themselves
 * (username and password, PIN pad, NFC tag intent, RFID reader event, or a demo start flag) into a
 * LoginData handed to LoginTask. LoginTask first checks that the POS is active and meets the
 * minimum version, then authenticates through the application's user manager on a background
 * thread. On success it records the current user and replaces this screen with PosActivity.
 * onResume registers for event bus events and starts the RFID reader a second later, while onPause
 * closes the reader and unregisters, so both live only while the screen is in the foreground. Sync
 * can be started from the menu or from the minimum-version dialog, and its results come back as
 * events.
 */
package hr.fenmera.adeopos.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeopos.eventbus.EventBusUtil;
import hr.fenmera.adeopos.eventbus.events.AutoUpdateFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.eventbus.events.FullSyncFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.RfidCardNoDetectedEvent;
import hr.fenmera.adeopos.eventbus.events.RfidDriverChangedEvent;
import hr.fenmera.adeopos.eventbus.events.SyncFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.UsbPermissionAcsNfcGrantedEvent;
import hr.fenmera.adeopos.gui.customview.pin.PinLockView;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.AutoUpdateDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.SynchronizationMessageDialogFragment;
import hr.fenmera.adeopos.helper.BroadcastReceiverHelper;
import hr.fenmera.adeopos.helper.ClickGuard;
import hr.fenmera.adeopos.helper.OrientationHelper;
import hr.fenmera.adeopos.helper.UsbHelper;
import hr.fenmera.adeopos.integration.payment.card.m2pay.BraberixHelper;
import hr.fenmera.adeopos.intentservice.PosJobIntentService;
import hr.fenmera.adeopos.peripherals.rfid.IRfidReader;
import hr.fenmera.adeopos.peripherals.rfid.RfidReaderAcsImpl;
import hr.fenmera.adeopos.peripherals.rfid.RfidReaderFactory;
import hr.fenmera.adeopos.receiver.UsbPermissionAcsNfcBroadcastReceiver;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.model.preferences.LoginType;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.Md5Util;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds all login screen state in one activity instance; the fields below are filled in onCreate,
 * onResume or initRfid and read back by the event handlers and LoginTask.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    /**
     * Progress dialog for LoginTask; onPreExecute dismisses any earlier one before showing a new
     * one, and onDestroy dismisses whatever is left.
     */
    private ProgressDialog mpDialog = null;

    /**
     * Kept so that a repeated AutoUpdateFinishedEvent does not stack a second dialog on one that
     * is still showing.
     */
    private AutoUpdateDialogFragment autoUpdateDialogFragment = null;

    /**
     * Shown by startSync and dismissed when SyncFinishedEvent arrives.
     */
    private ProgressDialog syncProgressDialog = null;

    private EditText username = null;

    private EditText password = null;

    private TextView lastSyncText = null;

    /**
     * Exactly one of pinWrapper and usernamePasswordWrapper is visible at a time, as chosen by
     * showHideOptions.
     */
    private View pinWrapper = null;

    private View usernamePasswordWrapper = null;

    /**
     * Visible only when PIN login is enabled, because its menu only switches login type or starts
     * a sync.
     */
    private View loginMenuIcon = null;

    /**
     * Set only by initRfid when the factory returns an RfidReaderAcsImpl; otherwise stays null, as
     * do the getters below.
     */
    private UsbManager mUsbManager = null;

    private UsbDevice mUsbDevice = null;

    /**
     * Created inside the runnable posted from onCreate, passed by initRfid to the USB permission
     * request, and unregistered in onPause through the helper.
     */
    private BroadcastReceiver mBroadcastReceiver = null;

    /**
     * Replaced on every initRfid call and closed in onPause.
     */
    private IRfidReader rfidReader = null;

    /**
     * True for 2000 ms after the first back press; a second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Set only by the exiting back press; onPause reads it to start the BraberixHelper disconnect
     * task.
     */
    private boolean closeApplication = false;

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras read as false, so a plain launch is neither an activation follow-up nor a
        // demo login.
        boolean isActivationCallingActivity = getIntent().getBooleanExtra("IS_ACTIVATION_CALLING_ACTIVITY", false);
        boolean startDemoLogin = getIntent().getBooleanExtra("START_DEMO_LOGIN", false);

        // The demo login runs on the thread pool while onCreate continues; checkIsActivated(true)
        // never redirects, so the screen stays up under it.
        if(startDemoLogin) {
            LoginActivity.LoginTask loginTask = new LoginActivity.LoginTask();
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LoginData(AuthType.DEMO, null, null));
        }

        // When not activated and not demo, this starts ActivationActivity and finishes, so
        // isFinishing turns true and the rest of the setup is skipped.
        checkIsActivated(startDemoLogin);

        if(isFinishing()) {
            return;
        }

        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // Orientation is fixed when a horizontal-layout preference has been stored or the resource
        // says rotation is unavailable; otherwise the system rotates freely.
        if (PreferenceUtil.getIsHorizontalLayout(getApplicationContext()) != null ||
                !getResources().getBoolean(R.bool.orientation_change_avaliable)) {
            OrientationHelper.setOrientation(this);
        }

        setContentView(R.layout.login_layout);

        username = findViewById(R.id.editText1);
        password = findViewById(R.id.editText2);
        // Copies the username field's typeface so both fields render in the same font.
        password.setTypeface(username.getTypeface());
        lastSyncText = findViewById(R.id.text_last_sync);

        pinWrapper = findViewById(R.id.pin_login_wrapper);
        usernamePasswordWrapper = findViewById(R.id.username_password_login_wrapper);
        loginMenuIcon = findViewById(R.id.login_menu_icon);
        Button buttonLogin = findViewById(R.id.buttonLogin);
        TextView appVersionText = findViewById(R.id.text_app_version);
        TextView companyDataText = findViewById(R.id.text_company_data);
        TextView swRsDataText = findViewById(R.id.text_sw_rs_data);
        TextView loginDescriptionText = findViewById(R.id.text_login_description);
        PinLockView pinLockView = findViewById(R.id.pinLockView);

        // Pads the version to three digits, for example 7 becomes "007".
        appVersionText.setText(getString(R.string.version_text, String
                .format("%03d", AndroidUtil.getPosVersion())));
        companyDataText.setText(getPosCompanyData());

        // When isCompanyInSerbia is true, shows manufacturer, software version and this device's
        // unique id over two lines, and hides the login description to make room.
        if(getApp().getBasicData().isCompanyInSerbia()) {
            swRsDataText.setVisibility(View.VISIBLE);
            swRsDataText.setText(String
                    .format("%s%s, %s%s, \n%s%s",
                            getString(R.string.sw_rs_data_manufacturer_name_label),
                            getString(R.string.software_manufacturer),
                            getString(R.string.sw_rs_data_version_label),
                            getString(R.string.rs_software_version_code),
                            getString(R.string.sw_rs_data_serial_label),
                            AndroidUtil.getUniqueId(this.getApplicationContext())
                    ));
            loginDescriptionText.setVisibility(View.GONE);
        }

        // Shows an empty date when no sync has been recorded yet.
        lastSyncText.setText(getString(R.string.last_sync_text, getLastSyncDatetime()));

        // The pin callback starts a PIN login with the entered digits as the identifier; per-digit
        // input is ignored.
        pinLockView.setPasswordLength(getResources().getInteger(R.integer.pin_length));
        pinLockView.setOnPinInputListener(new PinLockView.OnPinInputListener() {
            @Override
            public void input(String pin) { }

            @Override
            public void pin(String pin) {
                // Each login runs on the shared thread pool rather than AsyncTask's serial
                // executor.
                LoginTask loginTask = new LoginTask();
                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LoginData(AuthType.PIN, pin, null));
            }
        });


        // Login
        buttonLogin.setOnClickListener(v -> {
            password.clearFocus();
            username.clearFocus();
            LoginTask loginTask = new LoginTask();
            // The password is passed in plain text; doInBackground MD5-encodes it before
            // authenticating.
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LoginData(AuthType.USERNAME_PASSWORD, username.getText().toString(), password.getText().toString()));
        });


        loginMenuIcon.setOnClickListener(v -> {
            // The menu is rebuilt on each click, so item visibility reflects the current
            // PIN-enabled setting.
            PopupMenu popupMenu = new PopupMenu(this, v);
            popupMenu.getMenuInflater().inflate(R.menu.action_buttons_login_screen, popupMenu.getMenu());
            if (!getApp().getBasicData().isPinLoginEnabled()) {
                popupMenu.getMenu().findItem(R.id.login_screen_menu_pin_login).setVisible(false);
            } else {
                popupMenu.getMenu().findItem(R.id.login_screen_menu_pin_username_password).setVisible(true);
            }
            // Login type choices are stored in preferences under "login_type", then
            // showHideOptions re-evaluates which wrapper is visible.
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.login_screen_menu_pin_login) {
                    PreferenceUtil.setSharedPreferenceValue(getApplicationContext(), "login_type", String.valueOf(LoginType.PIN.value()));
                } else if (item.getItemId() == R.id.login_screen_menu_pin_username_password) {
                    PreferenceUtil.setSharedPreferenceValue(getApplicationContext(), "login_type", String.valueOf(LoginType.USERNAME_PASSWORD.value()));
                } else if (item.getItemId() == R.id.login_screen_menu_sync_last_success) {
                    // Menu sync is a full sync (isUpdateOnly false).
                    startSync(false);
                }

                showHideOptions();

                return true;
            });
            popupMenu.show();

        });

        showHideOptions();

        // Handler bound to the main looper, so these checks run after onCreate returns and the
        // layout is set.
        Handler handler = new Handler();
        handler.post(() -> {
            // An inactive POS only gets a toast; the minimum-version dialog is checked only when
            // the POS is active.
            if (!getApp().getBasicData().isPosActive()) {
                Toast.makeText(this, getString(R.string.msg_alert_pos_inactive), Toast.LENGTH_LONG).show();
            } else if (!getApp().getBasicData().isMinPosVersionOK()) {
                showMinPosVersionDialog();
            }

            // The expiry date is null when no fiscalization provider is configured, which skips
            // the warning.
            Date fiscalizationCertificateValidTo = getApp().getPosManager().getReceiptManager().getFiscalizationProvider() != null ?
                    getApp().getPosManager().getReceiptManager().getFiscalizationProvider().getCertificateValidTo() : null;

            if (fiscalizationCertificateValidTo != null) {
                long daysDifference = DateTimeUtil.getDayDifference(fiscalizationCertificateValidTo, new Date());
                // The notice fires only on exactly 30, 10 or 2 days difference; for example, 9
                // days posts nothing.
                if (daysDifference == 30 || daysDifference == 10 || daysDifference == 2) {
                    EventFireHelper.postUpdateStickyStartupNotificationObjectEvent(getString(R.string.msg_certificate_expiring_soon, daysDifference));
                }
            }

            // initRfid, scheduled one second after onResume, reads this receiver when it requests
            // USB permission.
            mBroadcastReceiver = new UsbPermissionAcsNfcBroadcastReceiver();
        });

        // Shows the title and message passed in the extras; if the warning flag is set, OK also
        // opens the system date settings.
        if(isActivationCallingActivity) {
            boolean activationWarningExists = getIntent().getBooleanExtra("ACTIVATION_WARNING_EXISTS", false);
            MessageDialogFragmentOk.newInstance(
                    getIntent().getStringExtra("ACTIVATION_TITLE"),
                    getIntent().getStringExtra("ACTIVATION_MESSAGE"),
                    (dialog, which) -> {
                        dialog.dismiss();
                        if(activationWarningExists) {
                            this.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                        }
                    }
            ).show(getSupportFragmentManager(), TAG);
        }



    }

    /**
     * Handles NFC tags delivered to the already running activity: the tag id bytes become a hex
     * string used as an RFID identifier.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(isFinishing()) {
            return;
        }

        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            String cardId = StringUtils.byteArrayToHexString(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
            // Tags without a readable id produce an empty string and start no login.
            if (StringUtils.isNotEmpty(cardId)) {
                LoginActivity.LoginTask loginTask = new LoginActivity.LoginTask();
                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LoginData(AuthType.RFID, cardId, null));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(isFinishing()) {
            return;
        }

        // Registered on every resume and matched by the unregister in onPause.
        EventBusUtil.register(this);

        final Handler handler = new Handler();
        // The reader is created 1000 ms after resume, not immediately.
        handler.postDelayed(this::initRfid, 1000);
    }

    /**
     * Closes the reader, runs the disconnect task only when exiting by double back, then
     * unregisters the USB receiver and event bus, so no events reach a paused screen.
     */
    @Override
    protected void onPause() {
        if(rfidReader != null) {
            rfidReader.close(this);
        }

        if (closeApplication) {
            BraberixHelper.startDisconnectTask(getApp());
        }

        BroadcastReceiverHelper.safeUnregisterReceiver(this, mBroadcastReceiver);
        EventBusUtil.unregister(this);

        Log.d(TAG, "Called onDestroy()");

        super.onPause();
    }

    /**
     * Dismisses the login progress dialog so it is not left attached to a destroyed window.
     */
    @Override
    protected void onDestroy() {
        AndroidUtil.dismissWithCheck(mpDialog);
        super.onDestroy();
    }

    /**
     * The first press shows a toast and arms the flag, and a runnable clears it after 2000 ms. A
     * press at 1.5 s exits, while one at 2.5 s starts over.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            closeApplication = true;
            this.finish();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, Res.getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
        final Handler handler = new Handler();
        handler.postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    /**
     * Card numbers from the RFID reader start an RFID login on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RfidCardNoDetectedEvent event) {
        LoginActivity.LoginTask loginTask = new LoginActivity.LoginTask();
        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LoginData(AuthType.RFID, event.cardNo, null));
    }

    /**
     * A driver change reruns initRfid, replacing the reader with a fresh one from the factory.
     */
    @Subscribe
    public void onEvent(RfidDriverChangedEvent event) {
        initRfid();
    }

    /**
     * Fires after the USB permission request from initRfid is granted; initializes the reader that
     * was left uninitialized there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UsbPermissionAcsNfcGrantedEvent event) {
        if(rfidReader != null) {
            rfidReader.init(this);
        }
    }

    /**
     * If the update dialog is still showing, the event is ignored; otherwise a new dialog is shown
     * for the reported update file.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AutoUpdateFinishedEvent event) {
        if(autoUpdateDialogFragment != null &&
                autoUpdateDialogFragment.getDialog() != null &&
                autoUpdateDialogFragment.getDialog().isShowing()) {
            return;
        }

        autoUpdateDialogFragment = AutoUpdateDialogFragment.newInstance(event.updateFilePath);
        autoUpdateDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FullSyncFinishedEvent event) {
        lastSyncText.setText(getString(R.string.last_sync_text, getLastSyncDatetime()));
    }

    /**
     * Always dismisses the sync dialog. Only manual syncs report back: a full sync shows its error
     * list, and an update-only sync warns only when no update file was found.
     */
    @Subscribe
    public void onEvent(SyncFinishedEvent event) {
        AndroidUtil.dismissWithCheck(syncProgressDialog);
        if(event.isSyncManual) {
            if(!event.isUpdateOnly) {
                SynchronizationMessageDialogFragment.newInstance(event.synchronizationErrorList).show(getSupportFragmentManager(), "SynchronizationMessageDialogFragment");
            } else {
                if(!event.updateFileExists) {
                    MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_warning), getString(R.string.new_pos_version_not_found_warning));
                }
            }
        }
    }

    /**
     * Both return null until initRfid finds an ACS reader.
     */
    public UsbManager getUsbManager() {
        return mUsbManager;
    }

    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    /**
     * The PIN pad needs PIN login both enabled and selected; a stored PIN type with PIN login
     * disabled still shows username and password.
     */
    private void showHideOptions() {
        if(getApp().getBasicData().isPinLoginEnabled() && getApp().getBasicData().getLoginType() == LoginType.PIN) {
            pinWrapper.setVisibility(View.VISIBLE);
            usernamePasswordWrapper.setVisibility(View.GONE);
        } else {
            pinWrapper.setVisibility(View.GONE);
            usernamePasswordWrapper.setVisibility(View.VISIBLE);
        }

        if(getApp().getBasicData().isPinLoginEnabled()) {
            loginMenuIcon.setVisibility(View.VISIBLE);
        } else {
            loginMenuIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a localized date-time, or an empty string when there has been no sync.
     */
    private String getLastSyncDatetime() {
        final Date lastSyncDatetime = getApp().getParamManager().getLastSyncDatetime();
        if (lastSyncDatetime != null) {
            return DateTimeUtil.getLocalizedDateTime(lastSyncDatetime);
        }
        return "";
    }

    /**
     * Builds "name org/pos", for example "Shop", "01", "3" gives "Shop 01/3". An empty company
     * name gives an empty result, and an exception keeps the values read before it.
     */
    private String getPosCompanyData() {
        String companyName = "";
        String orgUnit = "";
        String posNumber = "";

        try {
            companyName = getApp().getParamManager().getStringParam("company_name");
            orgUnit = getApp().getParamManager().getStringParam("org_unit_code");
            posNumber = getApp().getParamManager().getStringParam("pos_number");
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }

        String returnValue = "";
        if (StringUtils.isNotEmpty(companyName)) {
            returnValue = String.format("%s %s/%s",
                    companyName,
                    orgUnit,
                    posNumber
            );
        }

        return returnValue;
    }

    /**
     * The identifier is the username, card id, PIN digits, or null for demo; the secret is used
     * only as the password.
     */
    private class LoginData {
        public LoginData(AuthType authType, String identifier, String secret) {
            this.authType = authType;
            this.identifier = identifier;
            this.secret = secret;
        }

        AuthType authType;
        String identifier;
        String secret;
    }

    /**
     * The result is a string resource id describing the error; null means the login succeeded.
     */
    private class LoginTask extends AsyncTask<LoginData, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // Skipped once the activity is finishing, so no dialog is attached to a closing
            // window.
            if(!isFinishing()) {
                AndroidUtil.dismissWithCheck(mpDialog);
                mpDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.msg_progress_dialog_wait), true, false);
            }
        }

        @SuppressLint("WrongThread")
        @Override
        protected Integer doInBackground(LoginData... loginData) {
            Integer errorCode = null;
            PosUser user = null;
            boolean isPosActive = getApp().getBasicData().isPosActive();
            boolean isMinPosVersionOk = getApp().getBasicData().isMinPosVersionOK();

            // Activity and version checks come first, so no authentication is tried on an inactive
            // or outdated POS.
            if (!isPosActive) {
                errorCode = R.string.msg_alert_pos_inactive;
                return errorCode;
            } else if (!isMinPosVersionOk) {
                errorCode = R.string.msg_alert_min_pos_version;
                return errorCode;
            }

            // Dispatches on auth type. Password and PIN are MD5-encoded before lookup, while the
            // RFID identifier is used as given.
            try {
                if (AuthType.USERNAME_PASSWORD.equals(loginData[0].authType)) {
                    String encodedPassword = Md5Util.md5Encode(loginData[0].secret);
                    user = getApp().getUserManager().authenticate(loginData[0].identifier, encodedPassword);
                } else if (AuthType.RFID.equals(loginData[0].authType)) {
                    user = getApp().getUserManager().authenticate(loginData[0].identifier);
                } else if (AuthType.PIN.equals(loginData[0].authType)) {
                    user = getApp().getUserManager().authenticatePin(Md5Util.md5Encode(loginData[0].identifier));
                } else if(AuthType.DEMO.equals(loginData[0].authType)) {
                    user = getApp().getUserManager().authenticateDemo();
                }
            } catch (Exception e) {
                // A thrown exception leaves user null, so the type-specific message below replaces
                // this generic one for password, RFID and PIN; only DEMO keeps it.
                errorCode = R.string.message_alert_title_error;
            }

            if (user == null) {
                if (AuthType.USERNAME_PASSWORD.equals(loginData[0].authType)) {
                    errorCode = R.string.msg_username_and_password_error;
                } else if (AuthType.RFID.equals(loginData[0].authType)) {
                    errorCode = R.string.msg_unknown_rfid_card_error;
                } else if (AuthType.PIN.equals(loginData[0].authType)) {
                    errorCode = R.string.msg_unknown_pin_error;
                }
            } else {
                // The user is stored by id before null is returned as success.
                getApp().getUserManager().setCurrentLoggedInUser(user.getId());
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(Integer message) {
            if(!isFinishing()) {
                AndroidUtil.dismissWithCheck(mpDialog);
            }

            // Success opens PosActivity and finishes, so back does not return to login.
            if (message == null) { // Login was successful
                startActivity(new Intent(LoginActivity.this, PosActivity.class));
                finish();
            } else {
                if(!isFinishing()) {
                    // A minimum-version failure offers sync or download through the dialog; every
                    // other error is a short toast.
                    if (message == R.string.msg_alert_min_pos_version) {
                        showMinPosVersionDialog();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(message), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private AdeoPOSApplication getApp() {
        // The application context is cast to the app class that holds the managers.
        return (AdeoPOSApplication) this.getApplicationContext();
    }

    /**
     * Creates a reader from the factory. An ACS reader needs USB permission first: without it, a
     * request is made and UsbPermissionAcsNfcGrantedEvent later runs init. Exceptions are logged,
     * leaving the reader unset up.
     */
    private void initRfid() {
        this.rfidReader = RfidReaderFactory.getRfid(getApp());

        try {
            if (this.rfidReader instanceof RfidReaderAcsImpl) {
                this.mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

                mUsbDevice = UsbHelper.getAcsNfcDevice(mUsbManager);

                if (!mUsbManager.hasPermission(mUsbDevice)) {
                    UsbHelper.handleUsbPermissionRequesting(this, mBroadcastReceiver, 2118093711, mUsbManager, mUsbDevice);
                } else {
                    rfidReader.init(this);
                }
            } else {
                this.rfidReader.init(this);
            }

        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    private void checkIsActivated(boolean isDemoLogin) {
        if(!getApp().isActivated() && !isDemoLogin) {
            Intent intent = new Intent(this, ActivationActivity.class);
            // Clears activities above an existing ActivationActivity so it comes to the top
            // instead of being stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The flag goes to PosJobIntentService as the "isUpdateOnly" extra, and an update-only run
     * shows the generic wait text. The dialog stays until SyncFinishedEvent dismisses it.
     */
    public void startSync(boolean isUpdateOnly) {
        syncProgressDialog = ProgressDialog.show(this, "", getString(isUpdateOnly ? R.string.msg_progress_dialog_wait : R.string.msg_progress_dialog_sync), true, false);
        Intent intent = new Intent(getApplicationContext(), PosJobIntentService.class);
        intent.putExtra("isUpdateOnly", isUpdateOnly);
        getApplicationContext().startService(intent);
    }

    public void showMinPosVersionDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The message includes the minimum supported version and this POS version; neutral starts
        // a full sync, positive an update-only sync.
        alertDialog.setTitle(getString(R.string.message_alert_title_warning))
                .setMessage(getString(R.string.msg_alert_min_pos_version, getApp().getBasicData().getMinAppVersionSupported(), AndroidUtil.getPosVersion()))
                .setNeutralButton(getString(R.string.min_pos_version_action_sync), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startSync(false);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.min_pos_version_action_download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startSync(true);
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();

        // Guarded after show because AlertDialog buttons exist only once the dialog is shown.
        ClickGuard.guard(
                alert.getButton(AlertDialog.BUTTON_NEUTRAL),
                alert.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * The value chosen here decides which authenticate call doInBackground makes and which error
     * message it returns.
     */
    private enum AuthType {
        USERNAME_PASSWORD, RFID, PIN, DEMO
    }
}
