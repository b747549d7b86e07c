/*
 * Turns a receipt's card amount into a Teya sale or refund request and sends it through the
 * app-wide request dispatcher. prepareRequest picks the request type from the amount's sign and
 * the void flag. For refunds it reads the sale id out of the stored response of the receipt's card
 * payment. On a fresh app, startTransaction must run before initPayment or initRefund, because it
 * is what creates the dispatcher they use. Each send is preceded by a pay-app config request, and
 * the real request goes out only if that config request was sent successfully.
 */
package hr.fenmera.adeopos.integration.payment.card.teya;

import android.content.Context;

import co.braveno.epos.integrationlib.EposRequestDispatcherApi;
import co.braveno.epos.integrationlib.common.SentSuccessfully;
import co.braveno.epos.models.common.Currency;
import co.braveno.epos.models.request.PayAppConfigRequest;
import co.braveno.epos.models.request.RefundPayment;
import co.braveno.epos.models.request.RequestModel;
import co.braveno.epos.models.request.SalePayment;
import co.braveno.epos.models.response.SalePaymentResponse;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.integration.payment.card.CardsUtil;
import hr.fenmera.adeopos.integration.payment.card.ConnectionStatus;
import hr.fenmera.adeopos.integration.payment.card.ICardPaymentClient;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.math.BigDecimal;
import java.util.UUID;

public class CardPaymentClientTeyaImpl implements ICardPaymentClient<RequestModel> {
    private static final String TAG = CardPaymentClientTeyaImpl.class.getSimpleName();

    /**
     * One Gson instance serves both directions: it serializes outgoing requests for the log and
     * the sticky event, and it parses the stored approved-sale JSON when a refund is built.
     */
    private final Gson mGson = new Gson();

    /**
     * Teya needs no setup, polling or connection handling in this client, so init, update, connect
     * and disconnect are all empty.
     */
    @Override
    public void init(Context context, BasicData basicData) {}

    @Override
    public void update() {}

    /**
     * Delegates to getTransactionRequest, which needs the receipt only when a refund must find its
     * original sale.
     */
    @Override
    public RequestModel prepareRequest(Receipt receipt, Receipt relatedReceipt, String tipUserAuthenticationId, boolean isVoidIssued, BasicData basicData, double changeBackAmount, IPaymentTypeManager paymentTypeManager, IReceiptManager receiptManager) throws AdeoPOSException {

        return getTransactionRequest(receipt, isVoidIssued, changeBackAmount, basicData, paymentTypeManager);
    }

    @Override
    public void startTransaction(PosActivity activity, RequestModel request) {
        // The dispatcher is kept on the application object, so it is created once, bound to a new
        // TeyaResponseListener, and reused by every later transaction. initPayment and initRefund
        // read it without a null check, so this step has to come first.
        if (activity.getApp().getTeyaRequestDispatcher() == null) {
            activity.getApp().setTeyaRequestDispatcher(EposRequestDispatcherApi.Companion.init(activity.getApp(), new TeyaResponseListener()));
        }

        // The request is serialized once, and that same JSON is both written to the event log and
        // posted as a sticky event.
        String serializedRequest = mGson.toJson(request);
        TeyaHelper.logTxRequest(activity.getPosManager(), request, serializedRequest);

        EventFireHelper.postStickyCardTxRequestObjectEvent(serializedRequest);

        // Dispatches by the concrete request class; a request that is neither a SalePayment nor a
        // RefundPayment is logged and posted but never sent.
        if (request instanceof SalePayment) {
            initPayment(activity, request);
        } else if (request instanceof RefundPayment) {
            initRefund(activity, request);
        }
    }

    @Override
    public void initPayment(PosActivity activity, RequestModel request) {
        // Before every payment, a fresh config request with its own random id asks for the receipt
        // to be included in payment flows and for the result screen to always be shown.
        final Object paymentConfigResponse =
                activity.getApp().getTeyaRequestDispatcher().request(new PayAppConfigRequest(
                        UUID.randomUUID().toString(),
                        PayAppConfigRequest.ReceiptHandlingMode.IncludedOnPaymentFlows,
                        PayAppConfigRequest.ResultScreenMode.AlwaysShowOnPaymentFlow
                        , false));
        // The sale is sent only when the dispatcher returns SentSuccessfully for the config
        // request; for any other result nothing more is sent from here.
        if (paymentConfigResponse instanceof SentSuccessfully)
            activity.getApp().getTeyaRequestDispatcher().request(request);
    }

    @Override
    public void initVoid(PosActivity activity, RequestModel request) {}

    @Override
    public void initRefund(PosActivity activity, RequestModel request) {
        // Refunds get the same config request, and the same SentSuccessfully gate, as payments.
        final Object paymentConfigResponse =
                activity.getApp().getTeyaRequestDispatcher().request(new PayAppConfigRequest(
                        UUID.randomUUID().toString(),
                        PayAppConfigRequest.ReceiptHandlingMode.IncludedOnPaymentFlows,
                        PayAppConfigRequest.ResultScreenMode.AlwaysShowOnPaymentFlow
                        , false));
        if (paymentConfigResponse instanceof SentSuccessfully)
            activity.getApp().getTeyaRequestDispatcher().request(request);
    }


    @Override
    public void connect(BasicData basicData, int posPort) {}

    /**
     * Always returns null; no connection state is tracked for Teya.
     */
    @Override
    public ConnectionStatus getConnectionStatus(Context context, BasicData basicData) {
        return null;
    }

    @Override
    public void disconnect() {}

    private RequestModel getTransactionRequest(Receipt receipt, boolean isVoidIssued, double changeBackAmount, BasicData basicData, IPaymentTypeManager paymentTypeManager) throws AdeoPOSException {
        // Zero does not count as positive, so a zero amount takes the same branch as a negative
        // one.
        boolean requiredAmountIsPositive = changeBackAmount > 0;
        TeyaTransactionType teyaTxType;

        // Without a void, a positive amount is a sale and anything else is a refund; with a void
        // the mapping flips. Example: 12.50 with no void gives SALE, -12.50 with no void gives
        // REFUND, and 12.50 with a void gives REFUND.
        if (!isVoidIssued) {
            teyaTxType = (requiredAmountIsPositive) ? TeyaTransactionType.SALE : TeyaTransactionType.REFUND;
        } else {
            teyaTxType = requiredAmountIsPositive ? TeyaTransactionType.REFUND : TeyaTransactionType.SALE;
        }

        RequestModel requestModel = null;

        // The sign is already folded into the type, so the amount is the absolute value formatted
        // with two decimals and a dot separator, e.g. -12.5 becomes 12.50. The following
        // BigDecimal is a zero amount, and the last three arguments are left null.
        if (teyaTxType == TeyaTransactionType.SALE) {
            requestModel = new SalePayment(
                    UUID.randomUUID().toString(),
                    new BigDecimal(NumberUtil.formatAsDecimalWithDotSeparator(Math.abs(changeBackAmount), 2)),
                    new Currency(
                            basicData.getCompanyCurrency(),
                            getCurrencyNumericCode(basicData.getCompanyCurrency()),
                            2),
                    new BigDecimal("0.00"),
                    null,
                    null,
                    null);
        } else if (teyaTxType == TeyaTransactionType.REFUND) {

            // A refund must name the sale it reverses. The receipt's card payment, found through
            // CardsUtil, holds the earlier approved sale response as JSON, and its sale id is
            // carried into the RefundPayment.
            SalePaymentResponse.Approved approved = mGson.fromJson(CardsUtil.getCardPayment(receipt, paymentTypeManager, false).getResponse(), SalePaymentResponse.Approved.class);
            String saleid = approved.getSaleId();

            // As in the Unibridge client, the amount is made absolute, so a negative amount
            // is passed on without its sign.
            requestModel = new RefundPayment(
                    UUID.randomUUID().toString(),
                    false,
                    new BigDecimal(NumberUtil.formatAsDecimalWithDotSeparator(Math.abs(changeBackAmount), 2)),
                    new Currency(
                            basicData.getCompanyCurrency(),
                            getCurrencyNumericCode(basicData.getCompanyCurrency()),
                            2),
                    saleid,
                    null
            );
        }

        // The two-way choice above always sets SALE or REFUND, so one of the branches has filled
        // this in.
        return requestModel;
    }

    /**
     * Maps the company currency code, compared case-insensitively, to the numeric code passed to
     * Teya's Currency; only EUR and RSD are known. Example: "eur" gives "978".
     */
    private String getCurrencyNumericCode(String currencyCode) throws AdeoPOSException {
        if (StringUtils.isNotEmpty(currencyCode))
            switch (currencyCode.toUpperCase()) {
                case "EUR":
                    return "978";
                case "RSD":
                    return "941";
            }

        // A null, empty or any other currency falls through to here and aborts request building
        // with a localized currency error.
        throw new AdeoPOSException(R.string.msg_card_integration_currency);
    }
}
