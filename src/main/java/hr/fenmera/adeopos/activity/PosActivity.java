/*
 * Runs the main point-of-sale screen. It builds a ViewPager of receipt fragments that depends on
 * screen orientation, keeps a current receipt available, and drives the optional customer LCD. It
 * also serves app-to-app requests that arrive with the action "pos.external.request". When
 * mAdeoApiHost is non-null, the activity creates or prints a receipt for the caller, returns the
 * outcome through setResult, and finishes itself. Result launchers, listeners and
 * onActivityResult/onNewIntent turn each card-terminal reply into a sticky EventBus event for the
 * fragments. The @Subscribe handlers react to fiscalization and printing results by starting the
 * next receipt or by completing the external request.
 */
package hr.fenmera.adeopos.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evroza.core.operation.OperationListener;
import com.evroza.core.operation.OperationState;
import com.evroza.core.operations.financial.purchase.PurchaseResult;
import com.evroza.core.operations.financial.refund.RefundResult;
import com.evroza.core.operations.financial.reversal.ReversalResult;
import com.viewpagerindicator.PageIndicator;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeopos.eventbus.events.ChangeOnReceiptsItemsEvent;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.eventbus.events.LcdDriverChangedEvent;
import hr.fenmera.adeopos.eventbus.events.LcdEvents;
import hr.fenmera.adeopos.eventbus.events.PaymentTypesSyncFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.PrintEvents;
import hr.fenmera.adeopos.eventbus.events.GalmeliaXPosReadyForPrintingEvent;
import hr.fenmera.adeopos.eventbus.events.ReceiptFiscalizeCallFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.ReceiptPreCancelSavedKdsIntegrationEvent;
import hr.fenmera.adeopos.eventbus.events.ReceiptPreFiscalizeSavedKdsIntegrationEvent;
import hr.fenmera.adeopos.eventbus.events.StartupNotificationObjectEvent;
import hr.fenmera.adeopos.eventbus.events.TipFiscalizeCallFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.UsbPermissionCitaqLcdGrantedEvent;
import hr.fenmera.adeopos.fragment.PosFragment;
import hr.fenmera.adeopos.fragment.PosFragmentHorizontalMain;
import hr.fenmera.adeopos.fragment.PosFragmentHorizontalTables;
import hr.fenmera.adeopos.fragment.PosFragmentReceiptList;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalMain;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalReceiptItems;
import hr.fenmera.adeopos.gui.adapter.PagerAdapter;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.helper.ActionButtons;
import hr.fenmera.adeopos.helper.BroadcastReceiverHelper;
import hr.fenmera.adeopos.helper.OrientationHelper;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeopos.helper.UsbHelper;
import hr.fenmera.adeopos.integration.api.AdeoApiHost;
import hr.fenmera.adeopos.integration.payment.card.aphrodite.AphroditeTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.m2pay.BraberixHelper;
import hr.fenmera.adeopos.integration.payment.card.mypossmart.MyPOSSmartHelper;
import hr.fenmera.adeopos.integration.payment.card.mypossmart.MyPOSSmartTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.nexi.NexiTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.sevenpay.SevenPayTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.unibridge.UnibridgeHelper;
import hr.fenmera.adeopos.integration.payment.card.unibridge.UnibridgeTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.zenrivel.ZenrivelHelper;
import hr.fenmera.adeopos.integration.payment.card.zenrivel.ZenrivelTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.viva.VivaTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.wordline.WorldlineHelper;
import hr.fenmera.adeopos.integration.payment.card.wordline.WorldlineServiceType;
import hr.fenmera.adeopos.integration.payment.card.wordline.WorldlineTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.xpos.XPosAction;
import hr.fenmera.adeopos.integration.payment.card.xpos.response.XPosResponse;
import hr.fenmera.adeopos.integration.restful.kds.KDSHelper;
import hr.fenmera.adeopos.peripherals.lcd.ILcdScreen;
import hr.fenmera.adeopos.peripherals.lcd.LcdScreenCitaqImpl;
import hr.fenmera.adeopos.peripherals.lcd.LcdScreenDummyImpl;
import hr.fenmera.adeopos.peripherals.lcd.LcdScreenFactory;
import hr.fenmera.adeopos.receiver.UsbPermissionCitaqLcdBroadcastReceiver;
import hr.fenmera.adeopos.service.PrintService;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeopos.util.IntegrationUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeopos.util.PreferenceUtil;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.MeasurementUnit;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.exception.AdeoApiException;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalPeriodOperation;
import hr.fenmera.adeoposlib.repository.filter.FiscalPeriodTransactionFilter;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.FiscalPeriodValidationUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Manager accessors, getBasicData, getApp and the restartApplication flag are inherited from
 * BaseActivity. Every handler below checks mAdeoApiHost to choose between normal counter use and
 * external-request mode.
 */
public class PosActivity extends BaseActivity {

    private static final String TAG = "PosActivity";

    /**
     * Holds the pager pages in display order, so list indexes equal mPager positions.
     * isFragment3Visible and the loops that look for the main fragment depend on this list and the
     * adapter staying the same list.
     */
    private List<Fragment> fragments;
    /**
     * Loaded once in onCreate. An empty list blocks the screen through openDialogAndRestart, both
     * in onCreate and on every onResumeFragments.
     */
    private List<PaymentType> paymentTypes;
    /**
     * Loaded once in onCreate. An empty list sends the user back to login through the same error
     * dialog path as an empty payment type list.
     */
    private List<MeasurementUnit> measurementUnits;
    private ViewPager mPager;

    /**
     * Replaced by initLcd on every start and on every driver change, and closed in onStop. It
     * stays null until an LCD is first enabled.
     */
    protected ILcdScreen lcdScreen = null;

    /**
     * Set by the first back press and reset by a runnable posted 2000 ms later, so only a second
     * press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Filled only when the configured LCD is the Citaq implementation, together with mUsbDevice.
     * Otherwise both getters return null.
     */
    private UsbManager mUsbManager = null;
    private UsbDevice mUsbDevice = null;
    /**
     * Created in onCreate only when payment types and measurement units exist. It is handed to
     * UsbHelper when LCD permission must be requested, and released on every onStop.
     */
    private BroadcastReceiver mBroadcastReceiver = null;
    /**
     * Set when the user leaves through a double back press or through the error dialog. onPause
     * reads it to start the Braberix disconnect task only in those cases.
     */
    private boolean closeApplication = false;
    /**
     * Shown only in external-request mode while the request is handled. It is dismissed after
     * receipt creation, on a repeated request id, on a caught failure, or after the printed
     * receipt returns.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Non-null only when the activity was started with the external action and the request passed
     * validateRequest. Its presence switches fiscalize and print handling to answering the caller.
     */
    private AdeoApiHost mAdeoApiHost = null;

    ActivityResultLauncher<Intent> worldlineLastTransactionLauncher;
    ActivityResultLauncher<Intent> worldlineLauncher;
    /**
     * The worldline launchers use a two-step flow that shares these three fields.
     * worldlineLauncher stores the response, session id and service type. If the transaction did
     * not end successfully, worldlineLastTransactionLauncher reads them and then resets them to
     * null.
     */
    private WorldlineTransactionResponse worldlineResponse;
    private String worldlineSessionId;
    WorldlineServiceType worldlineServiceType;

    /**
     * Launched with an intent carried by GalmeliaXPosReadyForPrintingEvent. It is also exposed
     * through getXposLauncher.
     */
    ActivityResultLauncher<Intent> xposLauncher;

    ActivityResultLauncher<Intent> aphroditeLauncher;

    /**
     * The three Nexi listeners are created in onCreate and handed out through getters. Each wraps
     * an OperationState into a NexiTransactionResponse and posts it as a sticky event.
     */
    OperationListener<PurchaseResult> nexiPurchaseListener;
    OperationListener<RefundResult> nexiRefundListener;
    OperationListener<ReversalResult> nexiReversalListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A new bundle is passed to super instead of savedInstanceState, so the base class
        // receives the drawer position for this screen and never the saved state.
        Bundle bundle = new Bundle();
        bundle.putInt("selectedNavigationDrawerItem", getResources().getInteger(R.integer.nav_drawer_pos_activity_position));
        super.onCreate(bundle);

        mAdeoApiHost = null;

        // The action is matched ignoring case. Any other launch skips the external branch and
        // leaves mAdeoApiHost null.
        Intent callingIntent = getIntent();
        if (callingIntent != null &&
                StringUtils.isNotEmpty(callingIntent.getAction()) &&
                callingIntent.getAction().equalsIgnoreCase("pos.external.request")) {
            String jsonRequest = callingIntent.getStringExtra("posRequest");
            // The raw JSON is logged before validation, so malformed requests are also recorded in
            // the event log.
            getPosManager().getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_HIGH, "KEY_APP_2_APP_REQUEST", jsonRequest);

            mAdeoApiHost = new AdeoApiHost(this, jsonRequest);
            try {
                // Throws AdeoApiException for a request it rejects. The catch below answers the
                // caller with that exception's error code.
                mAdeoApiHost.validateRequest();

                if (!(mAdeoApiHost.isExternalCreateReceiptRequest() || mAdeoApiHost.isExternalPrintReceiptRequest())) {
                    // neither create nor print request: answer right away
                    setResult(Activity.RESULT_OK, mAdeoApiHost.getApiResponseStatusOrVersionIntent());
                    // Finishing here, before the layout is inflated, means a status or version
                    // query never shows the POS UI.
                    finish();
                    return;
                }
                // Starts PrintService only for create and print requests, ahead of layout and
                // receipt setup.
                startService(new Intent(this.getApplicationContext(), PrintService.class));

                // If external POS request set current user from request
                getUserManager().setCurrentLoggedInUser(mAdeoApiHost.getPosUserFromRequest().getId());
            } catch (AdeoApiException apiEx) {
                LoggingUtil.e(TAG, "Exception handling external request", apiEx, "ExternalRequestJson", jsonRequest);

                // Errors still return RESULT_OK, so the caller must read posResultCode to tell
                // success from failure.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("posResultCode", apiEx.getErrorCode());
                getPosManager().getEventLogManager().saveEventLogMessage(
                        EventLog.LOG_LEVEL_HIGH,
                        "KEY_APP_2_APP_RESPONSE",
                        String.format("%s=%s", "posResultCode", apiEx.getErrorCode())
                );

                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                return;
            }
        }

        // A pending restart stops setup here, so the layout, pages, lists and broadcast receiver
        // below are never created.
        if (restartApplication) {
            return;
        }

        // The layout must be inflated before initFragmentsAndViewPager, because that method looks
        // up R.id.viewpager and R.id.indicator in it.
        addToContentFrame(LayoutInflater.from(this).inflate(R.layout.pos_activity_layout, null));
        initFragmentsAndViewPager();

        paymentTypes = getPaymentTypeManager().getActivePaymentTypes();
        measurementUnits = getMeasurementUnitManager().getAllMeasurementUnits();

        if (paymentTypes.isEmpty()) {
            openDialogAndRestart(R.string.error_active_payment_types);
        } else if (measurementUnits.isEmpty()) {
            openDialogAndRestart(R.string.error_no_measurement_units);
        } else {
            // During a corrective procedure the receipt manager prepares the correction instead of
            // opening a fresh receipt for the logged-in user.
            if (!getBasicData().isCorrectiveProcedureInProgress()) {
                getReceiptManager().createNewReceipt(getLoggedInUser());
            } else {
                getReceiptManager().initCorrectiveProcedure();
            }

            mBroadcastReceiver = new UsbPermissionCitaqLcdBroadcastReceiver();

        }

        // Fired on every creation, including the error-dialog paths above.
        EventFireHelper.firePrinterShouldWakeUpEvent();

        // Second worldline step, reached only when the first reply was not a successful
        // transaction. It asks for the session's last transaction. If that reply reports
        // WPI_RESULT_FAILURE, the event carries the response saved from the first step instead.
        worldlineLastTransactionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                String lastTransactionResponse = data.getStringExtra("WPI_RESPONSE");
                String serviceType = data.getStringExtra("WPI_SERVICE_TYPE");
                String sessionId = data.getStringExtra("WPI_SESSION_ID");

                Gson gson = new Gson();
                WorldlineTransactionResponse response = gson.fromJson(lastTransactionResponse, WorldlineTransactionResponse.class);

                if (response != null && response.getResult().equals("WPI_RESULT_FAILURE")) {
                    EventFireHelper.postStickyCardTxWorldlineFinishedEvent(this.worldlineResponse, worldlineServiceType);
                } else {
                    EventFireHelper.postStickyCardTxWorldlineFinishedEvent(response, worldlineServiceType);
                }

                // The shared fields are cleared only when the result code is RESULT_OK, so a
                // cancelled query leaves them set until the next worldlineLauncher result
                // overwrites them.
                this.worldlineSessionId = null;
                this.worldlineResponse = null;
                this.worldlineServiceType = null;
            }
        });

        worldlineLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                String destroyLastSessionResponse = data.getStringExtra("WPI_RESPONSE");
                // The service type comes from the reply extra. When it is absent, it is inferred
                // below from the formatted client receipt.
                worldlineServiceType = WorldlineServiceType.fromString(data.getStringExtra("WPI_SERVICE_TYPE"));

                Gson gson = new Gson();
                this.worldlineResponse = gson.fromJson(destroyLastSessionResponse, WorldlineTransactionResponse.class);

                // For example, client receipt text that contains "SALE" gives PAYMENT and text
                // that contains "REFUND" gives REFUND. Text with neither leaves the type null, and
                // the null is posted with the event.
                if (worldlineServiceType == null && this.worldlineResponse != null) {
                    if (this.worldlineResponse.getFormattedReceipt() != null &&
                            this.worldlineResponse.getFormattedReceipt().getClient().contains("SALE")) {
                        worldlineServiceType = WorldlineServiceType.PAYMENT;
                    } else if (this.worldlineResponse.getFormattedReceipt() != null &&
                            this.worldlineResponse.getFormattedReceipt().getClient().contains("REFUND")) {
                        worldlineServiceType = WorldlineServiceType.REFUND;
                    }
                }

                // The session id is kept so the follow-up query refers to the same terminal
                // session.
                worldlineSessionId = data.getStringExtra("WPI_SESSION_ID");

                // When the helper judges the transaction finished successfully, the response is
                // posted directly and the shared fields are kept until a later callback resets
                // them.
                if (!WorldlineHelper.transactionFinishedSuccessfully(this.worldlineResponse)) {
                    // ask the payment app for the last transaction of this session
                    Intent intent = new Intent("com.talnora.payment.action.PROCESS_INFORMATION")
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("WPI_SERVICE_TYPE", "WPI_SVC_LAST_TRANSACTION");
                    intent.putExtra("WPI_VERSION", "2.1");
                    intent.putExtra("WPI_SESSION_ID", worldlineSessionId);
                    worldlineLastTransactionLauncher.launch(intent);

                } else {
                    EventFireHelper.postStickyCardTxWorldlineFinishedEvent(this.worldlineResponse, worldlineServiceType);
                }
            }

        });

        xposLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                String xPosResponseInString = data.getStringExtra(Intent.EXTRA_TEXT);
                Gson gson = new Gson();
                XPosResponse xPosTransactionResponse = gson.fromJson(xPosResponseInString, XPosResponse.class);
                // Replies whose action is PRINTING are dropped, so only payment outcomes reach the
                // xpos event. A RESULT_OK without data or text is not handled here.
                if (!xPosTransactionResponse.getData().getAction().equals(XPosAction.PRINTING.toString())) {
                    EventFireHelper.postStickyCardTxXPosFinishedEvent(xPosTransactionResponse);
                }
            }
        });

        aphroditeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The result code is not checked. Any reply that carries data is parsed from
                    // its "response" extra and posted, whatever its code.
                    Intent intent = result.getData();
                    if (intent == null) {
                        // cancelled without a result: close the wait dialog startCardPayment opened
                        EventFireHelper.fireRemoveGenericProgressDialogEvent();
                        return;
                    }
                    String jsonResponse = intent.getStringExtra("response");
                    Gson gson = new Gson();
                    AphroditeTransactionResponse response = gson.fromJson(jsonResponse, AphroditeTransactionResponse.class);

                    EventFireHelper.postStickyCardTxAphroditeFinishedEvent(response);
                });

        // Posts on every state update. For a state that is neither Completed nor Error, the
        // response carries no result and no error.
        nexiPurchaseListener = new OperationListener<PurchaseResult>() {
            @Override
            public void onUpdate(OperationState<? extends PurchaseResult> state) {
                NexiTransactionResponse response = new NexiTransactionResponse();

                if (state instanceof OperationState.Completed) {
                    PurchaseResult result = (PurchaseResult) ((OperationState.Completed) state).getResult();
                    response.setPurchaseResult(result);
                    response.setApproved(result.getApproved());

                } else if (state instanceof OperationState.Error) {
                    response.setError(((OperationState.Error) state).getError());

                }

                EventFireHelper.postStickyCardTxNexiFinishedEvent(response);
            }
        };

        // Unlike the purchase and reversal listeners, this one posts only for Completed and Error
        // states. Other updates produce no event.
        nexiRefundListener = new OperationListener<RefundResult>() {
            @Override
            public void onUpdate(OperationState<? extends RefundResult> state) {
                NexiTransactionResponse response = new NexiTransactionResponse();

                if (state instanceof OperationState.Completed) {
                    RefundResult result = (RefundResult) ((OperationState.Completed) state).getResult();
                    response.setRefundResult(result);
                    response.setApproved(result.getApproved());
                    EventFireHelper.postStickyCardTxNexiFinishedEvent(response);
                } else if (state instanceof OperationState.Error) {
                    response.setError(((OperationState.Error) state).getError());
                    EventFireHelper.postStickyCardTxNexiFinishedEvent(response);
                }
            }
        };

        // Posts on every state update in the same way as the purchase listener, carrying only the
        // reversal result and approval when Completed.
        nexiReversalListener = new OperationListener<ReversalResult>() {
            @Override
            public void onUpdate(OperationState<? extends ReversalResult> state) {
                NexiTransactionResponse response = new NexiTransactionResponse();

                if (state instanceof OperationState.Completed) {
                    ReversalResult result = (ReversalResult) ((OperationState.Completed) state).getResult();
                    response.setReversalResult(result);
                    response.setApproved(result.getApproved());

                } else if (state instanceof OperationState.Error) {
                    response.setError(((OperationState.Error) state).getError());

                }
                EventFireHelper.postStickyCardTxNexiFinishedEvent(response);
            }

        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The receipt action bar is used only when the receipt list page is showing, a current
        // receipt exists, and that receipt is not in the state with the fixed id. Otherwise the
        // main POS menu is built.
        final Receipt currentReceipt = getReceiptManager().getCurrentReceipt();

        if (isFragment3Visible() && currentReceipt != null && !getReceiptManager().currentReceiptIsInState("bd1b2037-7548-448a-b1be-f480679241e8")) {

            // Nine flags whose positions 0 to 8 map, in order, to info, edit, delete, resync, copy
            // document type, create from proforma, add tip, change payment type and change
            // partner. The order must match what ActionButtons.getReceiptActions returns.
            final boolean[] receiptActions = ActionButtons.getReceiptActions(getBasicData(), getReceiptManager(), currentReceipt);

            getMenuInflater().inflate(R.menu.action_buttons_receipt, menu);
            // The action bar colour marks which menu is active. Each branch sets its own colour so
            // switching pages resets it.
            getSupportActionBar().setBackgroundDrawable(getColorDrawable(R.color.action_bar_active));

            if (!receiptActions[0]) {
                menu.findItem(R.id.receipt_action_info).setVisible(false);
            }

            if (!receiptActions[1]) {
                menu.findItem(R.id.receipt_action_edit).setVisible(false);
            }

            if (!receiptActions[2]) {
                menu.findItem(R.id.receipt_action_delete).setVisible(false);
            }

            if (!receiptActions[3]) {
                menu.findItem(R.id.receipt_action_flag_for_resync).setVisible(false);
            }

            if (!receiptActions[4]) {
                menu.findItem(R.id.receipt_action_create_receipt_copy_document_type).setVisible(false);
            }

            if (!receiptActions[5]) {
                menu.findItem(R.id.receipt_action_create_receipt_from_proforma).setVisible(false);
            }

            if (!receiptActions[6]) {
                menu.findItem(R.id.receipt_action_add_tip).setVisible(false);
            }

            if (!receiptActions[7]) {
                menu.findItem(R.id.receipt_action_change_payment_type).setVisible(false);
            }

            if (!receiptActions[8]) {
                menu.findItem(R.id.receipt_action_change_partner).setVisible(false);
            }

        } else {
            // The main menu's items are shown or hidden by the inherited helpers below, according
            // to configuration.
            getMenuInflater().inflate(R.menu.action_buttons_pos_main, menu);
            showHideOpenCashDrawerMenuItem(menu);
            showHideSetupPrinterMenuItem(menu);
            showHideRestartPrinterMenuItem(menu);
            showUserNameOnMenuItem(menu);
            showHideUpdateBraberixDeviceMenuItem(menu);
            showHideMessageBellMenuItem(menu);

            getSupportActionBar().setBackgroundDrawable(getColorDrawable(R.color.action_bar_default));
        }

        // Returning true always shows whichever menu was inflated.
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start because onStop closes the LCD.
        initLcd();
    }

    @Override
    protected void onResumeFragments() {
        // These checks repeat on every resume and return before super.onResumeFragments, so
        // fragments are not resumed while configuration data is missing.
        if (paymentTypes.isEmpty()) {
            openDialogAndRestart(R.string.error_active_payment_types);
            return;
        } else if (measurementUnits.isEmpty()) {
            openDialogAndRestart(R.string.error_no_measurement_units);
            return;
        }

        super.onResumeFragments();
        // In normal mode only a missing current receipt is replaced. An existing receipt survives
        // resumes.
        if (mAdeoApiHost == null) {
            createNewReceiptIfNull();
        } else {
            // The dialog is indeterminate and not cancelable, so the user cannot interact until
            // the request flow dismisses it.
            progressDialog = ProgressDialog.show(PosActivity.this, "", getString(R.string.msg_progress_dialog_wait), true, false);
            if (mAdeoApiHost.isExternalCreateReceiptRequest()) {
                // The last handled request id is kept in preferences. If the activity resumes
                // twice with request id R, the first resume stores R and builds the receipt. The
                // second finds R already stored and only dismisses the dialog, so no duplicate
                // receipt is made.
                String savedRequestId = PreferenceUtil.getStringPreference(
                        getApplicationContext(),
                        "external_pos_request_id",
                        null
                );
                if (StringUtils.isNullOrEmpty(savedRequestId) ||
                        !savedRequestId.equalsIgnoreCase(mAdeoApiHost.getRequestId())) {
                    // The commit variant is used so the id is persisted before receipt creation
                    // starts.
                    PreferenceUtil.setSharedPreferenceValueCommit(
                            getApplicationContext(),
                            "external_pos_request_id",
                            mAdeoApiHost.getRequestId()
                    );
                    createNewReceiptFromExternalRequest();
                } else {
                    AndroidUtil.dismissWithCheck(progressDialog);
                }
            } else {
                // A print request prints right away. The result reaches the caller from the
                // PrintReceiptFinishedEvent handler.
                mAdeoApiHost.printReceiptFromExternalRequest();
            }
        }

        // Runs on every resume in both modes.
        IntegrationUtil.handleBraberixConnection(getApp());

        Handler handler = new Handler();
        // Waits 5000 ms, then pops the sticky startup notification. Popping consumes it, so the
        // joined messages appear as one long toast only once.
        handler.postDelayed(() -> {
                StartupNotificationObjectEvent startupNotificationObjectEvent = EventFireHelper.popStickyStartupNotificationObjectEvent();
                if (startupNotificationObjectEvent != null && startupNotificationObjectEvent.notificationList != null
                        && !startupNotificationObjectEvent.notificationList.isEmpty()) {
                    Toast toast = Toast.makeText(getApplicationContext(), TextUtils.join("\n", startupNotificationObjectEvent.notificationList), Toast.LENGTH_LONG);
                    toast.show();
                }
        }, 5000);
    }

    @Override
    public void onPause() {
        if (closeApplication) {
            // The disconnect task starts only when the user is actually leaving, not on every
            // pause.
            BraberixHelper.startDisconnectTask(getApp());
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (lcdScreen != null) {
            // Closing here pairs with initLcd in onStart.
            lcdScreen.close();
        }

        // Releases the receiver on every stop. It pairs with the permission request that initLcd
        // makes for the Citaq LCD.
        BroadcastReceiverHelper.safeUnregisterReceiver(this, mBroadcastReceiver);

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            // The flag is set before the later onPause callback runs, so that pause also starts
            // the disconnect task.
            closeApplication = true;
            finish();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();

            // Resets the flag after 2000 ms, so presses more than two seconds apart never exit.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each trio of request codes belongs to one integration. The reply is logged through that
        // integration's helper and then posted as its sticky event. Other codes are ignored here.
        if (requestCode == 771 || requestCode == 772 || requestCode == 773) {
            MyPOSSmartHelper.logTransactionResponse(getPosManager(), requestCode, resultCode, data);
            EventFireHelper.postStickyCardTxMyPOSSmartFinishedEvent(new MyPOSSmartTransactionResponse(requestCode, resultCode, data));
        } else if (requestCode == 881 || requestCode == 882 || requestCode == 883) {
            ZenrivelHelper.logTransactionResponse(getPosManager(), requestCode, resultCode, data);
            EventFireHelper.postStickyCardTxZenrivelFinishedEvent(new ZenrivelTransactionResponse(requestCode, resultCode, data));
        } else if (requestCode == 981 || requestCode == 982 || requestCode == 983) {
            UnibridgeHelper.logTransactionResponse(getPosManager(), requestCode, resultCode, data);
            EventFireHelper.postStickyCardTxUnibridgeFinishedEvent(new UnibridgeTransactionResponse(requestCode, resultCode, data));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only one integration is handled per intent, and the viva check takes priority over the
        // sevenpay check.
        if (IntegrationUtil.isVivaIntegrationOn(getApp())) {
            Uri data = intent.getData();

            if (data != null) {
                String response = data.toString().split("\\?")[1];

                JsonObject jsonResponse = StringUtils.convertUrlStringToJson(response);


                Gson gson = new Gson();
                VivaTransactionResponse vivaTransactionResponse = gson.fromJson(jsonResponse, VivaTransactionResponse.class);

                EventFireHelper.postStickyCardTxVivaFinishedEvent(vivaTransactionResponse);
            }
        } else if (IntegrationUtil.isSevenPayIntegrationOn(getApp())) {
            // The sevenpay reply arrives as a JSON string in the "softpos_ecr" extra instead of in
            // the intent data.
            String jsonResponse = intent.getStringExtra("softpos_ecr");

            Gson gson = new Gson();
            SevenPayTransactionResponse sevenPayTransactionResponse = gson.fromJson(jsonResponse, SevenPayTransactionResponse.class);

            EventFireHelper.postStickyCardTxSevenPayFinishedEvent(sevenPayTransactionResponse);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReceiptFiscalizeCallFinishedEvent event) {
        if (mAdeoApiHost == null) {
            if (event.doPrintAfter) {
                if (getReceiptManager().getTipTransactionInProgress()) {
                    getReceiptManager().setTransactionReceiptForPrint(event.receipt);
                } else {
                    EventFireHelper.firePrintReceiptEvent(event.receipt, true, getBasicData(), false);
                }
            }
        } else {
            if (mAdeoApiHost.isAutoPrintModeOn()) {
                EventFireHelper.firePrintReceiptEvent(event.receipt, true, getBasicData(), false);
            }
        }

        // After fiscalization, a corrective procedure creates its final corrective receipt.
        // Otherwise a new receipt is started only when no tip is pending, so a pending tip stays
        // on the current receipt.
        try {
            if (getBasicData().isCorrectiveProcedureInProgress()) {
                getReceiptManager().createFinalCorrectiveReceipt();
            } else {
                if (getReceiptManager().getTip() == null) {
                    createNewReceipt();
                }
            }
        } catch (AdeoPOSException ape) {
            MessageDialogFragmentOk.show(
                    getSupportFragmentManager(),
                    getString(R.string.message_alert_title_error),
                    ape.getMessage()
            );
        }

        // An external create request with auto-fiscalize and without auto-print finishes here.
        // When auto-print is on, the answer waits for PrintReceiptFinishedEvent instead.
        if ((mAdeoApiHost != null) && mAdeoApiHost.isExternalCreateReceiptRequest() && !mAdeoApiHost.isAutoPrintModeOn()) {
            if (mAdeoApiHost.isAutoFiscalizeModeOn()) {
                setResult(Activity.RESULT_OK, mAdeoApiHost.getApiResponseCreateReceiptIntent(event.receipt));
                // The fiscalization dialog is removed from both main fragment types before
                // finishing, so it does not stay attached to the closing activity.
                for (Fragment fragment : fragments) {
                    if (fragment instanceof PosFragmentHorizontalMain || fragment instanceof PosFragmentVerticalMain) {
                        ((PosFragment) fragment).removeFiscalizationInProgressDialog();
                    }
                }
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TipFiscalizeCallFinishedEvent event) {
        // A new receipt follows a successful tip fiscalization only outside a corrective
        // procedure. A failed tip keeps the current receipt.
        if (!getBasicData().isCorrectiveProcedureInProgress()) {
            if (event.isSuccessful) {
                createNewReceipt();
            }
        }
    }

    @Subscribe
    public void onEvent(PrintEvents.PrintReceiptFinishedEvent event) {
        if (event.receipt != null && getReceiptManager().receiptIsInChangeForbiddenState(event.receipt)
        ) {
            // For an external create request, the finished print is the point where the caller
            // gets the created receipt back.
            if ((mAdeoApiHost != null) && mAdeoApiHost.isExternalCreateReceiptRequest()) {
                setResult(Activity.RESULT_OK, mAdeoApiHost.getApiResponseCreateReceiptIntent(event.receipt));
                for (Fragment fragment : fragments) {
                    if (fragment instanceof PosFragmentHorizontalMain || fragment instanceof PosFragmentVerticalMain) {
                        ((PosFragment) fragment).removeFiscalizationInProgressDialog();
                    }
                }
                finish();
            } else if ((mAdeoApiHost != null) && mAdeoApiHost.isExternalPrintReceiptRequest()) {
                // A print request dismisses the dialog opened in onResumeFragments before
                // answering, because that request path never dismisses it elsewhere.
                AndroidUtil.dismissWithCheck(progressDialog);
                setResult(Activity.RESULT_OK, mAdeoApiHost.getApiResponsePrintReceiptIntent());
                finish();
            } else {

                // In normal mode each print raises the stored copy number. If the printed receipt
                // is the current one, the in-memory current receipt gets the new number. Otherwise
                // holders of the other receipt are told through an event.
                Receipt increasedCopyNumberReceipt = getReceiptManager().increaseCopyNumber(event.receipt);
                if (ReceiptHelper.receiptsHaveSameId(increasedCopyNumberReceipt, getReceiptManager().getCurrentReceipt())) {
                    getReceiptManager().getCurrentReceipt().setCopyNumber(increasedCopyNumberReceipt.getCopyNumber());
                } else {
                    EventFireHelper.fireNonCurrentReceiptChangedEvent(increasedCopyNumberReceipt);
                }

            }
        }
    }

    @Subscribe
    public void onEvent(ChangeOnReceiptsItemsEvent event) {

    }

    @Subscribe
    public void onEvent(ReceiptPreFiscalizeSavedKdsIntegrationEvent event) {
        KDSHelper.broadcastUpdateOrderToAllKDSes(getApp(), event.receipt);
    }

    @Subscribe
    public void onEvent(ReceiptPreCancelSavedKdsIntegrationEvent event) {
        KDSHelper.broadcastCancelOrderToAllKDSes(getApp(), event.receipt);
    }

    @Subscribe
    public void onEvent(LcdEvents.ClearLcdEvent event) {
        showLastItemOnLcd();
    }

    @Subscribe
    public void onEvent(LcdEvents.SetLcdTextEvent event) {
        showLastItemOnLcd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UsbPermissionCitaqLcdGrantedEvent event) {
        if (lcdScreen != null) {
            lcdScreen.init(PosActivity.this);
        }
    }

    @Subscribe
    public void onEvent(LcdDriverChangedEvent event) {
        initLcd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PaymentTypesSyncFinishedEvent event) {
        // Runs the active payment type query on the app executor so the main thread is not
        // blocked.
        getApp().getExecutorService().execute(() -> {
            getPaymentTypeManager().getActivePaymentTypes();
        });
    }

    @Subscribe
    public void onEvent(GalmeliaXPosReadyForPrintingEvent event) {
        if (event.intent != null) {
            xposLauncher.launch(event.intent);
        }
    }

    public void createNewReceipt() {
        // Slovak companies must define a POS location first, unless the register is non-movable.
        // Then an open shift is required. The LCD is cleared on every path, including the dialog
        // paths.
        if (getBasicData().isCompanyInSlovakia() && (getPosManager().getPosLocationManager().getAllPosLocations().isEmpty() && !getBasicData().isSKSNonMovableCashRegister())) {
            addPosLocationDialog(this);
        } else if (getFiscalPeriodManager().isShiftOpen()) {
            if (getBasicData().isCorrectiveProcedureInProgress()) {
                // During a corrective procedure no new receipt is started. Only a warning is
                // shown.
                MessageDialogFragmentOk.show(
                        getSupportFragmentManager(),
                        getString(R.string.message_alert_title_warning),
                        getString(R.string.new_receipt_correction_warning)
                );
            } else {
                EventFireHelper.fireCurrentReceiptModifiedEvent(getReceiptManager().createNewReceipt(getLoggedInUser()), true);
                // Page 0 is always a main fragment in both layouts, so the new receipt is shown
                // where items are added.
                mPager.setCurrentItem(0, true);
            }
        } else {
            startOpenShiftDialog(this);
        }
        EventFireHelper.fireClearLcdEvent();
    }

    public void createInvoiceFromExistingProforma(Receipt proformaReceipt) {
        // The proforma becomes the basis of a new current receipt. The items event refreshes item
        // views, and the pager returns to the main page.
        Receipt invoiceReceipt = getReceiptManager().createNewCurrentReceiptFromProforma(proformaReceipt, getLoggedInUser());
        EventFireHelper.fireCurrentReceiptModifiedEvent(invoiceReceipt, true);
        EventFireHelper.fireChangeOnReceiptsItemsEvent(invoiceReceipt, null);
        mPager.setCurrentItem(0, true);
    }

    private void createNewReceiptIfNull() {
        // Used on resume in normal mode. It creates a receipt only if none is current, so the open
        // one is kept.
        if (getReceiptManager().getCurrentReceipt() == null) {
            getReceiptManager().createNewReceipt(getLoggedInUser());
        }
    }

    /**
     * Opens a shift automatically when none is open, then builds the receipt from the request.
     * With auto-fiscalize it fiscalizes the receipt after a delay. Any exception answers the
     * caller with code "500" and finishes.
     */
    private synchronized void createNewReceiptFromExternalRequest() {
        try {
            if (!getFiscalPeriodManager().isShiftOpen()) {
                if (getBasicData().isAdvancedPosPeriodEnabled()) {
                    // With advanced periods a pending next-shift deposit overrides the default.
                    // For example, a default of 100 and a next deposit of 50 open with 50, while a
                    // null next deposit opens with 100.
                    double defaultShiftDeposit = getBasicData().getFiscalPeriodDefaultDeposit();
                    Double nextShiftDeposit = getBasicData().getNextShiftDeposit();

                    if (getBasicData().isAdvancedPosPeriodEnabled()) {
                        if (nextShiftDeposit != null) {
                            defaultShiftDeposit = nextShiftDeposit;
                        }
                    }

                    List<FiscalPeriod> allFiscalPeriods = getFiscalPeriodManager().getAllFiscalPeriods();
                    // The first element of the manager's list is treated as the latest period, so
                    // that list's ordering decides which period is compared.
                    FiscalPeriod lastClosedFiscalPeriod = allFiscalPeriods.size() > 0 ? allFiscalPeriods.get(0) : null;

                    // In Montenegro an unclosed last period only triggers a warning. No shift is
                    // opened, and execution still continues to receipt creation below.
                    if (getBasicData().isAdvancedPosPeriodEnabled() && getBasicData().isCompanyInMontenegro() && lastClosedFiscalPeriod != null && !FiscalPeriodValidationUtil.isLastPeriodClosed(lastClosedFiscalPeriod)) {
                        MessageDialogFragmentOk.show(
                                getSupportFragmentManager(),
                                getString(R.string.message_alert_title_warning),
                                getString(R.string.msg_fiscal_period_last_closed_day_warning)
                        );
                    } else {
                        FiscalPeriod fiscalPeriod = new FiscalPeriod();
                        fiscalPeriod.setIntegrationId(UUID.randomUUID().toString());
                        fiscalPeriod.setOpenTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
                        fiscalPeriod.setDeposit(NumberUtil.round2(defaultShiftDeposit));
                        fiscalPeriod.setIsClosed(false);
                        // If the latest period is not period-closed, the new shift reuses its
                        // forPeriod and its order, with 1 when that order is null. Otherwise it
                        // takes today's system date and getFiscalPeriodOrderNext. With the latest
                        // period open at order 4, the new shift also gets order 4.
                        fiscalPeriod.setForPeriod(lastClosedFiscalPeriod != null && !lastClosedFiscalPeriod.getIsPeriodClosed() ? (lastClosedFiscalPeriod).getForPeriod() : DateTimeUtil.getCurrentDate(DateTimeFormat.SYSTEM_DATE));
                        fiscalPeriod.setOrder(lastClosedFiscalPeriod != null && !lastClosedFiscalPeriod.getIsPeriodClosed() ? (lastClosedFiscalPeriod.getOrder() != null ? lastClosedFiscalPeriod.getOrder().intValue() : 1) : getFiscalPeriodOrderNext());

                        try {
                            // Saved first so the fiscal period id exists for the transactions
                            // written below.
                            getFiscalPeriodManager().saveOrUpdateFiscalPeriod(fiscalPeriod, true);

                            if (fiscalPeriod.getForPeriod() != null) {
                                // The next-shift deposit is consumed once. It is cleared from the
                                // stored params and from the cached basic data, so the following
                                // shift falls back to the default.
                                if (nextShiftDeposit != null) {
                                    getApp().getParamManager().saveOrUpdateParam("next_shift_deposit", null);
                                    getBasicData().setNextShiftDeposit(null);
                                }

                                // Looks for Initial transactions that match the current time
                                // filter. With none, the deposit is recorded as an Initial opening
                                // amount. Otherwise a State entry with the same rounded amount is
                                // recorded.
                                FiscalPeriodTransactionFilter transactionFilter = new FiscalPeriodTransactionFilter();
                                transactionFilter.setDateTime(DateTimeUtil.getCurrentDateTime());
                                transactionFilter.setOperation(FiscalPeriodOperation.Initial.name());

                                List<FiscalPeriodTransaction> filteredTransactions = getPosManager().getFiscalPeriodManager().getFilteredFiscalPeriodTransactions(transactionFilter, null, false, false);
                                if (filteredTransactions.isEmpty()) {
                                    FiscalPeriodTransaction fiscalPeriodTransaction = new FiscalPeriodTransaction();
                                    fiscalPeriodTransaction.setIntegrationId(UUID.randomUUID().toString());
                                    fiscalPeriodTransaction.setOperation(FiscalPeriodOperation.Initial.name());
                                    fiscalPeriodTransaction.setFiscalPeriodId(fiscalPeriod.getId());
                                    fiscalPeriodTransaction.setAmount(NumberUtil.round2(fiscalPeriod.getDeposit()));
                                    fiscalPeriodTransaction.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
                                    fiscalPeriodTransaction.setRemark(null);
                                    getFiscalPeriodManager().saveOrUpdate(fiscalPeriodTransaction, true);
                                } else {
                                    FiscalPeriodTransaction fiscalPeriodTransaction = new FiscalPeriodTransaction();
                                    fiscalPeriodTransaction.setIntegrationId(UUID.randomUUID().toString());
                                    fiscalPeriodTransaction.setOperation(FiscalPeriodOperation.State.name());
                                    fiscalPeriodTransaction.setFiscalPeriodId(fiscalPeriod.getId());
                                    fiscalPeriodTransaction.setAmount(NumberUtil.round2(fiscalPeriod.getDeposit()));
                                    fiscalPeriodTransaction.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
                                    fiscalPeriodTransaction.setRemark(null);
                                    getFiscalPeriodManager().saveOrUpdate(fiscalPeriodTransaction, true);
                                }
                            }
                        } catch (AdeoPOSException ape) {
                            // Shows the string resource for the error code. The receipt is still
                            // created below after this dialog.
                            MessageDialogFragmentOk.show(
                                    getSupportFragmentManager(),
                                    getString(R.string.message_alert_title_error),
                                    Res.getStringResourceValue(ape.getErrorCode())
                            );
                        }
                    }
                } else {
                    // Without advanced periods the shift gets only the default deposit, with no
                    // forPeriod, order, transactions or rounding.
                    FiscalPeriod fiscalPeriod = new FiscalPeriod();
                    fiscalPeriod.setIntegrationId(UUID.randomUUID().toString());
                    fiscalPeriod.setOpenTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
                    fiscalPeriod.setDeposit((double) getBasicData().getFiscalPeriodDefaultDeposit());
                    fiscalPeriod.setIsClosed(false);

                    getFiscalPeriodManager().saveOrUpdateFiscalPeriod(fiscalPeriod, true);
                }
            }

            // A fresh receipt must exist before createReceiptFromRequest fills it, and the
            // modified event then shows the filled receipt.
            getReceiptManager().createNewReceipt(getLoggedInUser());
            mAdeoApiHost.createReceiptFromRequest();
            EventFireHelper.fireCurrentReceiptModifiedEvent(getReceiptManager().getCurrentReceipt(), true);
            if (mAdeoApiHost.isAutoFiscalizeModeOn()) {
                final Handler handler = new Handler();
                // Waits 5000 ms before triggering fiscalization on the first main fragment,
                // passing the auto-print flag. The progress dialog stays up until then.
                handler.postDelayed(() -> {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof PosFragmentHorizontalMain || fragment instanceof PosFragmentVerticalMain) {
                            ((PosFragment) fragment).onClickFiscalCancel(mAdeoApiHost.isAutoPrintModeOn());
                            break;
                        }
                    }
                    AndroidUtil.dismissWithCheck(progressDialog);
                }, 5000);
            } else {
                AndroidUtil.dismissWithCheck(progressDialog);
            }
        } catch (Exception ex) {
            LoggingUtil.e(TAG, "Error handling request", ex);

            Intent resultIntent = new Intent();
            // Any failure while handling the request becomes code "500" with the exception
            // message. The answer is logged, returned with RESULT_OK, and the activity finishes.
            resultIntent.putExtra("posResultCode", "500");
            resultIntent.putExtra("posResultMessage", ex.getMessage());
            getPosManager().getEventLogManager().saveEventLogMessage(
                    EventLog.LOG_LEVEL_HIGH,
                    "KEY_APP_2_APP_RESPONSE",
                    String.format("%s=500, %s=%s", "posResultCode", "posResultMessage", ex.getMessage())
            );

            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    private int getFiscalPeriodOrderNext() {
        // For example, current-year periods with orders 3, null and 5 give 6, and no numbered
        // current-year period gives 1.
        FiscalPeriod period = getLastCurrentYearFiscalPeriodWithOrderNumber();
        return period == null ? 1 : (period.getOrder() + 1);
    }

    /**
     * Scans all periods opened in the current year and keeps the one with the highest non-null
     * order. Orders of 0 or below never qualify, because the running maximum starts at 0. Returns
     * null when nothing qualifies.
     */
    public FiscalPeriod getLastCurrentYearFiscalPeriodWithOrderNumber() {
        FiscalPeriod lastCurrentYearFiscalPeriodWithOrderNumber = null;
        int highestOrderNumberCurrentYear = 0;
        List<FiscalPeriod> allFiscalPeriods = getPosManager().getFiscalPeriodManager().getAllFiscalPeriods();
        for (FiscalPeriod fiscalPeriodIter : allFiscalPeriods) {
            if (isCurrentYearFiscalPeriod(fiscalPeriodIter)) {
                if (fiscalPeriodIter.getOrder() != null) {
                    if (fiscalPeriodIter.getOrder() > highestOrderNumberCurrentYear) {
                        lastCurrentYearFiscalPeriodWithOrderNumber = fiscalPeriodIter;
                        highestOrderNumberCurrentYear = fiscalPeriodIter.getOrder();
                    }
                }
            }
        }

        return lastCurrentYearFiscalPeriodWithOrderNumber;
    }

    private boolean isCurrentYearFiscalPeriod(FiscalPeriod fiscalPeriodIter) {
        // Decides by open time only, whatever forPeriod holds.
        return DateTimeUtil.isDateFromCurrentYear(fiscalPeriodIter.getOpenTime());
    }

    public void handleTableClick(long orderLocationId) {
        // Uses the same location and shift checks as createNewReceipt, and clears the LCD on every
        // path.
        if (getBasicData().isCompanyInSlovakia() && (getPosManager().getPosLocationManager().getAllPosLocations().isEmpty() &&
                !getBasicData().isSKSNonMovableCashRegister())) {
            addPosLocationDialog(this);
        } else if (getFiscalPeriodManager().isShiftOpen()) {
            // Switches receipts when the current one belongs to another table or has no table, or
            // when it is not in the state with the fixed id. The Long is unboxed, so tables are
            // compared by value.
            if (
                    (getReceiptManager().getCurrentReceipt().getOrderLocationId() == null ||
                            getReceiptManager().getCurrentReceipt().getOrderLocationId() != orderLocationId) ||
                            !getReceiptManager().currentReceiptIsInState("bd1b2037-7548-448a-b1be-f480679241e8")
            ) {
                // A new receipt is created first. If the table already has a receipt in a
                // change-allowed state, the first such receipt replaces it as current. Otherwise
                // the new receipt is assigned to the table.
                Receipt recentReceipt = getReceiptManager().createNewReceipt(getLoggedInUser());

                List<Receipt> filteredReceipts = getReceiptManager().getFilteredReceipts(
                        getReceiptStateManager().getChangeAllowedStates(),
                        orderLocationId
                );

                if (filteredReceipts != null && filteredReceipts.isEmpty()) {
                    recentReceipt.setOrderLocationId(orderLocationId);
                } else {
                    recentReceipt = filteredReceipts.get(0);
                    getReceiptManager().setCurrentReceipt(recentReceipt);
                }

                EventFireHelper.fireCurrentReceiptModifiedEvent(recentReceipt, false);
            }

            // Always returns to the main page once a shift is open, even when the current receipt
            // was kept.
            mPager.setCurrentItem(0, true);
        } else {
            startOpenShiftDialog(this);
        }
        EventFireHelper.fireClearLcdEvent();
    }

    public UsbManager getUsbManager() {
        return mUsbManager;
    }

    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    public void addPosLocationDialog(final Activity activity) {
        // Confirming the dialog opens PosLocationsListActivity, where a location can be added.
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> startActivity(new Intent(activity, PosLocationsListActivity.class));

        MessageDialogFragmentOk
                .newInstance(getString(R.string.message_alert_title_info), getString(R.string.msg_pos_location_required), onClickListener)
                .show(getSupportFragmentManager(), TAG);
    }

    public void startOpenShiftDialog(final Activity activity) {
        // Confirming the dialog opens FiscalPeriodListActivity, where a shift can be opened.
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> startActivity(new Intent(activity, FiscalPeriodListActivity.class));

        MessageDialogFragmentOk
                .newInstance(getString(R.string.message_alert_title_info), getString(R.string.msg_period_open_required), onClickListener)
                .show(getSupportFragmentManager(), TAG);
    }

    private boolean isFragment3Visible() {
        // Any failure, such as pages not yet built or an index outside the list, counts as the
        // list page not being visible.
        try {
            return fragments.get(mPager.getCurrentItem()) instanceof PosFragmentReceiptList;
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
            return false;
        }
    }

    private void initFragmentsAndViewPager() {
        // Horizontal gives main, optional tables and receipt list. Vertical gives main, receipt
        // items and receipt list. Horizontal without tables has two pages with the list at index
        // 1, and every other case has three.
        fragments = new ArrayList<>();

        if (OrientationHelper.isHorizontalLayout(this)) {
            fragments.add(instantiateFragment(PosFragmentHorizontalMain.class.getName()));

            if(getBasicData().isOrderLocationEnabledAndAllowed()) {
                fragments.add(instantiateFragment(PosFragmentHorizontalTables.class.getName()));
            }

        } else {
            fragments.add(instantiateFragment(PosFragmentVerticalMain.class.getName()));
            fragments.add(instantiateFragment(PosFragmentVerticalReceiptItems.class.getName()));
        }

        fragments.add(instantiateFragment(PosFragmentReceiptList.class.getName()));

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), fragments);

        mPager = findViewById(R.id.viewpager);
        // With at most three pages, an offscreen limit of 2 keeps every page alive whichever page
        // is current.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(adapter);

        PageIndicator mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
    }

    private void initLcd() {
        boolean useLcd = getBasicData().isUseLcd();
        // When the LCD is turned off, an existing screen is cleared and closed, but the field
        // keeps the instance.
        if (!useLcd && lcdScreen != null) {
            lcdScreen.clearTheLcd();
            lcdScreen.close();
            return;
        }
        if (useLcd) {
            // The factory decides the implementation from app settings, and a new instance
            // replaces the previous one.
            lcdScreen = LcdScreenFactory.getLcdScreen(getApp());

            if (lcdScreen instanceof LcdScreenCitaqImpl) {
                try {
                    mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                    mUsbDevice = UsbHelper.getCitaqLcdDevice(mUsbManager);

                    // Without USB permission, init is postponed. The permission request is made
                    // and init runs later from UsbPermissionCitaqLcdGrantedEvent.
                    if (!mUsbManager.hasPermission(mUsbDevice)) {
                        UsbHelper.handleUsbPermissionRequesting(this, mBroadcastReceiver, 2118093722, mUsbManager, mUsbDevice);
                        return;
                    }

                    lcdScreen.init(this);
                } catch (Exception e) {
                    LoggingUtil.e(TAG, e);
                }
            } else {
                lcdScreen.init(this);
            }
        }
    }

    private void openDialogAndRestart(int messageStringID) {
        // Confirming sets closeApplication so the next pause starts the disconnect task, then
        // returns to the login screen.
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
            closeApplication = true;
            redirectToLoginScreen(PosActivity.this);
        };

        MessageDialogFragmentOk.newInstance(getString(R.string.message_alert_title_error), getString(messageStringID), onClickListener).
                show(getSupportFragmentManager(), TAG);
    }

    private void showLastItemOnLcd() {
        // The dummy implementation is skipped. The current receipt is read on the calling thread,
        // and the LCD writes run on the app executor.
        if (getBasicData().isUseLcd() && lcdScreen != null && !(lcdScreen instanceof LcdScreenDummyImpl)) {
            Receipt currentReceipt = getReceiptManager().getCurrentReceipt();
            getApp().getExecutorService().execute(() -> {
                lcdScreen.precleanToWrite();

                // An empty receipt leaves the LCD pre-cleaned only. With three items, index 2 is
                // shown under the receipt total in the currency resolved for the current date.
                if (currentReceipt.getReceiptItemList().size() > 0) {
                    int index = currentReceipt.getReceiptItemList().size() - 1;

                    ReceiptItem lastReceiptItem = currentReceipt.getReceiptItemList().get(index);
                    lcdScreen.showTotal(
                            getApp().getString(R.string.print_receipt_total),
                            currentReceipt.getTotal(),
                            getBasicData().getDateResolvedHRCurrency(DateTimeUtil.getCurrentDateTime())
                    );
                    lcdScreen.showMessage(lastReceiptItem.getResourceName());
                }
            });
        }
    }

    /**
     * Fragments use this getter to start worldline payments, so results come back through the
     * two-step flow set up in onCreate.
     */
    public ActivityResultLauncher<Intent> getWorldlineLauncher() {
        return worldlineLauncher;
    }

    /**
     * Returns the launcher whose non-printing replies become the xpos sticky event.
     */
    public ActivityResultLauncher<Intent> getXposLauncher() {
        return xposLauncher;
    }

    /**
     * Fragments start the aphrodite payment through this launcher. A reply without data closes the
     * wait dialog.
     */
    public ActivityResultLauncher<Intent> getAphroditeLauncher() {
        return aphroditeLauncher;
    }

    /**
     * Handed to the card SDK calls for purchases, and each state update becomes a Nexi sticky
     * event.
     */
    public OperationListener<PurchaseResult> getNexiPurchaseListener() {
        return nexiPurchaseListener;
    }

    /**
     * Refund listener, which posts only completed or failed refunds.
     */
    public OperationListener<RefundResult> getNexiRefundListener() {
        return nexiRefundListener;
    }

    /**
     * Reversal listener, which posts on every state update like the purchase listener.
     */
    public OperationListener<ReversalResult> getNexiReversalListener() {
        return nexiReversalListener;
    }
}
