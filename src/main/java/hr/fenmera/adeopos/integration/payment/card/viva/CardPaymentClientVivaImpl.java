/*
 * Builds card-payment requests for the Viva payment app and hands them over by opening a
 * vivapayclient deep link. prepareRequest picks the transaction direction from the cancel flag and
 * the sign of the amount, stores it in the serviceType field and returns the request.
 * startTransaction then serializes and logs that request, posts it as a sticky event and launches
 * the matching flow. Because startTransaction reads serviceType rather than the request,
 * prepareRequest must run on the same instance first. The connection lifecycle methods do nothing
 * here.
 */
package hr.fenmera.adeopos.integration.payment.card.viva;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.integration.payment.card.CardsUtil;
import hr.fenmera.adeopos.integration.payment.card.ConnectionStatus;
import hr.fenmera.adeopos.integration.payment.card.ICardPaymentClient;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.UUID;

public class CardPaymentClientVivaImpl implements ICardPaymentClient<VivaTransactionRequest> {
	
	private static final String TAG = CardPaymentClientVivaImpl.class.getSimpleName();
	
	private static final String APP_ID = "hr.fenmera.adeopos.global.test";
	
	/**
	 * Sent as the callback parameter at the end of every launch URI.
	 */
	private static final String RESULT_CALLBACK_SCHEME = "mycallbackscheme://result";
	
	/**
	 * ISO 4217 numeric codes that getCurrencyNumericCode returns for the company currency on
	 * sales.
	 */
	private static final String CURRENCY_NUMERIC_CODE_EUR = "978";
	private static final String CURRENCY_NUMERIC_CODE_RSD = "941";
	
	
	/**
	 * Direction chosen by the last getTransactionRequest call and read by startTransaction. It is
	 * null until a request has been prepared, and it is shared across calls, so preparing a second
	 * request before starting the first changes how the first is dispatched.
	 */
	VivaTransactionType serviceType;
	
	private final Gson mGson = new Gson();

	@Override
	public void init(Context context, BasicData basicData) {
		//NO-OP
	}

	@Override
	public ConnectionStatus getConnectionStatus(Context context, BasicData basicData) {
		return null;
	}

	@Override
	public void connect(BasicData basicData, int terminal) {
		// NO-OP
	}

	@Override
	public void disconnect() {
		// NO-OP
	}

	@Override
	public void update() {
		
	}

	@Override
	public VivaTransactionRequest prepareRequest(Receipt currentReceipt, Receipt previousReceipt, String vatNumber,
			boolean cancel, BasicData basicData, double price, IPaymentTypeManager paymentTypeManager,
			IReceiptManager receiptManager) throws AdeoPOSException {
		return getTransactionRequest(currentReceipt, previousReceipt, cancel, price, basicData, 
				paymentTypeManager, receiptManager);
	}

	/**
	 * If serviceType is still null, neither branch matches: the request is logged and posted, but
	 * no activity is launched.
	 */
	@Override
	public void startTransaction(PosActivity posActivity, VivaTransactionRequest request) {
		String requestJson = mGson.toJson(request);

		VivaHelper.logTxRequest(posActivity.getPosManager(), request, requestJson);

		EventFireHelper.postStickyCardTxRequestObjectEvent(requestJson);

		if (VivaTransactionType.SALE.equals(serviceType)) {
			initPayment(posActivity, request);
			
		} else if (VivaTransactionType.CANCEL_REFUND.equals(serviceType)) {
			initRefund(posActivity, request);
		}

	}
	

	@Override
	public void initPayment(PosActivity posActivity, VivaTransactionRequest request) {
		launchVivaActivity(posActivity, request);
	}


	/**
	 * Viva requests never take a void path here, because startTransaction only dispatches SALE and
	 * CANCEL_REFUND, so a cancellation goes out as CANCEL_REFUND.
	 */
	@Override
	public void initVoid(PosActivity posActivity, VivaTransactionRequest request) {
		// NO-OP
	}

	@Override
	public void initRefund(PosActivity posActivity, VivaTransactionRequest request) {
		launchVivaActivity(posActivity, request);
	}
		
	
	/**
	 * The direction is the sign of the amount, flipped when cancel is set. For example, 20 without
	 * cancel gives SALE, 20 with cancel gives CANCEL_REFUND, and -20 with cancel gives SALE. A
	 * zero amount counts as not positive, so without cancel it becomes CANCEL_REFUND.
	 */
	private VivaTransactionRequest getTransactionRequest(Receipt currentReceipt, Receipt previousReceipt, boolean cancel,
			double amount, BasicData basicData, IPaymentTypeManager paymentTypeManager, IReceiptManager receiptManager)
			throws AdeoPOSException {
		Boolean showRating = true;
		Boolean showTransactionResult = true;
		Boolean showReceipt = false;
		boolean positiveAmount = amount > 0;

		if (!cancel) {

			if (positiveAmount) {
				serviceType = VivaTransactionType.SALE;
			} else {
				serviceType = VivaTransactionType.CANCEL_REFUND;
			}

		} else {

			if (positiveAmount) {
				serviceType = VivaTransactionType.CANCEL_REFUND;
			} else {
				serviceType = VivaTransactionType.SALE;
			}
		}

		VivaTransactionRequest vivaRequest = new VivaTransactionRequest();

		vivaRequest.setAction(serviceType.toString());
		// Each prepared request gets its own random id, even when two requests come from the same
		// receipt.
		vivaRequest.setClientTransactionId(UUID.randomUUID().toString());
		// The amount is formatted to two decimals and the dot is dropped, giving minor units: 12.5
		// becomes "12.50" and then 1250. The sign is dropped, since the action carries the direction,
		// and a value past the int range throws NumberFormatException.
		vivaRequest.setAmount(Integer.valueOf(
				NumberUtil.formatAsDecimalWithDotSeparator(Double.valueOf(Math.abs(amount)), Integer.valueOf(2)).replace(".", "")));
		vivaRequest.setShow_rating(showRating);
		vivaRequest.setShow_transaction_result(showTransactionResult);
		vivaRequest.setShow_receipt(showReceipt);
		vivaRequest.setPaymentMethod("CardPresent");

		// A refund refers back to the original card payment: its stored response JSON is parsed
		// and its reference number is sent. So the current receipt must already hold a card
		// payment with a Viva response.
		if (serviceType.equals(VivaTransactionType.CANCEL_REFUND)) {
			Payment payment = CardsUtil.getCardPayment(currentReceipt, paymentTypeManager, false);

			VivaTransactionResponse response = mGson.fromJson(payment.getResponse(), VivaTransactionResponse.class);
			
			String referenceNumber = response.getReferenceNumber();
			
			vivaRequest.setReferenceNumber(referenceNumber);
			
		} else {
			// Sales carry the ISV fields instead. The source code is BasicData's getHrOib value,
			// and the ISV amount is computed from the absolute amount in major units, so 12.5
			// gives 10.
			vivaRequest.setISV_clientId(basicData.getVivaWalletIsvClientId());
			vivaRequest.setISV_clientSecret(basicData.getVivaWalletIsvClientSecret());
			vivaRequest.setISV_sourceCode(basicData.getHrOib());
			vivaRequest.setISV_amount(calculateProvision(Math.abs(amount)));
			vivaRequest.setISV_currencyCode(getCurrencyNumericCode(basicData.getCompanyCurrency()));
		}

		return vivaRequest;
	}
		
	/**
	 * The URI is built as appId, then the request's own query fragment, then the callback. The
	 * flags start the app in a new task and keep it out of the recents list.
	 */
	private void launchVivaActivity(PosActivity posActivity, VivaTransactionRequest request) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("vivapayclient://pay/v1?appId=" + APP_ID + request.toURIString() + "&callback=" + RESULT_CALLBACK_SCHEME));

		intent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		posActivity.startActivity(intent);
	}
	
	/**
	 * Rounds 0.78 of the amount to the nearest integer and raises the result to at least 3. For
	 * example, 12.5 gives 9.75 and so 10, while 2.0 gives 1.56, rounds to 2 and is raised to 3.
	 * The caller passes the amount in major units, not the minor-unit value used for the main
	 * amount.
	 */
	public static int calculateProvision(double transactionAmount) {
		int amount = (int) Math.round(transactionAmount * 0.78);
		if (amount < 3)
			amount = 3;
		return amount;
	}

	/**
	 * Matches case-insensitively, so "eur" and "EUR" both give 978. An empty code, or any code
	 * other than EUR or RSD, throws AdeoPOSException with the currency message, which stops a sale
	 * from being prepared.
	 */
	private String getCurrencyNumericCode(String currencyShort) throws AdeoPOSException {

		String currencyNumeric;

		if (StringUtils.isNotEmpty(currencyShort)) {

			switch (currencyShort.toUpperCase()) {
			case "EUR":
				currencyNumeric = CURRENCY_NUMERIC_CODE_EUR;
				break;
			case "RSD":
				currencyNumeric = CURRENCY_NUMERIC_CODE_RSD;
				break;
			default:
				throw new AdeoPOSException(R.string.msg_card_integration_currency);
			}

		} else {
			throw new AdeoPOSException(R.string.msg_card_integration_currency);
		}

		return currencyNumeric;

	}
	
}
