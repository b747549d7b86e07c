/*
 * Builds Worldline payment requests and hands them to the Worldline app through an intent launched
 * by the POS activity's launcher. prepareRequest chooses among payment, refund and void and stores
 * the choice in the serviceType field. startTransaction logs the request under that type, posts it
 * as a sticky event and dispatches on the same field, so the two must be called in that order on
 * one instance. A cancellation becomes a void only when canCallTransactionVoidCheck finds that the
 * earlier card transaction can still be voided; otherwise the amount's sign picks refund or
 * payment.
 */
package hr.fenmera.adeopos.integration.payment.card.wordline;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.CardTxWorldlineFinishedVoidFailed;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeopos.integration.payment.card.CardsUtil;
import hr.fenmera.adeopos.integration.payment.card.ConnectionStatus;
import hr.fenmera.adeopos.integration.payment.card.ICardPaymentClient;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class CardPaymentClientWorldlineImpl implements ICardPaymentClient<WorldlineTransactionRequest> {

	private static final String TAG = "CardPaymentClientWordlineImpl";

	private final Gson mGson = new Gson();

	/**
	 * Set by getTransactionRequest and read by startTransaction. While it is null,
	 * startTransaction logs under an empty key and posts the request, but launches nothing.
	 */
	WorldlineServiceType serviceType;

	@Override
	public void init(Context context, BasicData basicData) {
		// NO-OP
	}

	@Override
	public ConnectionStatus getConnectionStatus(Context context, BasicData basicData) {
		return null;
	}

	@Override
	public void connect(BasicData basicData, int timeout) {
		// NO-OP
	}

	@Override
	public void disconnect() {
		// NO-OP
	}

	@Override
	public void update() {
		// NO-OP
	}

	@Override
	public WorldlineTransactionRequest prepareRequest(Receipt currentReceipt, Receipt previousReceipt, String vatNumber,
			boolean cancel, BasicData basicData, double price, IPaymentTypeManager paymentTypeManager,
			IReceiptManager receiptManager) throws AdeoPOSException {

		return getTransactionRequest(currentReceipt, previousReceipt, cancel, price, basicData, paymentTypeManager,
				receiptManager);
	}

	@Override
	public void startTransaction(PosActivity posActivity, WorldlineTransactionRequest request) {
		String requestJson = mGson.toJson(request);

		WorldlineHelper.logTxRequest(posActivity.getPosManager(), request, requestJson, serviceType);

		EventFireHelper.postStickyCardTxRequestObjectEvent(requestJson);

		if (WorldlineServiceType.PAYMENT.equals(serviceType)) {
			initPayment(posActivity, request);
		}
		else if (WorldlineServiceType.REFUND.equals(serviceType)) {
			initRefund(posActivity, request);
		}
		else if (WorldlineServiceType.CANCEL_PAYMENT.equals(serviceType)) {
			initVoid(posActivity, request);
		}
	}

	/**
	 * Each init method sets the service type extra itself, so calling one directly sends that type
	 * whatever serviceType holds.
	 */
	@Override
	public void initPayment(PosActivity posActivity, WorldlineTransactionRequest request) {
		launchWorldlineActivity(posActivity, request, WorldlineServiceType.PAYMENT);
	}

	@Override
	public void initRefund(PosActivity posActivity, WorldlineTransactionRequest request) {
		launchWorldlineActivity(posActivity, request, WorldlineServiceType.REFUND);
	}

	@Override
	public void initVoid(PosActivity posActivity, WorldlineTransactionRequest request) {
		launchWorldlineActivity(posActivity, request, WorldlineServiceType.CANCEL_PAYMENT);
	}

	/**
	 * Without cancel, a positive amount is a PAYMENT and a zero or negative one is a REFUND. With
	 * cancel, a void wins when it is allowed; otherwise the sign is flipped, so 15 becomes a
	 * REFUND and -15 a PAYMENT.
	 */
	private WorldlineTransactionRequest getTransactionRequest(Receipt currentReceipt, Receipt previousReceipt,
			boolean cancel, double amount, BasicData basicData, IPaymentTypeManager paymentTypeManager,
			IReceiptManager receiptManager) throws AdeoPOSException {

		boolean positiveAmount = amount > 0;

		if (!cancel) {

			if (positiveAmount) {
				serviceType = WorldlineServiceType.PAYMENT;
			}
			else {
				serviceType = WorldlineServiceType.REFUND;
			}
		}
		else {

			if (canCallTransactionVoidCheck(currentReceipt, previousReceipt, basicData.getVoidTransactionValidityPeriod(),
					paymentTypeManager)) {
				serviceType = WorldlineServiceType.CANCEL_PAYMENT;
			}
			else if (positiveAmount) {
				serviceType = WorldlineServiceType.REFUND;
			}
			else {
				serviceType = WorldlineServiceType.PAYMENT;
			}
		}

		WorldlineTransactionRequest request = new WorldlineTransactionRequest();

		request.setSessionId(UUID.randomUUID().toString());

		// Only payments and refunds carry an amount and currency; a void names the original
		// transaction instead. The currency is lower-cased, so EUR is sent as eur, and 12.5
		// formats as 12.50 and is sent as 1250.
		if (serviceType == WorldlineServiceType.PAYMENT || serviceType == WorldlineServiceType.REFUND) {
			request.setCurrency(basicData.getCompanyCurrency().toLowerCase());
			request.setRequestedAmount(Long.valueOf(
					NumberUtil.formatAsDecimalWithDotSeparator(Double.valueOf(Math.abs(amount)), Integer.valueOf(2)).replace(".", ""))); // In
																																// cents
		}

		// Voids and refunds point at the earlier transaction using the payment solution reference
		// parsed from the current receipt's card payment response. A response that parses to null
		// leaves the reference null.
		if (serviceType == WorldlineServiceType.CANCEL_PAYMENT || serviceType == WorldlineServiceType.REFUND) {
			Payment payment = CardsUtil.getCardPayment(currentReceipt, paymentTypeManager, false);

			WorldlineTransactionResponse response = mGson.fromJson(payment.getResponse(),
					WorldlineTransactionResponse.class);
			String paymentSolutionReference = response != null ? response.getPaymentSolutionReference() : null;

			request.setPaymentSolutionReference(paymentSolutionReference);
		}

		return request;

	}

	/**
	 * Checks several conditions in order. No pending void-failed event may ask to skip the void. A
	 * previous receipt must exist and share the current receipt's integration id. The previous
	 * card payment must be a Worldline sale or refund, so a stored void cannot itself be voided.
	 * The current card payment, if it has a response, must be a sale or refund that did not fail.
	 * Any exception in that last check is logged and returns false. Only after all of these does
	 * the time limit decide.
	 */
	private boolean canCallTransactionVoidCheck(Receipt currentReceipt, Receipt previousReceipt, long voidValidityPeriod,
			IPaymentTypeManager paymentTypeManager) {
		CardTxWorldlineFinishedVoidFailed stickyEvent = EventFireHelper.popStickyCardTxWorldlineFinishedVoidFailed();

		if (stickyEvent != null && stickyEvent.skipVoid != null && stickyEvent.skipVoid) {
			return false;
		}
		else if (previousReceipt == null) {
			return false;
		}
		else if (!ReceiptHelper.receiptsHaveSameIntegrationId(currentReceipt, previousReceipt)) {
			return false;
		}

		Payment transactionToBeCanceled = CardsUtil.getCardPayment(previousReceipt, paymentTypeManager, true);
		if (!"POS_SCHEMA_WORLDLINE_SALE_V1".equalsIgnoreCase(transactionToBeCanceled.getObjectType()) &&
				!"POS_SCHEMA_WORLDLINE_REFUND_V1".equalsIgnoreCase(transactionToBeCanceled.getObjectType())) {
			return false;
		}

		try {
			Payment transaction = CardsUtil.getCardPayment(currentReceipt, paymentTypeManager, false);
			if (StringUtils.isNotEmpty(transaction.getResponse())) {

				if (transaction.getObjectType().equalsIgnoreCase("POS_SCHEMA_WORLDLINE_SALE_V1") ||
						transaction.getObjectType().equalsIgnoreCase("POS_SCHEMA_WORLDLINE_REFUND_V1")) {

					WorldlineTransactionResponse response = mGson.fromJson(transaction.getResponse(),
							WorldlineTransactionResponse.class);
					if (response.getResult().equals(WorldlineTransactionResult.FAILURE.toString())) {
						return false;
					}
				}
				else {
					return false;
				}
			}
		} catch (Exception e) {
			LoggingUtil.e(TAG, "VOID transaction resolution failed", e);
			return false;
		}

		// A period of -1 disables voids, 0 allows them at any age, and any other value is a limit
		// in whole seconds since the current receipt's time. With a limit of 120, a receipt made
		// 90 s ago can be voided, while one made 121 s ago goes out as a refund or payment.
		if (voidValidityPeriod == -1) {
			return false;
		}
		else if (voidValidityPeriod == 0) {
			return true;
		}
		else {

			// A receipt without a time is treated as within the limit.
			if (currentReceipt.getDateTime() == null) {
				return true;
			}

			return TimeUnit.MILLISECONDS.toSeconds(DateTimeUtil.getCurrentDateTime().getTime()
					- currentReceipt.getDateTime().getTime()) <= voidValidityPeriod;
		}
	}

	/**
	 * The request travels as JSON in an extra, alongside the service type, the interface version
	 * and a session id that repeats the request's own. REORDER_TO_FRONT brings an existing
	 * instance of the target activity forward instead of stacking a new one.
	 */
	private void launchWorldlineActivity(PosActivity posActivity, WorldlineTransactionRequest transactionRequest,
			WorldlineServiceType serviceType) {
		Intent intent = new Intent("com.talnora.payment.action.PROCESS_TRANSACTION");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		intent.putExtra("WPI_SERVICE_TYPE", serviceType.toString());

		intent.putExtra("WPI_REQUEST", mGson.toJson(transactionRequest));

		intent.putExtra("WPI_VERSION", "2.1");
		intent.putExtra("WPI_SESSION_ID", transactionRequest.getSessionId());

		posActivity.getWorldlineLauncher().launch(intent);
	}

}
