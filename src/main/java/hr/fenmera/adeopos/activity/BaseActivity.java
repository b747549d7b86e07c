/*
 * Base activity for the POS screens: it checks on creation and on resume that the application
 * state and logged-in user are still present, and otherwise sends the user back to login. With a
 * saved state it builds a navigation drawer that launches the other screens; without one it uses
 * the settings layout and no drawer. It delegates every manager getter to the application's POS
 * manager and subscribes to EventBus events that show or dismiss progress dialogs, show toasts, or
 * force a return to login after a user or POS deactivation. A chain of Bluetooth and location
 * permission requests ends by starting PrintService or opening the Bluetooth printer setup screen.
 * Shared flags such as restartApplication, posDeactivated and syncProgressDialog tie the lifecycle
 * callbacks, menu actions and event handlers together.
 */
package hr.fenmera.adeopos.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.EventBusUtil;
import hr.fenmera.adeopos.eventbus.events.AutoUpdateFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.BtPrinterInitFailedEvent;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.eventbus.events.BraberixConnectedEvent;
import hr.fenmera.adeopos.eventbus.events.BraberixCurrentTransactionStatusChanged;
import hr.fenmera.adeopos.eventbus.events.LogToDbEvent;
import hr.fenmera.adeopos.eventbus.events.MessagesUpdatedEvent;
import hr.fenmera.adeopos.eventbus.events.MinPosVersionNotOKEvent;
import hr.fenmera.adeopos.eventbus.events.PosDeactivatedEvent;
import hr.fenmera.adeopos.eventbus.events.PosUsersSyncedEvent;
import hr.fenmera.adeopos.eventbus.events.PrinterErrorEvent;
import hr.fenmera.adeopos.eventbus.events.PrinterInitFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.RemoveGenericProgressDialogEvent;
import hr.fenmera.adeopos.eventbus.events.ShowGenericProgressDialogEvent;
import hr.fenmera.adeopos.eventbus.events.SyncFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.WarehouseBalanceParameterChangedEvent;
import hr.fenmera.adeopos.gui.adapter.NavigationDrawerAdapter;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.AutoUpdateDialogFragment;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.SynchronizationMessageDialogFragment;
import hr.fenmera.adeopos.helper.Foreground;
import hr.fenmera.adeopos.helper.OrientationHelper;
import hr.fenmera.adeopos.helper.UserHelper;
import hr.fenmera.adeopos.integration.payment.card.m2pay.BraberixHelper;
import hr.fenmera.adeopos.intentservice.PosJobIntentService;
import hr.fenmera.adeopos.service.PrintService;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.IntegrationUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.manager.ICountryManager;
import hr.fenmera.adeoposlib.manager.IEventLogManager;
import hr.fenmera.adeoposlib.manager.IFiscalPeriodManager;
import hr.fenmera.adeoposlib.manager.IKdsConnectionInfoManager;
import hr.fenmera.adeoposlib.manager.IMeasurementUnitManager;
import hr.fenmera.adeoposlib.manager.IMessageManager;
import hr.fenmera.adeoposlib.manager.IOrderLocationManager;
import hr.fenmera.adeoposlib.manager.IPartnerManager;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IPosLocationManager;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.manager.IPrintManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.manager.IReceiptStateManager;
import hr.fenmera.adeoposlib.manager.IResourceManager;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.manager.UserManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.preferences.CashDrawerUsageType;
import hr.fenmera.adeoposlib.repository.filter.MessageFilter;
import hr.fenmera.adeoposlib.util.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PosInterface by looking up each manager through getApp on every call, so nothing is
 * cached here. Subclasses inherit the lifecycle checks, the drawer, the options menu handling and
 * the event subscriptions.
 */
public abstract class BaseActivity extends AppCompatActivity implements PosInterface {

    public static final String TAG = "BaseActivity";

    /**
     * Request codes for the permission chain. Codes 4 and 5 mark a chain started from the printer
     * setup menu item. When that chain is granted in full, it opens PrinterSetupBluetoothActivity
     * instead of starting PrintService.
     */
    private static final int ACCESS_FINE_LOCATION_REQUEST_CODE = 1;
    private static final int BLUETOOTH_SCAN_REQUEST_CODE = 2;
    private static final int BLUETOOTH_CONNECT_REQUEST_CODE = 3;
    private static final int BLUETOOTH_CONNECT_REQUEST_CODE_PRINTER_SETTINGS = 4;
    private static final int ACCESS_FINE_LOCATION_REQUEST_CODE_PRINTER_SETTINGS = 5;


    /**
     * Both titles are set to the activity title when the drawer is built; the drawer toggle shows
     * mTitle when closed and mDrawerTitle when opened.
     */
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    protected ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private FrameLayout contentFrame;
    protected Menu menu;
    private NavigationDrawerAdapter navigationDrawerAdapter;
    /**
     * Read back from the saved state under the key "selectedNavigationDrawerItem" and reapplied to
     * the adapter in onCreate, onNewIntent and onResume.
     */
    private int selectedNavigationDrawerItem;

    /**
     * Holds the delayed drawer launch; scheduleLaunchAndCloseDrawer clears it before each post, so
     * only the latest tap is pending.
     */
    private final Handler mDrawerHandler = new Handler();
    /**
     * Runs the auto-dismiss timer of the generic progress dialog; it is cleared before
     * rescheduling so a stale timer cannot close a newer dialog.
     */
    private final Handler genericProgressDialogTimeoutHandler = new Handler();

    /**
     * Set whenever the user is sent back to login because state is missing, no user is logged in,
     * or on logout; onPause reads it.
     */
    protected boolean restartApplication = false;

    /**
     * Set by the user, POS and minimum-version deactivation events; it changes how
     * SyncFinishedEvent is handled, and nothing in this class sets it back to false.
     */
    protected boolean posDeactivated = false;

    /**
     * Kept so a repeated AutoUpdateFinishedEvent does not stack a second dialog while the first is
     * still showing.
     */
    private AutoUpdateDialogFragment autoUpdateDialogFragment = null;
    /**
     * Non-null while a sync started from startSync is in progress; the deactivation handlers skip
     * their immediate redirect while it is set and leave it to SyncFinishedEvent.
     */
    private ProgressDialog syncProgressDialog;
    /**
     * Shown by restartPrinter and dismissed when PrinterInitFinishedEvent arrives.
     */
    private ProgressDialog printerRestartProgressDialog;
    /**
     * Shown by ShowGenericProgressDialogEvent and cleared by the remove event, by the timeout
     * runnable, or updated by Braberix status changes.
     */
    private ProgressDialog genericProgressDialog = null;
    /**
     * Stored so onDestroy can remove the same listener from Foreground.
     */
    private Foreground.Listener foregroundListener;
    /**
     * Remembered across the asynchronous permission dialogs so the BLUETOOTH_SCAN result can pick
     * the matching BLUETOOTH_CONNECT request code.
     */
    private boolean isForPrinterSettings;
    /**
     * Once true, onWindowFocusChanged stops asking for permissions on each focus gain; it is not
     * reset in this class.
     */
    private boolean askedForPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes false so a missing user is not checked yet. The kill check runs again below
        // because redirecting only finishes the activity and the rest of onCreate would still run.
        restartIfApplicationKilled(false);
        if (!isApplicationKilled()) {
            OrientationHelper.setOrientation(this);

            // Only a recreated activity gets the drawer layout; a fresh start uses the settings
            // layout and leaves every drawer field null, which is why later code null-checks
            // mDrawerToggle and navigationDrawerAdapter.
            if (savedInstanceState != null) {
                setContentView(R.layout.base_activity_layout);
                selectedNavigationDrawerItem = savedInstanceState.getInt("selectedNavigationDrawerItem");
            } else {
                setContentView(R.layout.base_activity_settings_layout);
            }

            // Dims the system bars; onResume applies it again because the flag can be lost while
            // the activity is away.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

            // addToContentFrame adds subclass views into this frame.
            contentFrame = (FrameLayout) findViewById(R.id.content_frame);

            if (savedInstanceState != null) {
                mTitle = mDrawerTitle = getTitle();
                // Drawer rows come from items_array; selectItem matches a row's position against
                // the nav_drawer_* integer resources.
                String[] mDrawerItemNames = getResources().getStringArray(R.array.items_array);

                mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                mDrawerList = (ListView) findViewById(R.id.left_drawer);

                navigationDrawerAdapter = new NavigationDrawerAdapter(this, R.layout.drawer_list_item, mDrawerItemNames);
                mDrawerList.setAdapter(navigationDrawerAdapter);
                mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
                navigationDrawerAdapter.setSelectedItem(selectedNavigationDrawerItem);

                // Both callbacks call invalidateOptionsMenu so the menu is rebuilt for the
                // drawer's new open or closed state.
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

                    public void onDrawerClosed(View view) {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setTitle(mTitle);
                        }
                        invalidateOptionsMenu();
                    }

                    public void onDrawerOpened(View drawerView) {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setTitle(mDrawerTitle);
                        }
                        invalidateOptionsMenu();
                    }
                };

                mDrawerLayout.addDrawerListener(mDrawerToggle);
            }

            // The home button is either consumed by the drawer toggle or, in
            // onOptionsItemSelected, treated as a back press.
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setHomeButtonEnabled(true);
            }

            // When the app returns to the foreground without a logged-in user, flag a restart and
            // go back to login. Setting the flag makes onPause disconnect the Braberix device.
            foregroundListener = new Foreground.Listener() {
                @Override
                public void onBecameForeground() {
                    if (getLoggedInUser() == null) {
                        LoggingUtil.e(TAG, "User is null in foreground listener", new Exception());
                        restartApplication = true;
                        redirectToLoginScreen(BaseActivity.this);
                    }
                }

                @Override
                public void onBecameBackground() {
                }
            };
            // Registered on the application's shared Foreground instance so the listener fires
            // when the whole app comes back, not only this activity.
            Foreground.get(getApp()).addListener(foregroundListener);

            // Registered before the permission check below, so events still arrive when onCreate
            // returns early; onDestroy unregisters.
            EventBusUtil.register(this);

            // Returning here skips the sticky print-service check, so PrintService is then started
            // from the permission result or from onWindowFocusChanged instead.
            if (getBasicData().isUsingBluetooth(getApp()) && !hasPermissions()) {
                askForPermissions(false);
                return;
            }

            // A non-null result means a print-service-stopped sticky event was waiting, so the
            // service is started again.
            if (EventFireHelper.popStickyPrintServiceStopped() != null) {
                Intent intent = new Intent(getApplicationContext(), PrintService.class);
                startService(intent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a drawer-built activity has an adapter; it is reattached so the highlighted row
        // matches selectedNavigationDrawerItem.
        if (navigationDrawerAdapter != null) {
            mDrawerList.setAdapter(navigationDrawerAdapter);
            navigationDrawerAdapter.setSelectedItem(selectedNavigationDrawerItem);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Brings the toggle icon in line with the drawer state after the activity has restored its
        // views.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On focus gain with PrintService stopped: a Bluetooth setup missing permissions asks
        // once, and a setup with permissions or without Bluetooth starts the service. For example,
        // Bluetooth in use, permissions missing and already asked leads to neither branch, so
        // nothing happens.
        boolean isPrintServiceRunning = isServiceRunning(PrintService.class);
        if (hasFocus && !isPrintServiceRunning) {
            if (getBasicData().isUsingBluetooth(getApp()) && !hasPermissions() && !askedForPermission) {
                askForPermissions(false);
            } else if (hasPermissions() || !getBasicData().isUsingBluetooth(getApp())) {
                Intent intent = new Intent(getApplicationContext(), PrintService.class);
                startService(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike onCreate, this also redirects when no user is logged in.
        restartIfApplicationKilled(true);
        if (!isApplicationKilled() && !isLoggedInUserNull()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            if (navigationDrawerAdapter != null) {
                mDrawerList.setAdapter(navigationDrawerAdapter);
                navigationDrawerAdapter.setSelectedItem(selectedNavigationDrawerItem);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event handler runs on a destroyed activity.
        Log.d(TAG, "Called onDestroy()");
        EventBusUtil.unregister(this);
        super.onDestroy();
        Foreground.get(getApp()).removeListener(foregroundListener);
    }

    @Override
    public void onPause() {
        // A pending restart disconnects the Braberix device before the activity leaves the
        // foreground.
        if (restartApplication) {
            BraberixHelper.startDisconnectTask(getApp());
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle recompute its icon for the new configuration; skipped when no drawer
        // exists.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the item, which covers the drawer icon tap.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.menu_action_message || itemId == R.id.menu_notifications) {
            Intent intent = new Intent(this, MessagesActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_printer_reinit) {
            restartPrinter();
            return true;
        } else if (itemId == R.id.menu_open_cash_drawer) {
            EventFireHelper.fireOpenCashDrawerEvent();
            return true;
        } else if (itemId == R.id.menu_sync_last_success) {
            startSync();
            return true;
        } else if (itemId == R.id.menu_printer_setup) {
            // Passing true makes the permission chain end by opening the setup screen instead of
            // starting PrintService.
            if (!hasPermissions()) {
                askForPermissions(true);
            } else {
                Intent intent = new Intent(this, PrinterSetupBluetoothActivity.class);
                startActivity(intent);
            }
            return true;
        } else if(itemId == R.id.menu_authentication_data_change) {
            Intent intent = new Intent(this, AuthenticationDataChangeActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_update_braberix_device) {
            updateBraberixDevice();
            return true;
        } else if (itemId == R.id.menu_action_logout) {
            logout();
            return true;
        } else if (itemId == R.id.menu_app_settings) {
            // Users without the view-settings privilege get a warning dialog and the settings
            // screen is not opened.
            if (!UserHelper.hasViewSettingsPrivilege(getLoggedInUser())) {
                MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_warning)
                        , getString(R.string.msg_user_no_privileges_generic));
            } else {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public AdeoPOSApplication getApp() {
        // With no application context it flags a restart and redirects, and the cast below then
        // yields that null context.
        if (getApplicationContext() == null) {
            restartApplication = true;
            redirectToLoginScreen(this);
        }
        return (AdeoPOSApplication) getApplicationContext();
    }

    @Override
    public IReceiptManager getReceiptManager() {
        // Like the other manager getters, it resolves the POS manager through getApp on every
        // call.
        return getPosManager().getReceiptManager();
    }

    @Override
    public IPosManager getPosManager() {
        return getApp().getPosManager();
    }

    @Override
    public IReceiptStateManager getReceiptStateManager() {
        return getPosManager().getReceiptStateManager();
    }

    @Override
    public IPaymentTypeManager getPaymentTypeManager() {
        return getPosManager().getPaymentTypeManager();
    }

    @Override
    public BasicData getBasicData() {
        return getApp().getBasicData();
    }

    @Override
    public PosUser getLoggedInUser() {
        // Returns the user manager's current user, which is null when nobody is logged in;
        // isLoggedInUserNull and the foreground listener test for that.
        return getUserManager().getCurrentLoggedInUser();
    }

    @Override
    public UserManager getUserManager() {
        return getApp().getUserManager();
    }

    @Override
    public IPartnerManager getPartnerManager() {
        return getPosManager().getPartnerManager();
    }

    @Override
    public IFiscalPeriodManager getFiscalPeriodManager() {
        return getPosManager().getFiscalPeriodManager();
    }

    @Override
    public ICountryManager getCountryManager() {
        return getPosManager().getCountryManager();
    }

    @Override
    public IEventLogManager getEventLogManager() {
        return getPosManager().getEventLogManager();
    }

    @Override
    public IKdsConnectionInfoManager getKdsConnectionInfoManager() {
        return getPosManager().getKdsConnectionInfoManager();
    }

    @Override
    public IMeasurementUnitManager getMeasurementUnitManager() {
        return getPosManager().getMeasurementUnitManager();
    }

    @Override
    public ITaxManager getTaxManager() {
        return getPosManager().getTaxManager();
    }

    @Override
    public IResourceManager getResourceManager() {
        return getPosManager().getResourceManager();
    }

    @Override
    public IOrderLocationManager getOrderLocationManager() {
        return getPosManager().getOrderLocationManager();
    }

    @Override
    public IPrintManager getPrintManager() {
        return getPosManager().getPrintManager();
    }

    @Override
    public IPosLocationManager getPosLocationManager() {
        return getPosManager().getPosLocationManager();
    }

    @Override
    public IMessageManager getMessageManager() {
        return getPosManager().getMessageManager();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Above API 30 the grants run as a chain: location, then BLUETOOTH_SCAN, then
        // BLUETOOTH_CONNECT, with each step requesting the next only if it is still missing. Only
        // grantResults[0] is checked, which is fine location for the two-permission request. For
        // example, printer setup on a fresh install sends code 5, then 2, then 4, and the final
        // grant opens the setup screen.
        if (AndroidUtil.isApiHigherThan30()) {
            if (requestCode == ACCESS_FINE_LOCATION_REQUEST_CODE || requestCode == ACCESS_FINE_LOCATION_REQUEST_CODE_PRINTER_SETTINGS) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If scan was already granted, this callback requests nothing further and
                    // starts neither the service nor the setup screen.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, BLUETOOTH_SCAN_REQUEST_CODE);
                    }
                } else {
                    // A denial at any step only shows the warning toast and ends the chain.
                    Toast.makeText(this, R.string.bluetooth_permissions_warning, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == BLUETOOTH_SCAN_REQUEST_CODE) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        // BLUETOOTH_SCAN has a single request code, so isForPrinterSettings
                        // decides which connect code carries the setup intent forward.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, !isForPrinterSettings ? BLUETOOTH_CONNECT_REQUEST_CODE : BLUETOOTH_CONNECT_REQUEST_CODE_PRINTER_SETTINGS);
                    }
                } else {
                    Toast.makeText(this, R.string.bluetooth_permissions_warning, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == BLUETOOTH_CONNECT_REQUEST_CODE || requestCode == BLUETOOTH_CONNECT_REQUEST_CODE_PRINTER_SETTINGS) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Code 3 starts PrintService only when every permission in hasPermissions is
                    // granted. Otherwise, as with code 4, the setup screen opens.
                    if (requestCode == BLUETOOTH_CONNECT_REQUEST_CODE && hasPermissions()) {
                        Intent intent = new Intent(getApplicationContext(), PrintService.class);
                        startService(intent);
                    } else {
                        Intent intent = new Intent(this, PrinterSetupBluetoothActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.bluetooth_permissions_warning, Toast.LENGTH_LONG).show();
                }
            }

        } else {
            // At API 30 and below only location is requested, and hasPermissions then needs just
            // fine and coarse location.
            if (requestCode == ACCESS_FINE_LOCATION_REQUEST_CODE || requestCode == ACCESS_FINE_LOCATION_REQUEST_CODE_PRINTER_SETTINGS) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same split as above: code 1 with all permissions starts the service, and any
                    // other granted case opens the setup screen.
                    if (requestCode == ACCESS_FINE_LOCATION_REQUEST_CODE && hasPermissions()) {
                        Intent intent = new Intent(getApplicationContext(), PrintService.class);
                        startService(intent);
                    } else {
                        Intent intent = new Intent(this, PrinterSetupBluetoothActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.bluetooth_permissions_warning, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public Fragment instantiateFragment(String fragmentName) {
        // Fragments are created by class name through the fragment factory, using the app's class
        // loader.
        return getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentName);
    }

    /**
     * The dialog is indeterminate and not cancelable. Without a timeout it stays until
     * RemoveGenericProgressDialogEvent; with one it closes after that many seconds and shows the
     * timeout toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowGenericProgressDialogEvent event) {
        genericProgressDialog = ProgressDialog.show(this, "", event.message, true, false);
        if (event.timeoutInSecondsToAutoCloseDialog != null) {
            scheduleRemoveDialog(this, event.timeoutInSecondsToAutoCloseDialog);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrinterErrorEvent event) {
        // Only the out-of-paper error gets a toast; every other error type is ignored here.
        if (PrinterErrorEvent.ErrorType.NO_PAPER == event.errorType) {
            Toast.makeText(this, R.string.msg_printer_out_of_paper, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveGenericProgressDialogEvent event) {
        // Clearing the timer first keeps a pending auto-dismiss from firing its timeout toast
        // after the dialog is already gone.
        clearGenericProgressDialogTimeout();
        AndroidUtil.dismissWithCheck(genericProgressDialog);
        genericProgressDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BraberixCurrentTransactionStatusChanged event) {
        // Each status update while a dialog is shown restarts the timeout. For example, with
        // braberix_transaction_timeout_seconds at 60, the dialog closes 60 s after the latest
        // update, not after the first.
        if (event != null && genericProgressDialog != null) {
            if (StringUtils.isNotEmpty(event.message)) {
                genericProgressDialog.setMessage(event.message);
            }
            clearGenericProgressDialogTimeout();
            scheduleRemoveDialog(this, getResources().getInteger(R.integer.braberix_transaction_timeout_seconds));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BraberixConnectedEvent event) {
        Toast.makeText(this, R.string.msg_card_payment_braberix_device_connected, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PosUsersSyncedEvent event) {
        // Acts only when the current user's integration id is in the changed or deleted/inactive
        // lists. It reloads that user by id and treats a missing or inactive result as a
        // deactivation.
        if (event.posUserChangeList.contains(getLoggedInUser().getIntegrationId()) || event.posUsersDeleteOrInactiveList.contains(getLoggedInUser().getIntegrationId())) {
            getUserManager().setCurrentLoggedInUser(getLoggedInUser().getId());
            if (getLoggedInUser() == null || !getLoggedInUser().getIsActive()) {
                posDeactivated = true;
                // While a manual sync dialog is open, the redirect is left to the deactivated
                // branch of the SyncFinishedEvent handler.
                if (syncProgressDialog == null) {
                    Toast.makeText(this, getString(R.string.msg_alert_user_deactivated), Toast.LENGTH_SHORT).show();
                    redirectToLoginScreen(this);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AutoUpdateFinishedEvent event) {
        // A new dialog is created only when none exists or the previous one is no longer showing.
        if (autoUpdateDialogFragment == null || autoUpdateDialogFragment.getDialog() == null || !autoUpdateDialogFragment.getDialog().isShowing()) {
            autoUpdateDialogFragment = AutoUpdateDialogFragment.newInstance(event.updateFilePath);
            autoUpdateDialogFragment.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * No thread mode is given, so EventBus uses its default and delivers on the posting thread;
     * the same holds for the other handlers declared without one.
     */
    @Subscribe
    public void onEvent(BtPrinterInitFailedEvent event) {
        // The printer's MAC address is appended directly to the failure message.
        Toast.makeText(this, getString(R.string.msg_bt_printer_init_failed) + event.macAddress, Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void onEvent(PosDeactivatedEvent event) {
        // Deactivation redirects immediately unless a sync dialog is up, in which case
        // SyncFinishedEvent performs it.
        posDeactivated = true;
        if (syncProgressDialog == null) {
            redirectToLoginScreen(this);
        }
    }

    @Subscribe
    public void onEvent(SyncFinishedEvent event) {
        // When not deactivated, the sync dialog is closed, and only a manual non-report sync shows
        // the result dialog with its error list. When deactivated, only a manual non-report sync
        // closes the dialog, warns if the user is gone or inactive, and returns to login.
        if (!posDeactivated) {
            AndroidUtil.dismissWithCheck(syncProgressDialog);
            syncProgressDialog = null;
            if (event.isSyncManual && !event.isReportSync) {
                SynchronizationMessageDialogFragment synchronizationMessageDialogFragment = SynchronizationMessageDialogFragment.newInstance(event.synchronizationErrorList);
                synchronizationMessageDialogFragment.show(getSupportFragmentManager(), "SynchronizationMessageDialogFragment");
            }
        } else {
            if (event.isSyncManual && !event.isReportSync) {
                AndroidUtil.dismissWithCheck(syncProgressDialog);
                if (getLoggedInUser() == null || !getLoggedInUser().getIsActive()) {
                    Toast.makeText(this, getString(R.string.msg_alert_user_deactivated), Toast.LENGTH_SHORT).show();
                }
                redirectToLoginScreen(this);
            }
        }
    }

    @Subscribe
    public void onEvent(PrinterInitFinishedEvent event) {
        // Closes the dialog opened by restartPrinter once the printer has reinitialised.
        AndroidUtil.dismissWithCheck(printerRestartProgressDialog);
    }

    /**
     * Sticky, so the last posted value is also delivered on registration; onCreate registers after
     * building the adapter, so such a delivery finds it non-null. The refresh is delayed by 200
     * ms.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(WarehouseBalanceParameterChangedEvent event) {
        if (navigationDrawerAdapter != null) {
            new Handler().postDelayed(() -> navigationDrawerAdapter.notifyDataSetChanged(), 200);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogToDbEvent event) {
        if (event != null) {
            // Writes the event's level, key and data through the event log manager on the main
            // thread.
            getPosManager().getEventLogManager().saveEventLogMessage(event.logLevel, event.key, event.data);
        }
    }

    @Subscribe
    public void onEvent(MinPosVersionNotOKEvent event) {
        // Handled exactly like PosDeactivatedEvent: flag set, and redirect deferred while a sync
        // dialog is showing.
        posDeactivated = true;
        if (syncProgressDialog == null) {
            redirectToLoginScreen(this);
        }
    }

    @Subscribe
    public void onEvent(MessagesUpdatedEvent event) {
        // Rebuilding the menu lets showHideMessageBellMenuItem recount unread messages.
        invalidateOptionsMenu();
    }

    protected void addToContentFrame(View v) {
        contentFrame.addView(v);
    }

    /**
     * Shows the cash drawer item unless usage is NEVER_OPEN; missing basic data hides it.
     */
    protected void showHideOpenCashDrawerMenuItem(Menu menu) {
        if (menu != null && menu.findItem(R.id.menu_open_cash_drawer) != null) {
            if (getBasicData() != null && getBasicData().getCashDrawerUsageType() != CashDrawerUsageType.NEVER_OPEN) {
                menu.findItem(R.id.menu_open_cash_drawer)
                        .setVisible(true)
                        .setEnabled(true);
            } else {
                menu.findItem(R.id.menu_open_cash_drawer)
                        .setVisible(false)
                        .setEnabled(false);
            }
        }
    }

    /**
     * The setup item is shown only while the printer is not configured on the cloud side.
     */
    protected void showHideSetupPrinterMenuItem(Menu menu) {
        if (menu != null && menu.findItem(R.id.menu_printer_setup) != null) {
            if (getBasicData() != null && getBasicData().isPrinterNotSetOnCloud()) {
                menu.findItem(R.id.menu_printer_setup)
                        .setVisible(true)
                        .setEnabled(true);
            } else {
                menu.findItem(R.id.menu_printer_setup)
                        .setVisible(false)
                        .setEnabled(false);
            }
        }
    }

    /**
     * Restart is offered when the printer is not set on the cloud or is a Bluetooth printer;
     * otherwise it is hidden.
     */
    protected void showHideRestartPrinterMenuItem(Menu menu) {
        if (menu != null && menu.findItem(R.id.menu_printer_reinit) != null) {
            if (getBasicData() != null && (getBasicData().isPrinterNotSetOnCloud() || getBasicData().getIsPosPrinterBluetooth())) {
                menu.findItem(R.id.menu_printer_reinit)
                        .setVisible(true)
                        .setEnabled(true);
            } else {
                menu.findItem(R.id.menu_printer_reinit)
                        .setVisible(false)
                        .setEnabled(false);
            }
        }
    }

    /**
     * The item is disabled so it acts as a label, and the first name is cut to 18 characters.
     */
    protected void showUserNameOnMenuItem(Menu menu) {
        if (menu != null && menu.findItem(R.id.menu_action_username) != null) {
            menu.findItem(R.id.menu_action_username)
                    .setVisible(true)
                    .setEnabled(false)
                    .setTitle(StringUtils.cutIfLonger(getLoggedInUser().getFirstName(), 18));
        }
    }

    /**
     * The update item follows whether the Braberix integration is on.
     */
    protected void showHideUpdateBraberixDeviceMenuItem(Menu menu) {
        if (menu != null && menu.findItem(R.id.menu_update_braberix_device) != null) {
            if (IntegrationUtil.isBraberixIntegrationOn(getApp())) {
                menu.findItem(R.id.menu_update_braberix_device)
                        .setVisible(true)
                        .setEnabled(true);
            } else {
                menu.findItem(R.id.menu_update_braberix_device)
                        .setVisible(false)
                        .setEnabled(false);
            }
        }
    }

    /**
     * Queries unread, non-deleted messages on every call; one such message is enough to show the
     * bell.
     */
    protected void showHideMessageBellMenuItem(Menu menu) {
        if (menu != null && menu.findItem(R.id.menu_action_message) != null) {
            if (!getPosManager().getMessageManager().find(new MessageFilter().setIsRead(false).setIsDeleted(false)).isEmpty()) {
                menu.findItem(R.id.menu_action_message)
                        .setVisible(true)
                        .setEnabled(true);
            } else {
                menu.findItem(R.id.menu_action_message)
                        .setVisible(false)
                        .setEnabled(false);

            }
        }
    }

    /**
     * Treats the app as killed when any core object is missing. A missing POS manager also counts
     * both sub-managers as missing, since they default to true. For example, a null POS manager
     * logs posManagerIsNull, receiptStateManagerIsNull and paymentTypeManagerIsNull all as true,
     * with a stack trace from the new Exception.
     */
    protected boolean isApplicationKilled() {
        boolean applicationContextIsNull = getApplicationContext() == null;
        boolean basicDataIsNull = getBasicData() == null;
        boolean posManagerIsNull = getPosManager() == null;
        boolean receiptStateManagerIsNull = true;
        boolean paymentTypeManagerIsNull = true;
        if (!posManagerIsNull) {
            receiptStateManagerIsNull = getReceiptStateManager() == null;
            paymentTypeManagerIsNull = getPaymentTypeManager() == null;
        }

        if (applicationContextIsNull || basicDataIsNull || posManagerIsNull
                || receiptStateManagerIsNull || paymentTypeManagerIsNull) {
            String parameters = String.format("applicationContextIsNull=%s"
                            + ", basicDataIsNull=%s"
                            + ", posManagerIsNull=%s"
                            + ", receiptStateManagerIsNull=%s"
                            + ", paymentTypeManagerIsNull=%s",
                    applicationContextIsNull, basicDataIsNull, posManagerIsNull,
                    receiptStateManagerIsNull, paymentTypeManagerIsNull);
            LoggingUtil.e(TAG, "Application is killed. " + parameters, new Exception());
            return true;
        }
        return false;
    }

    /**
     * Short-circuits so getUserManager is not called without an application context.
     */
    protected boolean isLoggedInUserNull() {
        return getApplicationContext() == null || getUserManager() == null
                || getUserManager().getCurrentLoggedInUser() == null;
    }

    /**
     * NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot return to a
     * screen left behind; finish ends the calling activity.
     */
    protected void redirectToLoginScreen(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * With checkUser true, a missing logged-in user triggers the same restart as missing
     * application state.
     */
    protected void restartIfApplicationKilled(boolean checkUser) {
        if (isApplicationKilled() || (checkUser && isLoggedInUserNull())) {
            Log.d(TAG, "Application is Killed");
            restartApplication = true;
            redirectToLoginScreen(this);
        }
    }

    /**
     * Resolves the colour resource against the application context and wraps it in a drawable.
     */
    protected ColorDrawable getColorDrawable(int colorId) {
        return new ColorDrawable(ContextCompat.getColor(getApplicationContext(), colorId));
    }

    /**
     * Each position is compared against every nav_drawer_* resource, so if two shared a value the
     * later check would win. A position matching none leaves activity null and nothing happens.
     * Reporting, analytics and tables also need a view privilege, and are otherwise replaced by a
     * warning dialog.
     */
    private void selectItem(int position) {
        Class activity = null;

        if (position == getResources().getInteger(R.integer.nav_drawer_pos_activity_position)) {
            activity = PosActivity.class;
        }

        if (position == getResources().getInteger(R.integer.nav_drawer_resource_list_activity_position)) {
            activity = ResourceListActivity.class;
        }

        if (position == getResources().getInteger(R.integer.nav_drawer_pos_user_list_activity_position)) {
            activity = PosUserListActivity.class;
        }

        if (position == getResources().getInteger(R.integer.nav_drawer_fiscal_period_list_activity_position)) {
            activity = FiscalPeriodListActivity.class;
        }

        if (position == getResources().getInteger(R.integer.nav_drawer_partner_list_activity_position)) {
            activity = PartnerListActivity.class;
        }

        if (position == getResources().getInteger(R.integer.nav_drawer_reporting_activity_position)) {
            activity = ReportingActivity.class;
        }

        if (position == getResources().getInteger(R.integer.nav_drawer_analytics_activity_position)) {
            activity = AnalyticsActivity.class;
        }

        if (position == getResources().getInteger(R.integer.nav_drawer_warehouse_balance_position)) {
            activity = WarehouseBalanceActivity.class;
        }

        if (position == getResources().getInteger(R.integer.nav_drawer_tables_activity_position)) {
            activity = TablesActivity.class;
        }

        if (position == getResources().getInteger(R.integer.nav_drawer_me_reporting_activity_position)) {
            activity = MeReportingActivity.class;
        }

        if (position == getResources().getInteger(R.integer.nav_drawer_cash_register_location_activity_position)) {
            activity = PosLocationsListActivity.class;
        }

        if (position == getResources().getInteger(R.integer.nav_drawer_ekasa_status_activity_position)) {
            activity = EKasaStatusActivity.class;
        }

        if (activity != null) {
            if ((activity.equals(ReportingActivity.class) && !UserHelper.hasViewScreenReportingPrivilege(getLoggedInUser()))
                || (activity.equals(AnalyticsActivity.class) && !UserHelper.hasViewScreenAnalyticsPrivilege(getLoggedInUser()))
                || (activity.equals(TablesActivity.class) && !UserHelper.hasViewScreenTablesPrivilege(getLoggedInUser()))) {
                MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.message_alert_title_warning)
                        , getString(R.string.msg_user_no_privileges_generic));
            } else {
                Intent intent = new Intent(this, activity);
                startActivity(intent);
            }
        }
    }

    /**
     * Drawer taps are routed through the delayed launcher instead of starting the activity at
     * once.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            scheduleLaunchAndCloseDrawer(position);
        }
    }

    /**
     * The non-cancelable dialog is shown before the service starts, and SyncFinishedEvent
     * dismisses it. While it is set, deactivation redirects wait for the sync to finish.
     */
    public void startSync() {
        syncProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_sync), true, false);
        Intent intent = new Intent(getApplicationContext(), PosJobIntentService.class);
        getApplicationContext().startService(intent);
    }

    /**
     * With permissions, it shows a dialog and fires the printer-data-changed event, and
     * PrinterInitFinishedEvent closes the dialog. Without them it starts the permission chain in
     * service mode.
     */
    private void restartPrinter() {
        if (hasPermissions()) {
            printerRestartProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_restart_printer), true, false);
            EventFireHelper.firePrinterDataChangedEvent();
        } else {
            askForPermissions(false);
        }
    }

    /**
     * The drawer starts closing now and the screen opens 200 ms later; a newer tap within that
     * time replaces the pending launch.
     */
    private void scheduleLaunchAndCloseDrawer(int position) {
        mDrawerHandler.removeCallbacksAndMessages(null);
        mDrawerHandler.postDelayed(() ->
                selectItem(position), 200);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Setting restartApplication makes onPause start the Braberix disconnect before login opens.
     */
    private void logout() {
        restartApplication = true;
        redirectToLoginScreen(this);
    }

    /**
     * Does nothing when the Braberix integration is off.
     */
    private void updateBraberixDevice() {
        if (IntegrationUtil.isBraberixIntegrationOn(getApp())) {
            getApp().getCardPaymentClient().update();
        }
    }

    private void clearGenericProgressDialogTimeout() {
        if (genericProgressDialogTimeoutHandler != null) {
            genericProgressDialogTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Multiplying by 1000L makes the product a long, so large second counts cannot overflow int;
     * for example, 90 s becomes 90000 ms. When it fires, the dialog is dismissed, the field is
     * cleared and the timeout toast is shown.
     */
    private void scheduleRemoveDialog(Context context, int timeInSeconds) {
        genericProgressDialogTimeoutHandler.postDelayed(() -> {
            AndroidUtil.dismissWithCheck(genericProgressDialog);
            genericProgressDialog = null;
            Toast.makeText(context, R.string.msg_card_payment_braberix_response_timeout_reached, Toast.LENGTH_LONG).show();
        }, timeInSeconds * 1000L);
    }

    /**
     * Above API 30 all four permissions are required; at API 30 and below only fine and coarse
     * location count.
     */
    private boolean hasPermissions() {
        boolean fineLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean bluetoothScanGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
        boolean bluetoothConnectGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        if (AndroidUtil.isApiHigherThan30()) {
            return fineLocationGranted && coarseLocationGranted && bluetoothScanGranted && bluetoothConnectGranted;
        } else {
            return fineLocationGranted && coarseLocationGranted;
        }
    }

    /**
     * Requests only the first missing step of the chain, and onRequestPermissionsResult continues
     * the chain. Results arrive asynchronously, so the flags set afterwards are already in place
     * when the callback reads them. When location is granted at API 30 and below, nothing is
     * requested but askedForPermission is still set.
     */
    private void askForPermissions(boolean isForPrinterSettings) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, isForPrinterSettings ? ACCESS_FINE_LOCATION_REQUEST_CODE_PRINTER_SETTINGS : ACCESS_FINE_LOCATION_REQUEST_CODE);
        } else if (AndroidUtil.isApiHigherThan30()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, BLUETOOTH_SCAN_REQUEST_CODE);
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, !isForPrinterSettings ? BLUETOOTH_CONNECT_REQUEST_CODE : BLUETOOTH_CONNECT_REQUEST_CODE_PRINTER_SETTINGS);
            }
        }
        this.isForPrinterSettings = isForPrinterSettings;
        this.askedForPermission = true;
    }

    /**
     * Matches by full class name against the running services list; on newer Android versions that
     * list holds only the app's own services, which is enough for PrintService.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
