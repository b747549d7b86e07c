/*
 * Runs integrated card payments for the POS screen: it works out the amount to charge, has the
 * app's card payment client build and start a transaction, and later turns the client's result
 * into an updated payment or a rollback. The start methods keep the card payment, the advance card
 * payment and the amount in static fields. The response handlers, reached through
 * checkIfCardPaymentResponseReceived or checkIfTeyaPaymentResponseReceived once a sticky finished
 * event has been posted, read those fields in onSuccessfulCardTransactionFinishedEvent, so a start
 * call must come before its response is handled. Every integration but Braberix holds a wake lock
 * from the start until a handler or the start's catch releases it.
 */
package hr.fenmera.adeopos.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import co.braveno.epos.models.response.ResponseModel;
import co.braveno.epos.models.response.SalePaymentResponse;

import com.google.gson.Gson;
import com.braberix.api.FinancialStatus;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.eventbus.events.CardTxAphroditeFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.CardTxBraberixFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.CardTxMyPOSSmartFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.CardTxNexiFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.CardTxPaytenFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.CardTxRequestObjectEvent;
import hr.fenmera.adeopos.eventbus.events.CardTxSevenPayFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.CardTxTeyaFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.CardTxUnibridgeFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.CardTxZenrivelFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.CardTxVivaFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.CardTxWorldlineFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.CardTxXPosFinishedEvent;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentCancelOk;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeopos.integration.payment.card.aphrodite.AphroditeHelper;
import hr.fenmera.adeopos.integration.payment.card.aphrodite.AphroditeServiceType;
import hr.fenmera.adeopos.integration.payment.card.aphrodite.AphroditeTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.m2pay.BraberixHelper;
import hr.fenmera.adeopos.integration.payment.card.m2pay.BraberixTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.m2pay.SlipReceiptData;
import hr.fenmera.adeopos.integration.payment.card.mypossmart.MyPOSSmartHelper;
import hr.fenmera.adeopos.integration.payment.card.mypossmart.MyPOSSmartTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.nexi.NexiHelper;
import hr.fenmera.adeopos.integration.payment.card.nexi.NexiTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.payten.PaytenHelper;
import hr.fenmera.adeopos.integration.payment.card.payten.response.PaytenResponse;
import hr.fenmera.adeopos.integration.payment.card.sevenpay.SevenPayHelper;
import hr.fenmera.adeopos.integration.payment.card.sevenpay.SevenPaySlipReceiptData;
import hr.fenmera.adeopos.integration.payment.card.sevenpay.SevenPayTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.teya.TeyaHelper;
import hr.fenmera.adeopos.integration.payment.card.teya.TeyaTransactionType;
import hr.fenmera.adeopos.integration.payment.card.unibridge.UnibridgeHelper;
import hr.fenmera.adeopos.integration.payment.card.unibridge.UnibridgeTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.zenrivel.ZenrivelHelper;
import hr.fenmera.adeopos.integration.payment.card.zenrivel.ZenrivelTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.viva.VivaHelper;
import hr.fenmera.adeopos.integration.payment.card.viva.VivaSlipReceiptData;
import hr.fenmera.adeopos.integration.payment.card.viva.VivaTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.wordline.WorldlineHelper;
import hr.fenmera.adeopos.integration.payment.card.wordline.WorldlineServiceType;
import hr.fenmera.adeopos.integration.payment.card.wordline.WorldlineTransactionResponse;
import hr.fenmera.adeopos.integration.payment.card.xpos.XPosAction;
import hr.fenmera.adeopos.integration.payment.card.xpos.XPosHelper;
import hr.fenmera.adeopos.integration.payment.card.xpos.response.XPosResponse;
import hr.fenmera.adeopos.util.IntegrationUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.util.Constants;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Arrays;
import java.util.List;

public class PosFragmentHelperCardPayment {

    private static final String TAG = "PosFragmentHelperCardPayment";
    /**
     * Turns each transaction response into the JSON stored on the payment, and serialises the
     * payment list for the error raised by getCardPayment.
     */
    private final Gson gson = new Gson();
    private final PosFragment posFragment;
    private final PosInterface posInterface;
    private final Context context;
    /**
     * Acquired after startTransaction for every integration except Braberix. Each release is
     * guarded by isHeld, because releasing a lock that is not held throws on Android and Braberix
     * paths never acquire it.
     */
    private final PowerManager.WakeLock wakeLock;
    /**
     * Read once in the constructor. Every error, warning and info dialog in this class is shown
     * through it.
     */
    private final FragmentManager fragmentManager;
    /**
     * Last instance built by getInstance. Only its null test is used, to decide whether the stored
     * static payments carry over into the next instance.
     */
    private static PosFragmentHelperCardPayment posFragmentHelperCardPayment;
    /**
     * Static, so it is shared by every instance. The start methods set it and
     * onSuccessfulCardTransactionFinishedEvent writes the result onto it and then clears it.
     */
    private static Payment cardPayment;
    /**
     * Card payment taken from a referenced invoice receipt by getAdvanceCardPayment. The success
     * handler uses it only when cardPayment is null, and then it keeps its own amount.
     */
    private static Payment advanceCardPayment;
    /**
     * Value passed to prepareRequest for the last started transaction. On success it is written
     * back onto cardPayment, so it must still hold that transaction's amount when the response
     * arrives.
     */
    private static double amount;
    /**
     * Package-private and static. It is true when the tip receipt already had payments at the last
     * startCardPayment call, and the success handler reads it to decide whether the tip total is
     * added to the receipt's card payment.
     */
    static boolean tipPaymentExists;

    /**
     * Writes the two payment arguments into the static fields, so building any instance replaces
     * the payments an earlier instance stored. The parent fragment manager is read here, so
     * posFragment must already be attached.
     */
    public PosFragmentHelperCardPayment(PosFragment posFragment, PosInterface posInterface, Context context,
                                        PowerManager.WakeLock wakeLock,
                                        Payment cardPayment, Payment advanceCardPayment) {
        this.posFragment = posFragment;
        this.posInterface = posInterface;
        this.context = context;
        this.wakeLock = wakeLock;
        fragmentManager = posFragment.getParentFragmentManager();
        PosFragmentHelperCardPayment.cardPayment = cardPayment;
        PosFragmentHelperCardPayment.advanceCardPayment = advanceCardPayment;
    }

    /**
     * Always builds a new instance. The first call passes null payments. Later calls pass the
     * current static values, which the constructor writes back unchanged. Example:
     * startCardPayment stored payment P, the fragment is recreated and calls getInstance, and P is
     * still there for the late response to update.
     */
    public static PosFragmentHelperCardPayment getInstance(PosFragment posFragment, PosInterface posInterface, Context context,
                                                           PowerManager.WakeLock wakeLock) {
        posFragmentHelperCardPayment = new PosFragmentHelperCardPayment(posFragment, posInterface, context, wakeLock,
                posFragmentHelperCardPayment == null ? null : cardPayment,
                posFragmentHelperCardPayment == null ? null : advanceCardPayment
        );
        return posFragmentHelperCardPayment;
    }

    /**
     * Both conditions must hold: the list has a card payment, and the device has POS payment
     * integration enabled. If either fails the caller gets false.
     */
    public boolean shouldTriggerCardPayment(List<Payment> paymentList) {
        return posInterface.getPaymentTypeManager().containsCardPayment(paymentList)
                && posInterface.getBasicData().isPosPaymentIntegrationForDeviceEnabled();
    }

    /**
     * Checks that the client is ready, shows the progress dialog the active integration needs,
     * then picks the card payment and the amount, builds the request through the client and starts
     * the transaction. An AdeoPOSException from any step releases the wake lock and shows its
     * mapped error message.
     */
    public void startCardPayment(Receipt receipt, List<Payment> paymentList) {
        // Cleared first, so if this call returns early or fails, a late success response finds no
        // payment from an earlier sale to update.
        cardPayment = null;
        advanceCardPayment = null;
        try {
            // No client means device initialisation failed. The method returns before any progress
            // dialog is shown, so there is nothing to dismiss.
            if (posInterface.getApp().getCardPaymentClient() == null) {
                MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_error),
                        context.getString(R.string.msg_pos_device_initialization_failed));
                return;
            } else if (IntegrationUtil.isBraberixIntegrationOn(posInterface.getApp()) &&
                    !BraberixHelper.isConnected(posInterface.getApp())) {
                // Braberix must be connected before a transaction. The dialog only offers to
                // connect, and the user has to start the payment again afterwards.
                MessageDialogFragmentCancelOk.show(fragmentManager, context.getString(R.string.message_alert_title_info),
                        context.getString(R.string.msg_card_payment_braberix_device_not_connected),
                        (dialog, which) ->
                                posInterface.getApp().getCardPaymentClient().connect(posInterface.getApp().getBasicData(),
                                        posInterface.getApp().getResources().getInteger(R.integer.braberix_connect_timeout_in_seconds)));
                return;
            } else {
                // Only the Braberix dialog gets a timeout, read from an integer resource. The
                // other integrations pass null.
                if (IntegrationUtil.isBraberixIntegrationOn(posInterface.getApp())) {
                    EventFireHelper.fireShowGenericProgressDialogEvent(context.getString(R.string.msg_card_payment_braberix_start_tx_message),
                            context.getResources().getInteger(R.integer.braberix_transaction_timeout_seconds));
                    // Only Braberix and Teya set this flag. The Braberix response handler relies
                    // on it to tell the answer to this request apart from a late or repeated
                    // event.
                    posInterface.getReceiptManager().getCurrentReceipt().setWaitingForPaymentResponse(true);
                }
                // Teya also sets the waiting flag on the current receipt, like Braberix. The Teya
                // handler in this class does not read that flag.
                if (IntegrationUtil.isTeyaIntegrationOn(posInterface.getApp())) {
                    EventFireHelper.fireShowGenericProgressDialogEvent(context.getString(R.string.msg_progress_dialog_wait), null);
                    posInterface.getReceiptManager().getCurrentReceipt().setWaitingForPaymentResponse(true);
                }
                // Progress dialogs shown here are dismissed by each integration's response handler
                // through fireRemoveGenericProgressDialogEvent, on both success and failure.
                if (IntegrationUtil.isWorldlineIntegrationOn(posInterface.getApp()) ||
                        IntegrationUtil.isSevenPayIntegrationOn(posInterface.getApp()) ||
                        IntegrationUtil.isVivaIntegrationOn(posInterface.getApp()) ||
                        IntegrationUtil.isAphroditeIntegrationOn(posInterface.getApp())) {
                    EventFireHelper.fireShowGenericProgressDialogEvent(context.getString(R.string.msg_progress_dialog_wait), null);
                }
            }

            // In any of these three receipt states the card payment is taken from the receipt's
            // own payment list instead of the list passed in, and the tip is subtracted from the
            // amount instead of added.
            boolean gettingPaymentFromReceiptItself = posInterface.getReceiptManager().currentReceiptIsInState(
                    "397ec52f-5fff-4c33-855e-5e6fc4c17f63"
            ) || posInterface.getReceiptManager().currentReceiptIsInState(
                    "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef"
            ) || posInterface.getReceiptManager().currentReceiptIsInState(
                    "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2"
            );
            // While a changed payment type transaction is in progress, the flag is forced false,
            // so the caller's new payment list is used even in those three states.
            if (posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                if (posInterface.getReceiptManager().currentReceiptIsInState(
                        "397ec52f-5fff-4c33-855e-5e6fc4c17f63"
                ) || posInterface.getReceiptManager().currentReceiptIsInState(
                        "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef"
                ) || posInterface.getReceiptManager().currentReceiptIsInState(
                        "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2"
                )) {
                    gettingPaymentFromReceiptItself = false;
                }
            }
            // Looked up for the current client and handed to prepareRequest, which gets the
            // previous card transaction together with the new receipt.
            Receipt lastReceiptWithCardTransaction = posInterface.getReceiptManager().getLastReceiptWithCardTx(
                    posInterface.getApp().getCardPaymentClient());
            // Both tip values are reset on each call so a tip from an earlier sale does not leak
            // into this amount.
            double tipAmount = 0;
            tipPaymentExists = false;
            if (posInterface.getReceiptManager().getTip() != null) {
                Receipt tip = posInterface.getReceiptManager().getTip();
                PaymentType paymentType = posInterface.getPaymentTypeManager().getPaymentType(tip.getPaymentTypeId());
                // Only a tip whose payment type is a card integration adds to tipAmount. A tip
                // with payments of any type still sets tipPaymentExists.
                if (posInterface.getPaymentTypeManager().isCardPayment(paymentType.getIntegrationId()))
                    tipAmount += tip.getTotal();
                tipPaymentExists = tip.getPaymentList() != null && !tip.getPaymentList().isEmpty();
            }
            // Must run before the amount is chosen, because the amount falls back to the advance
            // payment when there is no card payment.
            advanceCardPayment = getAdvanceCardPayment(receipt);
            double totalAdvances = 0;
            // Advance deduction applies only to companies flagged as being in Serbia. Elsewhere
            // totalAdvances stays 0 and the middle branch below is never taken.
            if (posInterface.getBasicData().isCompanyInSerbia())
                totalAdvances = ReceiptHelper.getAdvancesTotalAmount(receipt, posInterface.getReceiptManager());
            // getCardPayment throws an AssertionError when the chosen list has no non-deleted card
            // payment. That is an Error, so the AdeoPOSException catch below does not handle it.
            if (gettingPaymentFromReceiptItself) {
                cardPayment = getCardPayment(receipt.getPaymentList());
            } else {
                cardPayment = getCardPayment(paymentList);
            }
            // Example without receipt state: card payment 100 and advances 30 give 70, and a card
            // tip of 5 then makes 75. With the receipt state: card payment 100 and a card tip of 5
            // with no tip payments give 95.
            if (cardPayment == null && advanceCardPayment != null)
                amount = advanceCardPayment.getAmount();
            else if (!gettingPaymentFromReceiptItself && cardPayment != null && totalAdvances > 0) {
                amount = cardPayment.getAmount() - totalAdvances;
            } else
                amount = cardPayment.getAmount();
            // The subtracted tip is added back to the receipt's card payment by
            // onSuccessfulCardTransactionFinishedEvent after a successful transaction, so the
            // stored total comes back to the full amount.
            if (gettingPaymentFromReceiptItself) {
                if (!tipPaymentExists)
                    amount = amount - tipAmount;
            } else {
                amount = amount + tipAmount;
            }
            // The referenced receipt's integration id is passed only when cardPayment is null,
            // which is the advance payment case. In that case getReferencedByReceiptId must name
            // an existing receipt.
            Object request = posInterface.getApp().getCardPaymentClient().prepareRequest(receipt, lastReceiptWithCardTransaction,
                    cardPayment == null ?
                            posInterface.getReceiptManager().getReceiptById(receipt.getReferencedByReceiptId()).getIntegrationId()
                            :
                            null, gettingPaymentFromReceiptItself, posInterface.getBasicData(), amount,
                    posInterface.getPaymentTypeManager(), posInterface.getReceiptManager());
            // getActivity casts posFragment.posInterface to Activity, and this call casts it again
            // to PosActivity.
            posInterface.getApp().getCardPaymentClient().startTransaction((PosActivity) getActivity(), request);
            // Braberix is left out of the wake lock. For every other integration the lock is held
            // until a response handler or the catch below releases it.
            if (!IntegrationUtil.isBraberixIntegrationOn(posInterface.getApp())) {
                wakeLock.acquire();
            }
        } catch (AdeoPOSException ape) {
            // The exception may come before the lock was acquired, and releasing an unheld lock
            // throws, so the release is guarded.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            // The exception's error code selects the string resource that is both logged and shown
            // to the user.
            String errorMessage = Res.getStringResourceValue(ape.getErrorCode());
            LoggingUtil.e(TAG, errorMessage, ape);
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_error),
                    errorMessage);
        }
    }

    /**
     * Charges the current tip receipt's total as a transaction of its own. Only cardPayment is
     * cleared, and it is set again from the tip's payment list, so the success handler updates the
     * tip payment and not an advance payment.
     */
    public void startCardTipPayment() {
        cardPayment = null;
        try {
            if (posInterface.getApp().getCardPaymentClient() == null) {
                MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_error),
                        context.getString(R.string.msg_pos_device_initialization_failed));
                return;
            } else if (IntegrationUtil.isBraberixIntegrationOn(posInterface.getApp()) &&
                    !BraberixHelper.isConnected(posInterface.getApp())) {
                MessageDialogFragmentCancelOk.show(fragmentManager, context.getString(R.string.message_alert_title_info),
                        context.getString(R.string.msg_card_payment_braberix_device_not_connected),
                        (dialog, which) ->
                                posInterface.getApp().getCardPaymentClient().connect(posInterface.getApp().getBasicData(),
                                        posInterface.getApp().getResources().getInteger(R.integer.braberix_connect_timeout_in_seconds)));
                return;
            } else {
                if (IntegrationUtil.isBraberixIntegrationOn(posInterface.getApp())) {
                    EventFireHelper.fireShowGenericProgressDialogEvent(context.getString(R.string.msg_card_payment_braberix_start_tx_message),
                            context.getResources().getInteger(R.integer.braberix_transaction_timeout_seconds));
                    posInterface.getReceiptManager().getCurrentReceipt().setWaitingForPaymentResponse(true);
                }
                if (IntegrationUtil.isTeyaIntegrationOn(posInterface.getApp())) {
                    EventFireHelper.fireShowGenericProgressDialogEvent(context.getString(R.string.msg_progress_dialog_wait), null);
                    posInterface.getReceiptManager().getCurrentReceipt().setWaitingForPaymentResponse(true);
                }
                // Unlike startCardPayment, Aphrodite is not in this list, so no progress dialog is
                // shown for it here.
                if (IntegrationUtil.isWorldlineIntegrationOn(posInterface.getApp()) ||
                        IntegrationUtil.isSevenPayIntegrationOn(posInterface.getApp()) ||
                        IntegrationUtil.isVivaIntegrationOn(posInterface.getApp())) {
                    EventFireHelper.fireShowGenericProgressDialogEvent(context.getString(R.string.msg_progress_dialog_wait), null);
                }
            }
            // A tip receipt must exist. Its total is charged with no advance deduction and no tip
            // adjustment, so a tip total of 5 sends an amount of 5.
            amount = posInterface.getReceiptManager().getTip().getTotal();

            // Throws an AssertionError if the tip's payment list has no non-deleted card payment.
            cardPayment = getCardPayment(posInterface.getReceiptManager().getTip().getPaymentList());

            Receipt lastReceiptWithCardTransaction = posInterface.getReceiptManager().getLastReceiptWithCardTx(
                    posInterface.getApp().getCardPaymentClient());
            // The tip receipt goes in as the receipt, with no referenced integration id and with
            // the flag for taking the payment from the receipt itself set to false.
            Object request = posInterface.getApp().getCardPaymentClient().prepareRequest(posInterface.getReceiptManager().getTip(), lastReceiptWithCardTransaction,
                    null, false, posInterface.getBasicData(), amount,
                    posInterface.getPaymentTypeManager(), posInterface.getReceiptManager());
            posInterface.getApp().getCardPaymentClient().startTransaction((PosActivity) getActivity(), request);
            // Same rule as in startCardPayment: Braberix does not take the wake lock, and every
            // other integration holds it until a handler releases it.
            if (!IntegrationUtil.isBraberixIntegrationOn(posInterface.getApp())) {
                wakeLock.acquire();
            }
        } catch (AdeoPOSException ape) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            String errorMessage = Res.getStringResourceValue(ape.getErrorCode());
            LoggingUtil.e(TAG, errorMessage, ape);
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_error),
                    errorMessage);
        }
    }

    /**
     * Pops the sticky finished event of the active card integration and handles its response, if one was received.
     */
    protected void checkIfCardPaymentResponseReceived() {
        // Only the first enabled integration in this chain is checked, so with several flags on,
        // later ones are never read. Popping removes the sticky event, so each response is handled
        // once.
        if (IntegrationUtil.isMyPosSmartIntegrationOn(posInterface.getApp())) {
            CardTxMyPOSSmartFinishedEvent stickyEvent = EventFireHelper.popStickyCardTxMyPOSSmartFinishedEvent();
            if (stickyEvent != null && stickyEvent.response != null) {
                cardPaymentMyposSmartResponseReceived(stickyEvent.response);
            }
        } else if (IntegrationUtil.isZenrivelIntegrationOn(posInterface.getApp())) {
            CardTxZenrivelFinishedEvent stickyEvent = EventFireHelper.popStickyCardTxZenrivelFinishedEvent();
            if (stickyEvent != null && stickyEvent.response != null) {
                cardPaymentZenrivelResponseReceived(stickyEvent.response);
            }
        } else if (IntegrationUtil.isUnibridgeIntegrationOn(posInterface.getApp())) {
            CardTxUnibridgeFinishedEvent stickyEvent = EventFireHelper.popStickyCardTxUnibridgeFinishedEvent();
            if (stickyEvent != null && stickyEvent.response != null) {
                cardPaymentUnibridgeResponseReceived(stickyEvent.response);
            }
        } else if (IntegrationUtil.isBraberixIntegrationOn(posInterface.getApp())) {
            CardTxBraberixFinishedEvent stickyEvent = EventFireHelper.popStickyCardTxBraberixFinishedEvent();
            if (stickyEvent != null && stickyEvent.response != null) {
                cardPaymentBraberixResponseReceived(stickyEvent.response);
            }
        } else if (IntegrationUtil.isPaytenIntegrationOn(posInterface.getApp())) {
            CardTxPaytenFinishedEvent stickyEvent = EventFireHelper.popStickyCardTxPaytenFinishedEvent();
            if (stickyEvent != null && stickyEvent.response != null) {
                cardPaymentPaytenResponseReceived(stickyEvent.response);
            }
        } else if (IntegrationUtil.isWorldlineIntegrationOn(posInterface.getApp())) {
            CardTxWorldlineFinishedEvent stickyEvent = EventFireHelper.popStickyCardTxWorldlineFinishedEvent();
            if (stickyEvent != null && stickyEvent.response != null) {
                cardPaymentWorldlineResponseReceived(stickyEvent.response, stickyEvent.serviceType);
            }
        } else if (IntegrationUtil.isAphroditeIntegrationOn(posInterface.getApp())) {
            CardTxAphroditeFinishedEvent stickyEvent = EventFireHelper.popStickyCardTxAphroditeFinishedEvent();
            if (stickyEvent != null && stickyEvent.response != null) {
                cardPaymentAphroditeResponseReceived(stickyEvent.response);
            }
        } else if (IntegrationUtil.isSevenPayIntegrationOn(posInterface.getApp())) {
            CardTxSevenPayFinishedEvent stickyEvent = EventFireHelper.popStickyCardTxSevenPayFinishedEvent();
            if (stickyEvent != null && stickyEvent.response != null) {
                cardPaymentSevenPayResponseReceived(stickyEvent.response);
            }
        } else if (IntegrationUtil.isVivaIntegrationOn(posInterface.getApp())) {
            CardTxVivaFinishedEvent stickyEvent = EventFireHelper.popStickyCardTxVivaFinishedEvent();
            if (stickyEvent != null && stickyEvent.response != null) {
                cardPaymentVivaResponseReceived(stickyEvent.response);
            }
        } else if (IntegrationUtil.isGalmeliaXPosIntegrationOn(posInterface.getApp())) {
            CardTxXPosFinishedEvent stickyEvent = EventFireHelper.popStickyCardTxXPosFinishedEvent();
            // An XPos response whose action is PRINTING is still popped, so it is used up, but it
            // is not handled as a payment result.
            if (stickyEvent != null && stickyEvent.response != null && !stickyEvent.response.getData().getAction().
                    equals(XPosAction.PRINTING.toString())) {
                cardPaymentXPosResponseReceived(stickyEvent.response);
            }
        } else if (IntegrationUtil.isNexiSmartPOSIntegrationOn(posInterface.getApp())) {
            CardTxNexiFinishedEvent stickyEvent = EventFireHelper.popStickyCardTxNexiFinishedEvent();
            if (stickyEvent != null && stickyEvent.response != null) {
                cardPaymentNexiResponseReceived(stickyEvent.response);
            }
        }
    }

    /**
     * Kept apart from the main chain and checks no integration flag. Any Teya finished event
     * waiting here is handled.
     */
    protected void checkIfTeyaPaymentResponseReceived() {
        CardTxTeyaFinishedEvent stickyEvent = EventFireHelper.popStickyCardTxTeyaFinishedEvent();
        if (stickyEvent != null && stickyEvent.response != null) {
            cardPaymentTeyaResponseReceived(stickyEvent.response);
        }
    }

    /**
     * Has three outcomes: a cancelled void, which posts a failed-void event and continues with
     * fiscalCancel6; a success, which needs both RESULT_OK and the helper's check; and a failure,
     * which undoes the tip and changed payment type work before warning the user.
     */
    private void cardPaymentMyposSmartResponseReceived(MyPOSSmartTransactionResponse stickyEventFromActivity) {
        // a cancelled VOID_EX transaction is reported as a failed void
        if (stickyEventFromActivity.getActivityResultCode() == Activity.RESULT_CANCELED &&
                stickyEventFromActivity.getStatus() == 5 &&
                "com.fenlalio.transaction.VOID_EX".equals(stickyEventFromActivity.getData().getAction())) {
            // The failed-void event is posted and the wake lock released before fiscalCancel6
            // runs, so that step runs with the lock already freed.
            EventFireHelper.postStickyCardTxMyPOSSmartFinishedVoidFailed(true);
            releaseWakeLock();
            posFragment.fiscalCancel6();
        } else if (Activity.RESULT_OK == stickyEventFromActivity.getActivityResultCode() && MyPOSSmartHelper.transactionFinishedSuccessfully(stickyEventFromActivity)) {
            onSuccessfulCardTransactionFinishedEvent(MyPOSSmartHelper.getObjectSchemaType(stickyEventFromActivity), gson.toJson(stickyEventFromActivity));
        } else { // transaction NOK
            // A failed tip transaction clears the tip flag and deletes the tip. A pending
            // transaction receipt is printed once and then set to null so it is not printed again.
            if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
                posInterface.getReceiptManager().setTipTransactionInProgress(false);
                posFragment.deleteTip();
                if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                    EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true,
                            posInterface.getBasicData(), false);
                    posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
                }
            }
            // Either changed payment type flag causes the current receipt's payment type change to
            // be reverted.
            if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() ||
                    posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
            }
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning),
                    MyPOSSmartHelper.getTransactionFailureMessage(posInterface.getApp(), stickyEventFromActivity.getData()));
            releaseWakeLock();
        }
    }

    /**
     * Same handling as MyPOS Smart, with the Zenrivel void action name and event.
     */
    private void cardPaymentZenrivelResponseReceived(ZenrivelTransactionResponse stickyEventFromActivity) {
        // a cancelled VOID_EX transaction is reported as a failed void
        if (stickyEventFromActivity.getActivityResultCode() == Activity.RESULT_CANCELED &&
                stickyEventFromActivity.getStatus() == 5 &&
                "pl.payone.transaction.VOID_EX".equals(stickyEventFromActivity.getData().getAction())) {
            EventFireHelper.postStickyCardTxZenrivelFinishedVoidFailed(true);
            releaseWakeLock();
            posFragment.fiscalCancel6();
        } else if (Activity.RESULT_OK == stickyEventFromActivity.getActivityResultCode() && ZenrivelHelper.transactionFinishedSuccessfully(stickyEventFromActivity)) {
            onSuccessfulCardTransactionFinishedEvent(ZenrivelHelper.getObjectSchemaType(stickyEventFromActivity), gson.toJson(stickyEventFromActivity));
        } else { // transaction NOK
            if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
                posInterface.getReceiptManager().setTipTransactionInProgress(false);
                posFragment.deleteTip();
                if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                    EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true,
                            posInterface.getBasicData(), false);
                    posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
                }
            }
            if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() ||
                    posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
            }
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning),
                    ZenrivelHelper.getTransactionFailureMessage(posInterface.getApp(), stickyEventFromActivity.getData()));
            releaseWakeLock();
        }
    }

    /**
     * Has no void branch. Success needs RESULT_OK and UnibridgeHelper's check, and anything else
     * takes the shared failure steps.
     */
    private void cardPaymentUnibridgeResponseReceived(UnibridgeTransactionResponse stickyEventFromActivity) {
        if (Activity.RESULT_OK == stickyEventFromActivity.getActivityResultCode() && UnibridgeHelper.transactionFinishedSuccessfully(stickyEventFromActivity)) {
            onSuccessfulCardTransactionFinishedEvent(UnibridgeHelper.getObjectSchemaType(stickyEventFromActivity), gson.toJson(stickyEventFromActivity));
        } else { // transaction NOK
            if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
                posInterface.getReceiptManager().setTipTransactionInProgress(false);
                posFragment.deleteTip();
                if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                    EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true,
                            posInterface.getBasicData(), false);
                    posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
                }
            }
            if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() ||
                    posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
            }
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning),
                    UnibridgeHelper.getTransactionFailureMessage(posInterface.getApp(), stickyEventFromActivity.getData()));
            releaseWakeLock();
        }
    }

    /**
     * The response is logged before it is checked. Success depends only on PaytenHelper, with no
     * activity result code.
     */
    private void cardPaymentPaytenResponseReceived(PaytenResponse stickyEventFromActivity) {
        PaytenHelper.logTxResponse(posInterface.getPosManager(), stickyEventFromActivity);
        if (PaytenHelper.transactionFinishedSuccessfully(stickyEventFromActivity)) {
            onSuccessfulCardTransactionFinishedEvent(PaytenHelper.getObjectSchemaType(stickyEventFromActivity),
                    gson.toJson(stickyEventFromActivity));
        } else { // transaction NOK
            if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
                posInterface.getReceiptManager().setTipTransactionInProgress(false);
                posFragment.deleteTip();
                if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                    EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true,
                            posInterface.getBasicData(), false);
                    posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
                }
            }
            if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() ||
                    posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
            }
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning),
                    PaytenHelper.getTransactionFailureMessage(posInterface.getApp(), stickyEventFromActivity));
            releaseWakeLock();
        }
    }

    /**
     * On success the merchant slip prints first. The customer slip, the payment update and the
     * dialog removal follow after the configured slip delay, or straight away when the response
     * has no formatted receipt.
     */
    private void cardPaymentWorldlineResponseReceived(WorldlineTransactionResponse stickyEventFromActivity, WorldlineServiceType serviceType) {
        WorldlineHelper.logTxResponse(posInterface.getPosManager(), stickyEventFromActivity, serviceType);
        if (WorldlineHelper.transactionFinishedSuccessfully(stickyEventFromActivity)) {
            if (stickyEventFromActivity.getFormattedReceipt() != null) {
                // The signature flag comes from the action code and is passed when building both
                // slips.
                boolean isSignatureRequired = stickyEventFromActivity.getActionCode().equals("WPI_ACTION_CODE_ASK_SIGNATURE");
                EventFireHelper.firePrintMerchantSlipEvent(posInterface.getPrintManager().getWorldlineSlipPrinterText(posInterface.getApp(),
                        stickyEventFromActivity.getFormattedReceipt().getMerchant(), true, isSignatureRequired));
                // The delay setting is in seconds. Example: a setting of 3 gives 3000 ms between
                // the merchant slip and the customer slip. Handler() posts to the looper of the
                // calling thread.
                new Handler().postDelayed(() -> {
                    EventFireHelper.firePrintCustomerSlipEvent(posInterface.getPrintManager().getWorldlineSlipPrinterText(posInterface.getApp(),
                            stickyEventFromActivity.getFormattedReceipt().getClient(), false, isSignatureRequired));
                    onSuccessfulCardTransactionFinishedEvent(WorldlineHelper.getObjectSchemaType(serviceType), gson.toJson(stickyEventFromActivity));
                    EventFireHelper.fireRemoveGenericProgressDialogEvent();
                }, posInterface.getBasicData().getPosCardSlipPrintDelay() * 1000L);
            } else {
                onSuccessfulCardTransactionFinishedEvent(WorldlineHelper.getObjectSchemaType(serviceType), gson.toJson(stickyEventFromActivity));
                EventFireHelper.fireRemoveGenericProgressDialogEvent();
            }
        } else { // transaction NOK
            EventFireHelper.fireRemoveGenericProgressDialogEvent();
            // A failed transaction clears corrective procedure data if a corrective procedure is
            // in progress.
            if (posInterface.getBasicData().isCorrectiveProcedureInProgress()) {
                posInterface.getReceiptManager().setCorrectiveProcedureData(false);
            }
            if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
                posInterface.getReceiptManager().setTipTransactionInProgress(false);
                posFragment.deleteTip();
                if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                    EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true,
                            posInterface.getBasicData(), false);
                    posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
                }
            }
            if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() ||
                    posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
            }
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning),
                    WorldlineHelper.getTransactionFailureMessage(posInterface.getApp(), stickyEventFromActivity));
            releaseWakeLock();
        }
    }

    /**
     * A response of type ERROR is shown as a warning and returns before logging, with no tip
     * cleanup and no payment type revert.
     */
    private void cardPaymentAphroditeResponseReceived(AphroditeTransactionResponse stickyEventFromActivity) {
        if (stickyEventFromActivity.getType().equals("ERROR")) {
            EventFireHelper.fireRemoveGenericProgressDialogEvent();
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning),
                    stickyEventFromActivity.getDescription());
            releaseWakeLock();
            return;
        }
        AphroditeHelper.logTxResponse(posInterface.getPosManager(), stickyEventFromActivity);
        if (AphroditeHelper.transactionFinishedSuccessfully(stickyEventFromActivity)) {
            long delay = 0;
            // The merchant receipt prints only when merchant slips are turned on. Then the
            // customer receipt waits the slip delay. Otherwise delay stays 0 and the customer
            // receipt is posted for the next looper pass.
            if (posInterface.getApp().getBasicData().shouldPrintMerchantSlip()) {
                EventFireHelper.firePrintCustomerSlipEvent(stickyEventFromActivity.getMerchantRcpt());
                delay = posInterface.getBasicData().getPosCardSlipPrintDelay() * 1000L;
            }
            new Handler().postDelayed(() -> {
                EventFireHelper.firePrintCustomerSlipEvent(stickyEventFromActivity.getCustomerRcpt());
                // The transaction type string must match an AphroditeServiceType name. valueOf
                // throws IllegalArgumentException for any other value.
                onSuccessfulCardTransactionFinishedEvent(AphroditeHelper.getObjectSchemaType(AphroditeServiceType.valueOf(stickyEventFromActivity.getTransactionType())),
                        gson.toJson(stickyEventFromActivity));
                EventFireHelper.fireRemoveGenericProgressDialogEvent();
                Log.d("PrintEvent", "onEvent thread=" + Thread.currentThread().getName());
            }, delay);
        } else { // transaction NOK
            EventFireHelper.fireRemoveGenericProgressDialogEvent();
            if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() ||
                    posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
            }
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning),
                    AphroditeHelper.getTransactionFailureMessage(posInterface.getApp(), stickyEventFromActivity));
            releaseWakeLock();
        }
    }

    /**
     * The slip data is built before the result is checked, but it is only used on the success
     * path.
     */
    private void cardPaymentSevenPayResponseReceived(SevenPayTransactionResponse sevenPayResponse) {
        SevenPayHelper.logTxResponse(posInterface.getPosManager(), sevenPayResponse);
        SevenPaySlipReceiptData sevenPaySlipReceiptData = new SevenPaySlipReceiptData(sevenPayResponse, context);
        if (SevenPayHelper.transactionFinishedSuccessfully(sevenPayResponse)) {
            // Merchant slip first. The customer slip and the payment update wait the configured
            // delay in seconds, times 1000 for milliseconds.
            EventFireHelper.firePrintMerchantSlipEvent(posInterface.getPrintManager().getSevenPaySlipPrinterText(posInterface.getApp(),
                    sevenPaySlipReceiptData, true));
            new Handler().postDelayed(() -> {
                EventFireHelper.firePrintCustomerSlipEvent(posInterface.getPrintManager().getSevenPaySlipPrinterText(posInterface.getApp(),
                        sevenPaySlipReceiptData, false));
                onSuccessfulCardTransactionFinishedEvent(SevenPayHelper.getObjectSchemaType(
                        sevenPayResponse.getTransactionType().toString()), gson.toJson(sevenPayResponse));
                EventFireHelper.fireRemoveGenericProgressDialogEvent();
            }, posInterface.getBasicData().getPosCardSlipPrintDelay() * 1000L);
        } else { // transaction NOK
            EventFireHelper.fireRemoveGenericProgressDialogEvent();
            if (posInterface.getBasicData().isCorrectiveProcedureInProgress()) {
                posInterface.getReceiptManager().setCorrectiveProcedureData(false);
            }
            if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
                posInterface.getReceiptManager().setTipTransactionInProgress(false);
                posFragment.deleteTip();
                if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                    EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true,
                            posInterface.getBasicData(), false);
                    posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
                }
            }
            if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() ||
                    posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
            }
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning),
                    SevenPayHelper.getTransactionFailureMessage(posInterface.getApp(), sevenPayResponse));
            releaseWakeLock();
        }
    }

    /**
     * Unlike SevenPay, the slip data is built only once the transaction has succeeded.
     */
    private void cardPaymentVivaResponseReceived(VivaTransactionResponse stickyEventFromActivity) {
        VivaHelper.logTxResponse(posInterface.getPosManager(), stickyEventFromActivity);
        if (VivaHelper.transactionFinishedSuccessfully(stickyEventFromActivity)) {
            VivaSlipReceiptData vivaSlipReceiptData = new VivaSlipReceiptData(stickyEventFromActivity, context);
            EventFireHelper.firePrintMerchantSlipEvent(posInterface.getPrintManager().getVivaSlipPrinterText(posInterface.getApp(),
                    vivaSlipReceiptData, true));
            new Handler().postDelayed(() -> {
                EventFireHelper.firePrintCustomerSlipEvent(posInterface.getPrintManager().getVivaSlipPrinterText(posInterface.getApp(),
                        vivaSlipReceiptData, false));
                onSuccessfulCardTransactionFinishedEvent(VivaHelper.getObjectSchemaType(stickyEventFromActivity.getAction()),
                        gson.toJson(stickyEventFromActivity));
                EventFireHelper.fireRemoveGenericProgressDialogEvent();
            }, posInterface.getBasicData().getPosCardSlipPrintDelay() * 1000L);
        } else { // transaction NOK
            EventFireHelper.fireRemoveGenericProgressDialogEvent();
            if (posInterface.getBasicData().isCorrectiveProcedureInProgress()) {
                posInterface.getReceiptManager().setCorrectiveProcedureData(false);
            }
            if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
                posInterface.getReceiptManager().setTipTransactionInProgress(false);
                posFragment.deleteTip();
                if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                    EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true,
                            posInterface.getBasicData(), false);
                    posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
                }
            }
            if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() ||
                    posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
            }
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning),
                    VivaHelper.getTransactionFailureMessage(posInterface.getApp(), stickyEventFromActivity));
            releaseWakeLock();
        }
    }

    /**
     * An approved sale response gives the SALE object type. Any other successful response is
     * recorded as REFUND.
     */
    private void cardPaymentTeyaResponseReceived(ResponseModel stickyEventFromActivity) {
        TeyaHelper.logTxResponse(posInterface.getPosManager(), stickyEventFromActivity);
        if (TeyaHelper.transactionFinishedSuccessfully(stickyEventFromActivity)) {
            onSuccessfulCardTransactionFinishedEvent(TeyaHelper.getObjectSchemaType((stickyEventFromActivity instanceof SalePaymentResponse.Approved ?
                    TeyaTransactionType.SALE : TeyaTransactionType.REFUND).toString()), gson.toJson(
                    stickyEventFromActivity));
            EventFireHelper.fireRemoveGenericProgressDialogEvent();
        } else {   // transaction NOK
            EventFireHelper.fireRemoveGenericProgressDialogEvent();
            if (posInterface.getBasicData().isCorrectiveProcedureInProgress()) {
                posInterface.getReceiptManager().setCorrectiveProcedureData(false);
            }
            if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
                posInterface.getReceiptManager().setTipTransactionInProgress(false);
                posFragment.deleteTip();
                if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                    EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true,
                            posInterface.getBasicData(), false);
                    posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
                }
            }
            if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() ||
                    posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
            }
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning),
                    TeyaHelper.getTransactionFailureMessage(posInterface.getApp(), stickyEventFromActivity));
            releaseWakeLock();
        }
    }

    /**
     * The object type comes from the response's action string, converted through
     * XPosAction.fromString.
     */
    private void cardPaymentXPosResponseReceived(XPosResponse stickyEventFromActivity) {
        XPosHelper.logTxResponse(posInterface.getPosManager(), stickyEventFromActivity);
        if (XPosHelper.transactionFinishedSuccessfully(stickyEventFromActivity)) {
            onSuccessfulCardTransactionFinishedEvent(XPosHelper.getObjectSchemaType(
                    XPosAction.fromString(stickyEventFromActivity.getData().getAction())), gson.toJson(stickyEventFromActivity));
            EventFireHelper.fireRemoveGenericProgressDialogEvent();
        } else {   // transaction NOK
            EventFireHelper.fireRemoveGenericProgressDialogEvent();
            if (posInterface.getBasicData().isCorrectiveProcedureInProgress()) {
                posInterface.getReceiptManager().setCorrectiveProcedureData(false);
            }
            if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
                posInterface.getReceiptManager().setTipTransactionInProgress(false);
                posFragment.deleteTip();
                if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                    EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true,
                            posInterface.getBasicData(), false);
                    posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
                }
            }
            if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() ||
                    posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
            }
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning),
                    XPosHelper.getTransactionFailureMessage(posInterface.getApp(), stickyEventFromActivity));
            releaseWakeLock();
        }
    }

    /**
     * Serialises the response once and uses that JSON for the log and the payment. The waiting
     * flag set by the start methods decides between a normal answer and an unexpected one.
     */
    protected void cardPaymentBraberixResponseReceived(BraberixTransactionResponse stickyEventFromActivity) {
        String responseJson = gson.toJson(stickyEventFromActivity);
        SlipReceiptData slipReceiptData = new SlipReceiptData(stickyEventFromActivity, context);
        BraberixHelper.logTxResponse(posInterface, stickyEventFromActivity, responseJson);
        // The flag is cleared before anything else, so a repeated event for the same transaction
        // falls into the else branch and only reprints slips.
        if (posInterface.getReceiptManager().getCurrentReceipt().isWaitingForPaymentResponse()) {
            posInterface.getReceiptManager().getCurrentReceipt().setWaitingForPaymentResponse(false);
            if (BraberixHelper.transactionFinishedSuccessfully(stickyEventFromActivity)) {
                EventFireHelper.fireBraberixCurrentTransactionStatusChanged(context.getString(
                        R.string.msg_card_payment_braberix_successfull_tx_message));
                // Only the presence of a sticky signature event matters. Popping it also stops it
                // from affecting the next transaction.
                boolean isSignatureRequired = EventFireHelper.popStickyCardTxBraberixSignatureRequiredEvent() != null;
                EventFireHelper.firePrintMerchantSlipEvent(posInterface.getPrintManager().getBraberixSlipPrinterText(posInterface.getApp(),
                        slipReceiptData, true, isSignatureRequired));
                // Customer slip, payment update and dialog removal run together after the slip
                // delay, with the customer slip always built without signature.
                new Handler().postDelayed(() -> {
                    EventFireHelper.firePrintCustomerSlipEvent(posInterface.getPrintManager().getBraberixSlipPrinterText(posInterface.getApp(),
                            slipReceiptData, false, false));
                    onSuccessfulCardTransactionFinishedEvent(BraberixHelper.getObjectSchemaType(stickyEventFromActivity), responseJson);
                    EventFireHelper.fireRemoveGenericProgressDialogEvent();
                }, posInterface.getBasicData().getPosCardSlipPrintDelay() * 1000L);
            } else { // transaction NOK
                // Unlike most handlers, a Braberix failure does not touch the tip or corrective
                // procedure state and does not release the wake lock, which Braberix never
                // acquires.
                EventFireHelper.fireRemoveGenericProgressDialogEvent();
                if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() ||
                        posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                    posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
                }
                MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_error),
                        BraberixHelper.getTransactionFailureMessage(posInterface.getApp(), stickyEventFromActivity));
                // A failed Braberix transaction still prints a slip, built with the customer flag
                // false.
                EventFireHelper.firePrintMerchantSlipEvent(posInterface.getPrintManager().getBraberixSlipPrinterText(posInterface.getApp(),
                        slipReceiptData, false, false));
            }
        } else { // waitingForPaymentResponse == false
            // An unexpected response prints both slips unless it is PROCESSED and has no EFT
            // transaction id. Example: PROCESSED with an empty id prints nothing, while PROCESSED
            // with an id, or a null status, prints both.
            if (stickyEventFromActivity.getFinStatus() != null && stickyEventFromActivity.getFinStatus().equals(FinancialStatus.PROCESSED) && StringUtils.isNullOrEmpty(stickyEventFromActivity.geteFTTransactionID())){} else {
                EventFireHelper.firePrintMerchantSlipEvent(posInterface.getPrintManager().getBraberixSlipPrinterText(posInterface.getApp(),
                        slipReceiptData, true, false));
                EventFireHelper.firePrintCustomerSlipEvent(posInterface.getPrintManager().getBraberixSlipPrinterText(posInterface.getApp(),
                        slipReceiptData, false, false));
            }
        }
    }

    /**
     * Success updates the payment and then removes the progress dialog. Failure runs the same
     * cleanup as the other handlers, corrective procedure included.
     */
    private void cardPaymentNexiResponseReceived(NexiTransactionResponse stickyEventFromActivity) {
        NexiHelper.logTxResponse(posInterface.getPosManager(), stickyEventFromActivity);
        if (NexiHelper.transactionFinishedSuccessfully(stickyEventFromActivity)) {
            onSuccessfulCardTransactionFinishedEvent(NexiHelper.getObjectSchemaType(stickyEventFromActivity), gson.toJson(stickyEventFromActivity));
            EventFireHelper.fireRemoveGenericProgressDialogEvent();
        } else { // transaction NOK
            EventFireHelper.fireRemoveGenericProgressDialogEvent();
            if (posInterface.getBasicData().isCorrectiveProcedureInProgress()) {
                posInterface.getReceiptManager().setCorrectiveProcedureData(false);
            }
            if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
                posInterface.getReceiptManager().setTipTransactionInProgress(false);
                posFragment.deleteTip();
                if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                    EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true,
                            posInterface.getBasicData(), false);
                    posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
                }
            }
            if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress() ||
                    posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
                posFragment.revertChangePaymentType(posInterface.getReceiptManager().getCurrentReceipt());
            }
            MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_warning),
                    NexiHelper.getTransactionFailureMessage(posInterface.getApp(), stickyEventFromActivity));
            releaseWakeLock();
        }
    }


    /**
     * Stores the request and response on the stored payment, then continues along exactly one
     * branch: tip, cancel of a changed payment type, changed payment type, or plain sale. The wake
     * lock is released at the end.
     */
    private void onSuccessfulCardTransactionFinishedEvent(String objectType, String responseJson) {

        // get request from the sticky request event
        CardTxRequestObjectEvent stickyEvent = EventFireHelper.popStickyCardTxRequestObjectEvent();
        // With no sticky request event, or one with a null request, the payment gets an empty
        // request string.
        String requestJson = stickyEvent != null && stickyEvent.request != null ? stickyEvent.request : "";

        // cardPayment wins over advanceCardPayment. Only cardPayment gets the amount, while the
        // advance keeps the absolute value set by getAdvanceCardPayment. The boolean passed to
        // onIntegratedPaymentSuccess marks the advance case.
        if (cardPayment != null) {
            // update the payment with request and response ObjectModel JSON fields for integrated card payment
            cardPayment.setObjectType(objectType);
            cardPayment.setRequest(requestJson);
            cardPayment.setResponse(responseJson);
            cardPayment.setAmount(amount);
            posFragment.onIntegratedPaymentSuccess(cardPayment, false);
        } else if (advanceCardPayment != null) {
            advanceCardPayment.setObjectType(objectType);
            advanceCardPayment.setRequest(requestJson);
            advanceCardPayment.setResponse(responseJson);
            posFragment.onIntegratedPaymentSuccess(advanceCardPayment, true);
        }
        // Both are cleared, so a second success event for the same transaction updates no payment.
        cardPayment = null;
        advanceCardPayment = null;

        if (posInterface.getReceiptManager().getTipTransactionInProgress()) {
            posInterface.getReceiptManager().setTipTransactionInProgress(false);
            // In this one receipt state the tip is saved with false and fiscalCancel7 follows. In
            // any other state it is saved with true and the pending transaction receipt is printed
            // and cleared.
            if (posInterface.getReceiptManager().currentReceiptIsInState("bd1b2037-7548-448a-b1be-f480679241e8")) {
                posFragment.saveTip(false);
                posFragment.fiscalCancel7();
            } else {
                posFragment.saveTip((true));
                if (posInterface.getReceiptManager().getTransactionReceiptForPrint() != null) {
                    EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getTransactionReceiptForPrint(), true,
                            posInterface.getBasicData(), false);
                    posInterface.getReceiptManager().setTransactionReceiptForPrint(null);
                }
            }
        } else if (posInterface.getReceiptManager().getChangedPaymentTypeCancelTransactionInProgress()) {
            // cancelling the initial payment of a changed payment type has finished, continue with the new payment list
            posInterface.getReceiptManager().setChangedPaymentTypeCancelTransactionInProgress(false);
            // The current payments are appended after the new ones, and the merged list becomes
            // the receipt's payment list before handlePayments processes it.
            posInterface.getReceiptManager().getNewPaymentList().addAll(posInterface.getReceiptManager().getCurrentReceipt().getPaymentList());
            posInterface.getReceiptManager().getCurrentReceipt().setPaymentList(posInterface.getReceiptManager().getNewPaymentList());
            posFragment.handlePayments(posInterface.getReceiptManager().getCurrentReceipt(), posInterface.getReceiptManager()
                    .getCurrentReceipt().getPaymentList(), null);
        } else if (posInterface.getReceiptManager().getChangedPaymentTypeTransactionInProgress()) {
            try {
                // the transaction with the new changed payment type has finished, save and print the receipt
                posInterface.getReceiptManager().setChangedPaymentTypeTransactionInProgress(false);
                // The sync flag is set before saveOrUpdate, so the saved receipt carries it.
                posInterface.getReceiptManager().getCurrentReceipt().setSyncPaymentsRequired(true);
                // If the save throws, the print, the modified event and the success dialog below
                // are all skipped.
                posInterface.getReceiptManager().saveOrUpdate(posInterface.getReceiptManager().getCurrentReceipt(), true, false);
                EventFireHelper.firePrintReceiptEvent(posInterface.getReceiptManager().getCurrentReceipt(), true,
                        posInterface.getBasicData(), false);
                EventFireHelper.fireCurrentReceiptModifiedEvent(posInterface.getReceiptManager().getCurrentReceipt(), false);
                MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_info),
                        context.getString(R.string.change_payment_type_success_message));
            } catch (AdeoPOSException ape) {
                // A save failure is logged and shown. The dialogs and print after the save are skipped.
                LoggingUtil.e(TAG, ape);
                MessageDialogFragmentOk.show(fragmentManager, context.getString(R.string.message_alert_title_error),
                        Res.getStringResourceValue(ape.getErrorCode()));
            }
        } else {
            // The same three receipt states that startCardPayment treats as taking the payment
            // from the receipt itself.
            boolean paymentFromTheItself = posInterface.getReceiptManager().currentReceiptIsInState(
                    "397ec52f-5fff-4c33-855e-5e6fc4c17f63"
            ) || posInterface.getReceiptManager().currentReceiptIsInState(
                    "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef"
            ) || posInterface.getReceiptManager().currentReceiptIsInState(
                    "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2"
            );
            // update tip payment amount of this card payment if transaction was passed...
            if (posInterface.getReceiptManager().getTip() != null && paymentFromTheItself && !Arrays.asList(Constants.VOID_OBJECT_TYPES).contains(objectType)) {
                // Takes the last non-deleted card payment of the receipt's payment list and throws
                // an AssertionError if there is none.
                Payment cardPayment = getCardPayment(posInterface.getReceiptManager().getReceiptPaymentList());
                // Adds back the tip removed in startCardPayment. Example: stored amount 95 and tip
                // 5 with no tip payments give 100. When the tip already had payments the amount
                // stays as it is.
                cardPayment.setAmount(tipPaymentExists ? cardPayment.getAmount() : cardPayment.getAmount() +
                        posInterface.getReceiptManager().getTip().getTotal());
            }
            // Only the plain sale branch continues with fiscalCancel7. The tip branch calls it
            // only in its special state.
            posFragment.fiscalCancel7();
        }
        // Released only if held, because Braberix transactions never acquire the lock.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Returns the last non-deleted card payment in list order. Deleted entries are skipped, a
     * later match replaces an earlier one, and an empty list or one with no match throws an
     * AssertionError carrying the list as JSON.
     */
    public Payment getCardPayment(List<Payment> paymentList) {
        Payment cardPayment = null;
        for (Payment payment : paymentList) {
            if (posInterface.getPaymentTypeManager().isCardPayment(payment.getPaymentIntegrationId())) {
                if (!payment.getIsDeleted()) {
                    cardPayment = payment;
                }
            }
        }
        if (cardPayment == null) {
            throw new AssertionError("Card payment not found for paymentList=" + gson.toJson(paymentList));
        }
        return cardPayment;
    }

    /**
     * Only an invoice that references another receipt can have an advance card payment. The first
     * card payment of the referenced receipt is returned, without checking whether it is deleted.
     */
    private Payment getAdvanceCardPayment(Receipt receipt) {
        if (receipt.getDocumentTypeEnum() == DocumentType.INVOICE && receipt.getReferencedByReceiptId() != null) {
            Receipt referencedReceipt = posInterface.getReceiptManager().getReceiptById(receipt.getReferencedByReceiptId());
            for (Payment payment : referencedReceipt.getPaymentList()) {
                if (posInterface.getPaymentTypeManager().isCardPayment(payment.getPaymentIntegrationId())) {
                    // The amount is made positive on the payment object itself, so a stored -50
                    // becomes 50 for the caller and for anyone else holding that object.
                    payment.setAmount(Math.abs(payment.getAmount()));
                    return payment;
                }
            }
        }
        return null;
    }

    /**
     * Casts the fragment's posInterface. If that object is not an Activity the cast throws
     * ClassCastException.
     */
    private Activity getActivity() {
        return (Activity) posFragment.posInterface;
    }

    /**
     * Used by the failure paths and the cancelled void paths. The isHeld check lets it run on
     * paths where the lock was never acquired.
     */
    private void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
