/*
 * prepareRequest builds the request; startTransaction logs it, posts it as a sticky event, and
 * sends it to the external app through the activity's launcher. The lifecycle methods do nothing,
 * so init, connect, update and disconnect are harmless in any order, and no connection status is
 * reported. Sale and refund share one launch path, and only the action field tells the app which
 * one to run.
 */
package hr.fenmera.adeopos.integration.payment.card.xpos;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.integration.payment.card.CardsUtil;
import hr.fenmera.adeopos.integration.payment.card.ConnectionStatus;
import hr.fenmera.adeopos.integration.payment.card.ICardPaymentClient;
import hr.fenmera.adeopos.integration.payment.card.xpos.response.XPosResponse;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.NumberUtil;

import java.util.UUID;

/**
 * Card payment client that hands each sale or refund to the xPOS financial app as JSON text; the
 * answer comes back through the activity's xPOS launcher. There is no void: a cancellation is sent
 * as the opposite transaction.
 */
public class CardPaymentClientXPosImpl implements ICardPaymentClient<XPosTransactionRequest> {

    /**
     * The send intent is restricted to this package, so only that app can receive it.
     */
    public static final String XPOS_PACKAGE = "com.galmelia.financial.app";

    private final Gson mGson = new Gson();

    @Override
    public void init(Context context, BasicData basicData) {
        // NO-OP
    }

    @Override
    public void connect(BasicData basicData, int timeout) {
        // NO-OP
    }

    @Override
    public void update() {
        // NO-OP
    }

    @Override
    public void disconnect() {
        // NO-OP
    }

    @Override
    public ConnectionStatus getConnectionStatus(Context context, BasicData basicData) {
        // Returns null instead of a status, so callers must handle a null result.
        return null;
    }

    /**
     * A positive amount is a sale and any other a refund; a cancellation swaps the two. A refund
     * names the sale by the transaction id in the stored response of the receipt's card payment.
     */
    @Override
    public XPosTransactionRequest prepareRequest(Receipt receipt, Receipt previousReceipt, String referencedIntegrationId,
                                                 boolean cancel, BasicData basicData, double amount,
                                                 IPaymentTypeManager paymentTypeManager, IReceiptManager receiptManager) throws AdeoPOSException {
        // Combines the sign test and cancel like an XOR. 12.5 without cancel is a sale, -12.5
        // without cancel is a refund, and 12.5 with cancel is a refund. Zero is not positive, so
        // it is a refund unless cancelled. The amount below uses Math.abs, so the sign survives
        // only in the action: 0.5 becomes "0.50" and then 50.
        XPosAction action = (amount > 0) != cancel ? XPosAction.SALE : XPosAction.CANCEL_REFUND;

        XPosTransactionRequest request = new XPosTransactionRequest();
        request.setAction(action.toString());
        // A fresh random id on every call, so a retry for the same receipt sends a new transaction
        // id.
        request.setTransactionId(UUID.randomUUID().toString());
        // minor units: 12.5 becomes "12.50" and then 1250
        request.setAmount(Long.valueOf(NumberUtil.formatAsDecimalWithDotSeparator(Math.abs(amount), 2).replace(".", "")));
        request.setCurrency(basicData.getCompanyCurrency().toUpperCase());

        if (action == XPosAction.CANCEL_REFUND) {
            // Parses the stored response JSON of the receipt's card payment to recover the app's
            // id for the original sale. That payment, its response and its data must all exist.
            XPosResponse sale = mGson.fromJson(CardsUtil.getCardPayment(receipt, paymentTypeManager, false).getResponse(),
                    XPosResponse.class);
            request.setOriginalTransactionId(sale.getData().getTransactionId());
        }
        return request;
    }

    @Override
    public void startTransaction(PosActivity posActivity, XPosTransactionRequest request) {
        String requestJson = mGson.toJson(request);
        XPosHelper.logTxRequest(posActivity.getPosManager(), request, requestJson);
        // Logging and the sticky post happen before the launch, so the request is recorded even if
        // launching fails.
        EventFireHelper.postStickyCardTxRequestObjectEvent(requestJson);

        // Dispatches on the action text. Any other action, such as printing, is logged and posted
        // but never launched.
        if (XPosAction.SALE.toString().equals(request.getAction())) {
            initPayment(posActivity, request);
        } else if (XPosAction.CANCEL_REFUND.toString().equals(request.getAction())) {
            initRefund(posActivity, request);
        }
    }

    @Override
    public void initPayment(PosActivity posActivity, XPosTransactionRequest request) {
        launchXPos(posActivity, request);
    }

    @Override
    public void initRefund(PosActivity posActivity, XPosTransactionRequest request) {
        launchXPos(posActivity, request);
    }

    @Override
    public void initVoid(PosActivity posActivity, XPosTransactionRequest request) {
        // NO-OP
    }

    /**
     * The request travels as plain text in EXTRA_TEXT of a send intent. The answer arrives through
     * whatever result callback is registered with the activity's launcher.
     */
    private void launchXPos(PosActivity posActivity, XPosTransactionRequest request) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(XPOS_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, mGson.toJson(request));
        posActivity.getXposLauncher().launch(intent);
    }
}
