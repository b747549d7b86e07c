/*
 * Runs a mobile (QR code) payment for the current receipt or its tip, from choosing the mobile
 * payment line to recording the result. startMobilePayment or startMobileTipPayment picks the
 * payment, checks its amount and sets the waiting flag. For crypto it first fetches currencies and
 * asks the user to pick one; otherwise it goes straight to startMobilePaymentTx, which runs either
 * a refund task or a QR code task. Async tasks report back through the public callback methods;
 * the QR callback shows a dialog and starts a countdown timer that polls status on each tick and
 * aborts when it runs out, holding the wake lock meanwhile. The final callbacks stop the timer,
 * store the request and response on the payment, hand it to the fragment and continue the tip,
 * changed-payment-type or fiscal path, while failures and aborts unwind through undoPaymentFlow.
 */
package hr.fenmera.adeopos.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.asynctask.MobilePaymentAbortTask;
import hr.fenmera.adeopos.asynctask.MobilePaymentCheckStatusTask;
import hr.fenmera.adeopos.asynctask.MobilePaymentGetCurrenciesTask;
import hr.fenmera.adeopos.asynctask.MobilePaymentGetQrCodeTask;
import hr.fenmera.adeopos.asynctask.MobilePaymentRefundTask;
import hr.fenmera.adeopos.asynctask.model.MobilePaymentGetQrCodeTaskModel;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.eventbus.events.MobileTxRequestObjectEvent;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MobilePaymentQRCodeDialogFragment;
import hr.fenmera.adeopos.helper.MobilePaymentHelper;
import hr.fenmera.adeopos.integration.payment.mobile.IMobilePaymentClient;
import hr.fenmera.adeopos.integration.payment.mobile.MobilePaymentStatus;
import hr.fenmera.adeopos.integration.payment.mobile.mobilepaymentproxy.restful.model.MPPRegisterPaymentTxRequest;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentCurrency;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentGetCurrenciesResponse;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentTxStatusResponse;
import hr.fenmera.adeopos.peripherals.printer.Printable;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.util.PrintCodeGenerator;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances come from getInstance. All of them share the static payment in progress, while the
 * timer, task, dialog and currency fields belong to one instance.
 */
public class PosFragmentHelperMobilePayment {

    /**
     * Log tag, used when saving a changed-payment-type receipt fails.
     */
    private static final String TAG = "PosFragmentHelperMobilePayment";
    private final PosFragment posFragment;
    private final PosInterface posInterface;
    private final Context context;
    /**
     * Acquired just before the status timer starts. Released in the timer's onFinish or in
     * cancelMobilePaymentTimer.
     */
    private final PowerManager.WakeLock wakeLock;
    private final FragmentManager fragmentManager;
    /**
     * Taken from the application in the constructor and passed to every async task started here.
     */
    private final IMobilePaymentClient mobilePaymentClient;
    private final Gson gson = new Gson();
    /**
     * Set when the QR dialog is shown, and dismissed by the final payment callback or by an abort.
     * It is not reset to null afterwards, so a later dismiss targets the same fragment.
     */
    private MobilePaymentQRCodeDialogFragment mobilePaymentQRCodeDialogFragment = null;
    /**
     * Used only by getInstance, to tell a first call from later ones.
     */
    private static PosFragmentHelperMobilePayment posFragmentHelperMobilePayment;
    /**
     * Static, so a helper built by a later getInstance call still sees the payment in flight. The
     * start methods set it, and the success callbacks null it after handing it to the fragment.
     */
    private static Payment mobilePayment;

    /**
     * Only the most recent status task is kept, so an abort can cancel just the one started on the
     * latest tick.
     */
    private MobilePaymentCheckStatusTask mobilePaymentCheckStatusTask = null;
    /**
     * Currency picked in the crypto dialog. It stays null for non-crypto payments and is passed as
     * is to the QR code task.
     */
    private String mobilePaymentPaymentCurrency = null;
    private CountDownTimer mobilePaymentTimer = null;
    /**
     * Boxed flag set by both start methods before anything unboxes it. It decides which payment
     * list is searched and is passed on to the amount check and the refund decision.
     */
    private Boolean isCancel = null;

    /**
     * Writes the static payment from the argument and overwrites whatever was there, so
     * getInstance must pass the current value through to keep it.
     */
    public PosFragmentHelperMobilePayment(PosFragment posFragment, PosInterface posInterface, Context context, PowerManager.WakeLock wakeLock, Payment mobilePayment) {
        this.posFragment = posFragment;
        this.posInterface = posInterface;
        this.context = context;
        this.wakeLock = wakeLock;
        this.fragmentManager = posFragment.getParentFragmentManager();
        this.mobilePaymentClient = posInterface.getApp().getMobilePaymentClient();
        PosFragmentHelperMobilePayment.mobilePayment = mobilePayment;
    }


    /**
     * Always builds a new helper. The first call passes null and clears any static payment; later
     * calls pass the existing static payment on. For example, a helper created while a QR payment
     * is pending keeps that payment for its callbacks.
     */
    public static PosFragmentHelperMobilePayment getInstance(PosFragment posFragment, PosInterface posInterface, Context context, PowerManager.WakeLock wakeLock) {
        posFragmentHelperMobilePayment = new PosFragmentHelperMobilePayment(posFragment, posInterface, context, wakeLock, posFragmentHelperMobilePayment == null ? null : mobilePayment);
        return posFragmentHelperMobilePayment;
    }

    /**
     * Both must hold: the list contains a mobile payment type, and the basic data has at least one
     * mobile payment enabled.
     */
    public boolean shouldTriggerMobilePayment(List<Payment> paymentList) {
        return posInterface.getPaymentTypeManager().containsMobilePayment(paymentList) && posInterface.getBasicData().isAnyMobilePaymentEnabled();
    }

    /**
     * Resets the payment and currency, then decides between cancel and normal flow before choosing
     * the payment line.
     */
    public void startMobilePayment(Receipt receipt, List<Payment> paymentListParam) {

        mobilePayment = null;
        mobilePaymentPaymentCurrency = null;

        // Cancel mode means the current receipt is in any one of the three listed states.
        isCancel = posInterface.getReceiptManager().currentReceiptIsInState("397ec52f-5fff-4c33-855e-5e6fc4c17f63")
                || posInterface.getReceiptManager().currentReceiptIsInState("9c3f470c-8208-4fa1-9a8f-d4e79ac30aef")
                || posInterface.getReceiptManager().currentReceiptIsInState("5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2");

        // A changed-payment-type transaction in those same states is handled as a normal payment.
        // For example, with the flag set and the receipt in the first state, isCancel becomes
        // false and the payment is taken from paymentListParam.
        if (posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress() && (posInterface.getReceiptManager().currentReceiptIsInState("397ec52f-5fff-4c33-855e-5e6fc4c17f63") || posInterface.getReceiptManager().currentReceiptIsInState("9c3f470c-8208-4fa1-9a8f-d4e79ac30aef") || posInterface.getReceiptManager().currentReceiptIsInState("5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2"))) {
            isCancel = false;
        }

        // Cancel mode searches the receipt's stored payments, otherwise the passed list.
        // getMobilePayment throws AssertionError when neither has a non-deleted mobile payment.
        if (isCancel) {
            mobilePayment = getMobilePayment(receipt.getPaymentList());
        } else {
            mobilePayment = getMobilePayment(paymentListParam);
        }

        // A rejected amount shows a warning and returns before the waiting flag is set, so there
        // is nothing to clear.
        if (!MobilePaymentHelper.isAmountValidForPaymentType(posInterface.getPaymentTypeManager().getPaymentType(mobilePayment.getPaymentIntegrationId()), mobilePayment.getAmount(), isCancel)) {
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning), context.getString(R.string.msg_payment_amount_not_allowed_zero_or_negative));
            return;
        }

        // This flag is later cleared by clearWaitingForPaymentResponse, undoPaymentFlow or the
        // final callbacks.
        receipt.setWaitingForPaymentResponse(true);


        // Crypto needs a currency before a QR code can be requested. The currencies task reports
        // to mobilePaymentGetCurrenciesTaskCallback, which then calls startMobilePaymentTx.
        if (MobilePaymentHelper.isCryptoPayment(mobilePayment.getPaymentIntegrationId())) {
            EventFireHelper.fireShowGenericProgressDialogEvent(context.getString(R.string.msg_mobile_payment_start), null);
            new MobilePaymentGetCurrenciesTask(this, mobilePaymentClient, posInterface.getPaymentTypeManager().getPaymentType(mobilePayment.getPaymentIntegrationId()), posInterface.getBasicData(), context.getString(R.string.mpp_client_id)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            startMobilePaymentTx(isCancel);
        }
    }

    /**
     * Tip version of the start method. It looks in the tip's payment list and always runs in
     * payment (not cancel) mode.
     */
    public void startMobileTipPayment() {

        mobilePayment = null;
        isCancel = false;
        List<Payment> paymentList = posInterface.getReceiptManager().getTip().getPaymentList();

        // Takes the first mobile payment in the tip list and does not look at its deleted flag,
        // unlike getMobilePayment.
        for (Payment payment : paymentList) {
            if (posInterface.getPaymentTypeManager().isMobilePayment(payment.getPaymentIntegrationId())) {
                mobilePayment = payment;
                break;
            }
        }

        if (mobilePayment == null) {
            throw new AssertionError("No mobile payment found. ReceiptPaymentList=" + gson.toJson(paymentList));
        }

        if (!MobilePaymentHelper.isAmountValidForPaymentType(posInterface.getPaymentTypeManager().getPaymentType(mobilePayment.getPaymentIntegrationId()), mobilePayment.getAmount(), isCancel)) {
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning), context.getString(R.string.msg_payment_amount_not_allowed_zero_or_negative));
            return;
        }

        // The waiting flag goes on the tip. clearWaitingForPaymentResponse and undoPaymentFlow
        // clear the tip's flag only while getTipTransactionInProgress is true.
        posInterface.getReceiptManager().getTip().setWaitingForPaymentResponse(true);


        if (MobilePaymentHelper.isCryptoPayment(mobilePayment.getPaymentIntegrationId())) {
            EventFireHelper.fireShowGenericProgressDialogEvent(context.getString(R.string.msg_mobile_payment_start), null);
            new MobilePaymentGetCurrenciesTask(this, mobilePaymentClient, posInterface.getPaymentTypeManager().getPaymentType(mobilePayment.getPaymentIntegrationId()), posInterface.getBasicData(), context.getString(R.string.mpp_client_id)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            startMobilePaymentTx(isCancel);
        }

    }

    /**
     * Removes the progress dialog that the start method showed, then either asks for a currency or
     * ends the flow.
     */
    public void mobilePaymentGetCurrenciesTaskCallback(MobilePaymentGetCurrenciesResponse mobilePaymentGetCurrenciesResponse) {

        EventFireHelper.fireRemoveGenericProgressDialogEvent();
        if (mobilePaymentGetCurrenciesResponse != null && mobilePaymentGetCurrenciesResponse.getCurrencyList() != null && mobilePaymentGetCurrenciesResponse.getCurrencyList().size() > 0) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(context.getString(R.string.msg_mobile_payment_select_currency));
            // The item order matches the response list, so the clicked index maps straight back to
            // its currency entry.
            final CharSequence[] items = new CharSequence[mobilePaymentGetCurrenciesResponse.getCurrencyList().size()];
            for (int i = 0; i < mobilePaymentGetCurrenciesResponse.getCurrencyList().size(); i++) {
                items[i] = ((MobilePaymentCurrency) mobilePaymentGetCurrenciesResponse.getCurrencyList().get(i)).getCurrency();
            }

            // With -1 nothing is preselected. If OK is pressed without a click, the currency is
            // still the null set at start and the QR task receives null.
            dialog.setSingleChoiceItems(items, -1, (dialog1, which) -> mobilePaymentPaymentCurrency = ((MobilePaymentCurrency) mobilePaymentGetCurrenciesResponse.getCurrencyList().get(which)).getCurrency());

            // Uses the isCancel field as set by the start method that launched the currency
            // lookup.
            dialog.setPositiveButton(context.getString(R.string.ok), (dialog12, which) -> startMobilePaymentTx(isCancel));

            // Cancel clears the chosen currency and the waiting flag, and starts no transaction.
            dialog.setNegativeButton(context.getString(R.string.cancel), (dialog13, which) -> {
                mobilePaymentPaymentCurrency = null;
                clearWaitingForPaymentResponse();
            });

            AlertDialog alertDialog = dialog.create();
            alertDialog.show();


        } else {
            // A null or empty currency list ends the flow with a toast and clears the waiting flag.
            Toast.makeText(context, context.getString(R.string.msg_mobile_payment_error_generic), Toast.LENGTH_LONG).show();
            clearWaitingForPaymentResponse();
        }
    }

    /**
     * Chooses between a refund, for zero or negative amounts or cancel mode as decided by
     * MobilePaymentHelper, and a new QR payment. The refund reports to
     * mobilePaymentRefundTxFinishedCallback and the QR task to mobilePaymentGetQrCodeTaskCallback.
     */
    private void startMobilePaymentTx(boolean isCancel) {

        if (MobilePaymentHelper.shouldDoZeroOrNegativeTx(mobilePayment.getAmount(), isCancel)) {
            EventFireHelper.fireShowGenericProgressDialogEvent(context.getString(R.string.msg_mobile_payment_cancel), null);
            // The refund needs the external ID of the earlier MPP payment on the current receipt.
            // getOriginalExternalId throws AssertionError if none is found.
            new MobilePaymentRefundTask(this, mobilePaymentClient, mobilePayment.getAmount(), getOriginalExternalId(), context.getString(R.string.mpp_client_id)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        // Crypto payments use their own wait-time resource. The same choice is made again in the
        // QR callback and in the timer, so all three agree while the payment is unchanged.
        int mobilePaymentTxFinalStatusResponseWaitTimeMilis = MobilePaymentHelper.isCryptoPayment(mobilePayment.getPaymentIntegrationId()) ? context.getResources().getInteger(R.integer.mpp_tx_final_status_response_wait_time_crypto) : context.getResources().getInteger(R.integer.mpp_tx_final_status_response_wait_time);

        EventFireHelper.fireShowGenericProgressDialogEvent(context.getString(R.string.msg_generating_qr_code), null);
        new MobilePaymentGetQrCodeTask(this, mobilePaymentClient, posInterface.getBasicData(), posInterface.getPaymentTypeManager().getPaymentType(mobilePayment.getPaymentIntegrationId()), mobilePayment.getAmount(), context.getString(R.string.mpp_client_id), mobilePaymentPaymentCurrency, mobilePaymentTxFinalStatusResponseWaitTimeMilis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Valid QR data starts the timer before the dialog is shown. A null model, a missing register
     * response or empty QR data gives a toast and undoPaymentFlow.
     */
    public void mobilePaymentGetQrCodeTaskCallback(MobilePaymentGetQrCodeTaskModel mobilePaymentGetQrCodeTaskModel) {

        EventFireHelper.fireRemoveGenericProgressDialogEvent();

        if (mobilePaymentGetQrCodeTaskModel != null && mobilePaymentGetQrCodeTaskModel.getMobilePaymentRegisterPaymentTxResponse() != null && !StringUtils.isNullOrEmpty(mobilePaymentGetQrCodeTaskModel.getMobilePaymentRegisterPaymentTxResponse().getQrCodeData())) {

            // The print button regenerates the code from the same data at the same size, 400.
            final Bitmap qrCodeBitmap = PrintCodeGenerator.generateQrCode(mobilePaymentGetQrCodeTaskModel.getMobilePaymentRegisterPaymentTxResponse().getQrCodeData(), 400);

            // start timer here
            startMobilePaymentTimer(this, mobilePaymentGetQrCodeTaskModel.getExternalId(), false, context.getString(R.string.mpp_client_id));

            // User abort: cancelling the timer also releases the wake lock. The abort then
            // dismisses the dialog fragment, undoes the flow and prints the failed slip.
            DialogInterface.OnClickListener positiveButtonListener = (dialog, which) -> {
                dialog.dismiss();

                // stop timer here
                cancelMobilePaymentTimer();

                mobilePaymentCallAbort(mobilePaymentGetQrCodeTaskModel.getExternalId(), context.getString(R.string.mpp_client_id));
            };

            // Starts from the rate response description when it is non-empty, otherwise null. With
            // a null result the printout has no description line.
            String mobilePaymentDescription = mobilePaymentGetQrCodeTaskModel.getMobilePaymentGetRateResponse() != null && StringUtils.isNotEmpty(mobilePaymentGetQrCodeTaskModel.getMobilePaymentGetRateResponse().getDescription()) ? mobilePaymentGetQrCodeTaskModel.getMobilePaymentGetRateResponse().getDescription() : null;
            // for paycek description comes in registerTxResponse
            mobilePaymentDescription = MobilePaymentHelper.isPaycekPayment(mobilePayment.getPaymentIntegrationId()) && mobilePaymentGetQrCodeTaskModel.getMobilePaymentRegisterPaymentTxResponse() != null && StringUtils.isNotEmpty(mobilePaymentGetQrCodeTaskModel.getMobilePaymentRegisterPaymentTxResponse().getDescription()) ? mobilePaymentGetQrCodeTaskModel.getMobilePaymentRegisterPaymentTxResponse().getDescription() : mobilePaymentDescription;

            // Copy needed because the lambda below can only capture an effectively final local.
            String finalMobilePaymentDescription = mobilePaymentDescription;
            // Each press builds a fresh print list, in this order: QR code, optional logo,
            // optional instruction image, optional description. The list is posted as a print
            // event.
            View.OnClickListener printButtonListener = v -> {
                Bitmap customPrintQRCodeBitmap = PrintCodeGenerator.generateQrCode(mobilePaymentGetQrCodeTaskModel.getMobilePaymentRegisterPaymentTxResponse().getQrCodeData(), 400);

                List<Printable> printList = new ArrayList<>();

                // alignment value passed to the printer for the QR code, logo and description
                Integer alignment = 2;
                printList.add(new Printable(customPrintQRCodeBitmap, null, alignment));

                // The logo and instruction images are chosen by the current receipt's payment
                // type, not by the mobile payment's integration id.
                Integer logoDrawableId = MobilePaymentHelper.getLogoDrawableId(posInterface.getReceiptManager().getCurrentReceipt().getPaymentType(), true);

                if (logoDrawableId != null) {
                    Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), logoDrawableId);
                    printList.add(new Printable(logoBitmap, null, alignment));
                }

                if (MobilePaymentHelper.isKeksPayment(posInterface.getReceiptManager().getCurrentReceipt().getPaymentType())) {
                    Bitmap keksBitmap = BitmapFactory.decodeResource(posInterface.getApp().getResources(), R.drawable.keks_print_uputa);
                    // Instruction images get a null alignment, while the QR code, logo and
                    // description get 2.
                    printList.add(new Printable(keksBitmap, null, null));
                }
                if (MobilePaymentHelper.isAircashPayment(posInterface.getReceiptManager().getCurrentReceipt().getPaymentType())) {
                    Bitmap aircashBitmap = BitmapFactory.decodeResource(posInterface.getApp().getResources(), R.drawable.aircash_print_uputa);
                    printList.add(new Printable(aircashBitmap, null, null));
                }
                if (finalMobilePaymentDescription != null) {
                    printList.add(new Printable(null, finalMobilePaymentDescription, alignment));
                }

                EventFireHelper.firePrintMobilePaymentQRCodeEvent(printList);

            };

            // The dialog receives the same wait time that the timer uses.
            int mobilePaymentTxFinalStatusResponseWaitTimeMilis = MobilePaymentHelper.isCryptoPayment(mobilePayment.getPaymentIntegrationId()) ? context.getResources().getInteger(R.integer.mpp_tx_final_status_response_wait_time_crypto) : context.getResources().getInteger(R.integer.mpp_tx_final_status_response_wait_time);

            mobilePaymentQRCodeDialogFragment = MobilePaymentQRCodeDialogFragment.newInstance(posInterface.getPaymentTypeManager().getPaymentType(mobilePayment.getPaymentIntegrationId()), qrCodeBitmap, mobilePaymentDescription, positiveButtonListener, printButtonListener, mobilePaymentTxFinalStatusResponseWaitTimeMilis);
            // Not cancelable, so the dialog closes only through its button, the final callback or
            // the timeout abort.
            mobilePaymentQRCodeDialogFragment.setCancelable(false);
            mobilePaymentQRCodeDialogFragment.show(fragmentManager, MobilePaymentQRCodeDialogFragment.TAG);

        } else {
            Toast.makeText(context, context.getString(R.string.msg_mobile_payment_error_generic), Toast.LENGTH_LONG).show();
            undoPaymentFlow();
        }
    }

    /**
     * The total duration is the wait time and the tick interval is a resource. For instance, a
     * wait of 60000 ms with a 5000 ms interval gives about twelve status tasks before onFinish
     * aborts.
     */
    private void startMobilePaymentTimer(PosFragmentHelperMobilePayment posFragmentHelperMobilePayment, String transactionId, boolean isRefund, String mppClientId) {

        int mobilePaymentTxFinalStatusResponseWaitTimeMilis = MobilePaymentHelper.isCryptoPayment(mobilePayment.getPaymentIntegrationId()) ? context.getResources().getInteger(R.integer.mpp_tx_final_status_response_wait_time_crypto) : context.getResources().getInteger(R.integer.mpp_tx_final_status_response_wait_time);

        mobilePaymentTimer = new CountDownTimer(mobilePaymentTxFinalStatusResponseWaitTimeMilis, context.getResources().getInteger(R.integer.mpp_tx_status_check_interval)) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A new task starts on every tick and replaces the field, so earlier tasks are no
                // longer tracked.
                mobilePaymentCheckStatusTask = new MobilePaymentCheckStatusTask(posFragmentHelperMobilePayment, mobilePaymentClient, transactionId, isRefund, mppClientId);
                mobilePaymentCheckStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onFinish() {
                // A timeout is handled exactly like a user abort: cancel the polling, send the
                // abort, undo and print the slip.
                mobilePaymentCallAbort(transactionId, mppClientId);

                // release wake lock
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        };

        // acquire wake lock
        wakeLock.acquire();

        mobilePaymentTimer.start();
    }

    /**
     * Picks the tip or the current receipt by the tip-in-progress flag, the same rule used by the
     * final payment callback.
     */
    private void clearWaitingForPaymentResponse() {
        if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
            posInterface.getReceiptManager().getTip().setWaitingForPaymentResponse(false);
        } else {
            posInterface.getReceiptManager().getCurrentReceipt().setWaitingForPaymentResponse(false);
        }
    }

    /**
     * Does nothing to the timer if none was created. The isHeld check keeps a second call from
     * releasing a lock that is no longer held, which PowerManager would reject with an exception.
     */
    private void cancelMobilePaymentTimer() {
        if (mobilePaymentTimer != null) {
            mobilePaymentTimer.cancel();
        }
        // release wake lock
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }


    /**
     * Called with the final status. It removes the progress dialog, clears the waiting flag, stops
     * the timer and closes the QR dialog before deciding between success and failure.
     */
    public void mobilePaymentPaymentTxFinishedCallback(MobilePaymentTxStatusResponse mobilePaymentTxStatusResponse, String finalTransactionId) {

        EventFireHelper.fireRemoveGenericProgressDialogEvent();

        if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
            posInterface.getReceiptManager().getTip().setWaitingForPaymentResponse(false);
        } else {
            posInterface.getReceiptManager().getCurrentReceipt().setWaitingForPaymentResponse(false);
        }


        cancelMobilePaymentTimer();

        if (mobilePaymentQRCodeDialogFragment != null) {
            mobilePaymentQRCodeDialogFragment.dismissAllowingStateLoss();
        }

        if (MobilePaymentHelper.isPaymentSuccessfull(mobilePaymentTxStatusResponse)) {

            // Pops the sticky request event so it is used once. A missing event or request is
            // stored as an empty string.
            MobileTxRequestObjectEvent mobileTxRequestObjectEvent = EventFireHelper.popStickyMobileTxRequestObjectEvent();
            String request = "";
            if (mobileTxRequestObjectEvent != null && mobileTxRequestObjectEvent.request != null) {
                request = mobileTxRequestObjectEvent.request;
            }

            // getOriginalExternalId later matches this object type and parses this request as
            // MPPRegisterPaymentTxRequest to find the external ID for a refund.
            mobilePayment.setObjectType("MOBILE_SCHEMA_MPP_PAYMENT_V1");
            mobilePayment.setRequest(request);
            mobilePayment.setResponse(gson.toJson(mobilePaymentTxStatusResponse));

            // success, continue business logic
            posFragment.onIntegratedPaymentSuccess(mobilePayment, false);
            // Cleared after the handoff, so a refund or a later callback cannot reuse this
            // payment.
            mobilePayment = null;

            //if tip payment add tip to current receipt
            if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
                posInterface.getReceiptManager().setTipTransactionInProgress(false);

                if (posInterface.getReceiptManager().currentReceiptIsInState("bd1b2037-7548-448a-b1be-f480679241e8")) {
                    posFragment.saveTip(false);
                    posFragment.fiscalCancel7();
                } else {
                    posFragment.saveTip(true);
                    if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                        EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true, posInterface.getBasicData(), false);

                        posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
                    }
                }

            } else if (posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {

                // Changed payment type: clears the flag, marks payments for sync, saves, prints
                // and announces the change. An AdeoPOSException is only logged, and the steps
                // after the failing call are skipped.
                try {
                    posInterface.getReceiptManager().setChangedPaymentTypeTransactionInProgress(false);
                    posInterface.getReceiptManager().getCurrentReceipt().setSyncPaymentsRequired(true);
                    posInterface.getReceiptManager().saveOrUpdate(posInterface.getReceiptManager().getCurrentReceipt(), true, false);
                    EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getCurrentReceipt(), true, posInterface.getBasicData(), false);

                    EventFireHelper.fireCurrentReceiptModifiedEvent(posInterface.getReceiptManager().getCurrentReceipt(), false);
                    MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_info), context.getString(R.string.change_payment_type_success_message));

                } catch (AdeoPOSException e) {
                    LoggingUtil.e(TAG, e);
                }

            } else {
                // A plain receipt payment continues with fiscalCancel7.
                posFragment.fiscalCancel7();
            }

        } else {

            // The REJECTED name is compared with the status string ignoring case. A null response
            // gets the generic message.
            if (mobilePaymentTxStatusResponse != null && MobilePaymentStatus.REJECTED.name().equalsIgnoreCase(mobilePaymentTxStatusResponse.getCurrentStatus())) {

                Toast.makeText(context, context.getString(R.string.msg_mobile_payment_error_customer_rejected), Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(context, context.getString(R.string.msg_mobile_payment_error_generic), Toast.LENGTH_LONG).show();
            }

            // A failed tip payment deletes the tip and prints any pending transaction receipt.
            if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
                posInterface.getReceiptManager().setTipTransactionInProgress(false);
                posFragment.deleteTip();

                if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                    EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true, posInterface.getBasicData(), false);
                    posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
                }
            }

            // Either changed-payment-type flag causes the receipt's payment type change to be
            // reverted.
            if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() || posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
            }

            // print slip
            MobilePaymentHelper.printFailedTxSlip(posInterface, finalTransactionId);
        }
    }

    /**
     * Refund result. Only the current receipt's waiting flag is cleared, even during a tip. On
     * failure there is a toast and nothing is undone.
     */
    public void mobilePaymentRefundTxFinishedCallback(MobilePaymentTxStatusResponse mobilePaymentTxStatusResponse) {

        EventFireHelper.fireRemoveGenericProgressDialogEvent();

        posInterface.getReceiptManager().getCurrentReceipt().setWaitingForPaymentResponse(false);

        if (MobilePaymentHelper.isRefundSuccessfull(mobilePaymentTxStatusResponse)) {

            // success, continue business logic

            MobileTxRequestObjectEvent mobileTxRequestObjectEvent = EventFireHelper.popStickyMobileTxRequestObjectEvent();
            String request = "";
            if (mobileTxRequestObjectEvent != null && mobileTxRequestObjectEvent.request != null) {
                request = mobileTxRequestObjectEvent.request;
            }

            // Tagged as a refund, so getOriginalExternalId, which looks only for the payment tag,
            // will not pick it up.
            mobilePayment.setObjectType("MOBILE_SCHEMA_MPP_REFUND_V1");
            mobilePayment.setRequest(request);
            mobilePayment.setResponse(gson.toJson(mobilePaymentTxStatusResponse));

            posFragment.onIntegratedPaymentSuccess(mobilePayment, false);
            mobilePayment = null;

            // After a refund during a changed-payment-type cancel, the receipt's payments are
            // appended to the new payment list. That list becomes the receipt's list, and
            // handlePayments runs on it again.
            if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress()) {
                posInterface.getReceiptManager().setChangedPaymentTypeCancelTransactionInProgress(false);
                posInterface.getReceiptManager().getNewPaymentList().addAll(posInterface.getReceiptManager().getCurrentReceipt().getPaymentList());
                posInterface.getReceiptManager().getCurrentReceipt().setPaymentList(posInterface.getReceiptManager().getNewPaymentList());
                posFragment.handlePayments(posInterface.getReceiptManager().getCurrentReceipt(), posInterface.getReceiptManager().getCurrentReceipt().getPaymentList(), null);

            } else {
                posFragment.fiscalCancel7();
            }

        } else {
            Toast.makeText(context, context.getString(R.string.msg_mobile_payment_error_generic), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shared by the user abort and the timeout. The abort task gets no reference to this helper,
     * so its result is never reported back here.
     */
    private void mobilePaymentCallAbort(String transactionId, String mppClientId) {

        if (mobilePaymentCheckStatusTask != null) {
            // Passing true lets the running status task be interrupted.
            mobilePaymentCheckStatusTask.cancel(true);
        }

        // abort current MobilePayment transaction
        new MobilePaymentAbortTask(mobilePaymentClient, transactionId, mppClientId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (mobilePaymentQRCodeDialogFragment != null) {
            mobilePaymentQRCodeDialogFragment.dismissAllowingStateLoss();
        }


        undoPaymentFlow();

        // print slip
        MobilePaymentHelper.printFailedTxSlip(posInterface, transactionId);
    }

    /**
     * Unwinds an unfinished payment in one of three ways. For a tip it deletes the tip and prints
     * the pending receipt. For a changed payment type it reverts the change. Otherwise it only
     * clears the receipt's waiting flag.
     */
    private void undoPaymentFlow() {
        if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
            posInterface.getReceiptManager().getTip().setWaitingForPaymentResponse(false);

            posInterface.getReceiptManager().setTipTransactionInProgress(false);
            posFragment.deleteTip();

            if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true, posInterface.getBasicData(), false);
                posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
            }

        } else if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() || posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
            posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
            posInterface.getReceiptManager().getCurrentReceipt().setWaitingForPaymentResponse(false);

        } else {
            posInterface.getReceiptManager().getCurrentReceipt().setWaitingForPaymentResponse(false);
        }
    }


    /**
     * Finds a non-deleted mobile payment on the current receipt whose object type matches the MPP
     * payment tag, ignoring case. It parses that payment's stored request JSON and returns its
     * external ID.
     */
    private String getOriginalExternalId() {
        Receipt receipt = posInterface.getReceiptManager().getCurrentReceipt();

        // iterate through list to find out if we have a payment of mobile payment payment
        for (Payment payment : receipt.getPaymentList()) {

            if (posInterface.getPaymentTypeManager().isMobilePayment(payment.getPaymentIntegrationId()) && payment.getObjectType().equalsIgnoreCase("MOBILE_SCHEMA_MPP_PAYMENT_V1") && posInterface.getPaymentTypeManager().isMobilePayment(payment.getPaymentIntegrationId()) && !payment.getIsDeleted()) {

                MPPRegisterPaymentTxRequest mobilePaymentRequest = gson.fromJson(payment.getRequest(), MPPRegisterPaymentTxRequest.class);
                return mobilePaymentRequest.getExternalID();
            }
        }

        // Reached when no matching payment exists. It throws rather than returning null, so the
        // refund task never starts.
        throw new AssertionError("Card payment not found for paymentList=" + gson.toJson(receipt.getPaymentList()));
    }

    /**
     * The last non-deleted mobile payment wins. For example, [mobile A, cash, mobile B deleted,
     * mobile C] returns C. An empty or non-matching list throws AssertionError.
     */
    public Payment getMobilePayment(List<Payment> receiptPaymentList) {
        Payment payment = null;

        for (Payment pay : receiptPaymentList) {
            if (posInterface.getPaymentTypeManager().isMobilePayment(pay.getPaymentIntegrationId()) && !pay.getIsDeleted()) {
                payment = pay;
            }
        }

        if (payment == null) {
            throw new AssertionError("Mobile payment not found for paymentList=" + gson.toJson(receiptPaymentList));
        }

        return payment;
    }
}
