/*
 * Static helpers that read Android resources through the application context kept by
 * AdeoPOSApplication, and turn codes from receipts, card terminals and the tax service into
 * localized strings. They work only after the application's onCreate has stored that context;
 * before then getAppContext returns null and every call throws NullPointerException. The
 * code-mapping helpers switch on fixed string keys and differ in how they handle an unknown key.
 * One throws an AssertionError, one falls back to the caller's message and one to a generic text.
 */
package hr.fenmera.adeopos;

import android.content.res.Resources;

import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

public class Res {

	private static final String TAG = Res.class.getSimpleName();

	/**
	 * A private constructor keeps the class from being instantiated, since every member is static.
	 */
	private Res() {

	}

	public static String getString(int resId) {
		return AdeoPOSApplication.getAppContext().getString(resId);
	}

	public static String getString(int resId, Object... formatArgs) {
		return AdeoPOSApplication.getAppContext().getResources().getString(resId, formatArgs);
	}

	public static int getInteger(int resId) {
		return AdeoPOSApplication.getAppContext().getResources().getInteger(resId);
	}

	public static boolean getBoolean(int resId) {
		return AdeoPOSApplication.getAppContext().getResources().getBoolean(resId);
	}

	public static Resources getResources() {
		return AdeoPOSApplication.getAppContext().getResources();
	}

	/**
	 * A null id returns "" without any lookup, and an id with no matching resource is logged and
	 * also gives "". Callers therefore cannot tell a missing resource from an empty one.
	 */
	public static String getStringResourceValue(Integer value) {
		String resourceValue = "";

		if (value != null) {
			try {
				resourceValue = Res.getString(value);
			} catch (Resources.NotFoundException e) {
				LoggingUtil.e(TAG, "Unable to find resource with id=" + value, e);
			}
		}

		return resourceValue;
	}

	/**
	 * Both branches accept the same ten ids. Only three of them (waiting for fiscalization,
	 * drafted and initial) switch to the fiscal_off strings when enabledRsRegistration is false;
	 * the other seven map to the same strings either way. A null id throws NullPointerException
	 * from the string switch.
	 */
	public static String getReceiptStateLabelLocalized(boolean enabledRsRegistration, String receiptStateIntegrationId) {

		if (enabledRsRegistration) {
			switch (receiptStateIntegrationId) {
				case "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef":
					return Res.getString(R.string.eracun_receipt_state_registered);
				case "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2":
					return Res.getString(R.string.eracun_receipt_state_submitted);
				case "ff854bbf-cc22-4e0d-b14c-3541ab42a0ec":
					return Res.getString(R.string.eracun_receipt_state_canceled);
				case "916458d7-a56b-4eb7-8368-7927e6112093":
					return Res.getString(R.string.eracun_receipt_state_cancellation);
				case "9abf3caf-d4a0-4166-b4fd-a85069cb7a41":
					return Res.getString(R.string.receipt_state_waiting_for_fiscalization_fiscal_on);
				case "684a9aaa-93ec-4498-8157-6b5e1f16a9a6":
					return Res.getString(R.string.receipt_state_canceled_fiscal_on);
				case "01e470ac-e03c-40df-9179-b05c912a3705":
					return Res.getString(R.string.receipt_state_cancellation_fiscal_on);
				case "2ec66526-82e8-4548-b588-b2ad3c90aeaa":
					return Res.getString(R.string.receipt_state_drafted_fiscal_on);
				case "397ec52f-5fff-4c33-855e-5e6fc4c17f63":
					return Res.getString(R.string.receipt_state_registered_fiscal_on);
				case "bd1b2037-7548-448a-b1be-f480679241e8":
					return Res.getString(R.string.receipt_state_initial_fiscal_on);
			}
		} else {
			switch (receiptStateIntegrationId) {
				case "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef":
					return Res.getString(R.string.eracun_receipt_state_registered);
				case "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2":
					return Res.getString(R.string.eracun_receipt_state_submitted);
				case "ff854bbf-cc22-4e0d-b14c-3541ab42a0ec":
					return Res.getString(R.string.eracun_receipt_state_canceled);
				case "916458d7-a56b-4eb7-8368-7927e6112093":
					return Res.getString(R.string.eracun_receipt_state_cancellation);
				case "9abf3caf-d4a0-4166-b4fd-a85069cb7a41":
					return Res.getString(R.string.receipt_state_waiting_for_fiscalization_fiscal_off);
				case "684a9aaa-93ec-4498-8157-6b5e1f16a9a6":
					return Res.getString(R.string.receipt_state_canceled_fiscal_on);
				case "01e470ac-e03c-40df-9179-b05c912a3705":
					return Res.getString(R.string.receipt_state_cancellation_fiscal_on);
				case "2ec66526-82e8-4548-b588-b2ad3c90aeaa":
					return Res.getString(R.string.receipt_state_drafted_fiscal_off);
				case "397ec52f-5fff-4c33-855e-5e6fc4c17f63":
					return Res.getString(R.string.receipt_state_registered_fiscal_on);
				case "bd1b2037-7548-448a-b1be-f480679241e8":
					return Res.getString(R.string.receipt_state_initial_fiscal_off);
			}
		}

		// Reached for any id outside the list. AssertionError is an Error, so a catch of Exception
		// around this call will not stop it.
		throw new AssertionError("Unable to load receipt state for receipt state integration id=+" + receiptStateIntegrationId + " and rsRegistrationEnabled=" + enabledRsRegistration);
	}

	/**
	 * Zenrivel and Unibridge errors use the same code table as myPOS, codes "1" to "7".
	 */
	public static String getZenrivelPaymentErrorTypeLocalized(String errorType, String errorMessage) {
		return getMyPosPaymentErrorTypeLocalized(errorType, errorMessage);
	}

	public static String getUnibridgePaymentErrorTypeLocalized(String errorType, String errorMessage) {
		return getMyPosPaymentErrorTypeLocalized(errorType, errorMessage);
	}

	/**
	 * A null or empty errorType returns errorMessage directly. An unknown code is logged with a
	 * new Exception to capture the stack trace, then falls through to the same return. For
	 * example, errorType "9" with errorMessage "Declined" logs once and returns "Declined".
	 */
	public static String getMyPosPaymentErrorTypeLocalized(String errorType, String errorMessage) {
		if (StringUtils.isNotEmpty(errorType)) {
			switch (errorType) {
				case "1":
					return Res.getString(R.string.msg_card_integration_payment_error_1);
				case "2":
					return Res.getString(R.string.msg_card_integration_payment_error_2);
				case "3":
					return Res.getString(R.string.msg_card_integration_payment_error_3);
				case "4":
					return Res.getString(R.string.msg_card_integration_payment_error_4);
				case "5":
					return Res.getString(R.string.msg_card_integration_payment_error_5);
				case "6":
					return Res.getString(R.string.msg_card_integration_payment_error_6);
				case "7":
					return Res.getString(R.string.msg_card_integration_payment_error_7);
				default:
					LoggingUtil.e(TAG, "Unable to load card payment error type for id=" + errorType, new Exception());
			}
		}

		return errorMessage;
	}

	/**
	 * Codes are matched as exact strings, so "100" does not match "0100" and falls to the generic
	 * message. A null code throws NullPointerException from the switch rather than reaching
	 * default.
	 */
	public static String getRsTaxServiceMessageLocalized(String messageCode) {
		switch (messageCode) {
			case "0000":
				return Res.getString(R.string.rs_tax_service_error_0000);
			case "0100":
				return Res.getString(R.string.rs_tax_service_error_0100);
			case "0210":
				return Res.getString(R.string.rs_tax_service_error_0210);
			case "0220":
				return Res.getString(R.string.rs_tax_service_error_0220);
			case "1100":
				return Res.getString(R.string.rs_tax_service_error_1100);
			case "1300":
				return Res.getString(R.string.rs_tax_service_error_1300);
			case "1400":
				return Res.getString(R.string.rs_tax_service_error_1400);
			case "1500":
				return Res.getString(R.string.rs_tax_service_error_1500);
			case "2100":
				return Res.getString(R.string.rs_tax_service_error_2100);
			case "2110":
				return Res.getString(R.string.rs_tax_service_error_2110);
			case "2210":
				return Res.getString(R.string.rs_tax_service_error_2210);
			case "2220":
				return Res.getString(R.string.rs_tax_service_error_2220);
			case "2230":
				return Res.getString(R.string.rs_tax_service_error_2230);
			case "2310":
				return Res.getString(R.string.rs_tax_service_error_2310);
			case "2400":
				return Res.getString(R.string.rs_tax_service_error_2400);
			case "2800":
				return Res.getString(R.string.rs_tax_service_error_2800);
			case "2801":
				return Res.getString(R.string.rs_tax_service_error_2801);
			case "2802":
				return Res.getString(R.string.rs_tax_service_error_2802);
			case "2803":
				return Res.getString(R.string.rs_tax_service_error_2803);
			case "2804":
				return Res.getString(R.string.rs_tax_service_error_2804);
			case "2805":
				return Res.getString(R.string.rs_tax_service_error_2805);
			case "2806":
				return Res.getString(R.string.rs_tax_service_error_2806);
			case "2807":
				return Res.getString(R.string.rs_tax_service_error_2807);
			case "2808":
				return Res.getString(R.string.rs_tax_service_error_2808);
			case "1999":
				return Res.getString(R.string.rs_tax_service_error_1999);
			default:
				return Res.getString(R.string.rs_tax_service_error_generic);
		}
	}
}
