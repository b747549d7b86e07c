/*
 * Answers every question the app asks about a mobile payment by matching a PaymentType's
 * integration id against fixed id constants. The answers cover which provider the type is, its
 * server name and merchant id, whether an amount is allowed, and which logo to show. Transaction
 * status responses are read by comparing their current status string, ignoring case, with
 * MobilePaymentStatus names. The methods share no state and can be called in any order. Each one
 * only reads its arguments, BasicData, or the current receipt.
 */
package hr.fenmera.adeopos.helper;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.integration.payment.mobile.MobilePaymentStatus;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentTxStatusResponse;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.model.BasicData;

/**
 * Rules of mobile (QR code) payments: which provider a payment type is, which amounts it takes,
 * how transaction states read, and the failed-transaction slip.
 */
public class MobilePaymentHelper {

    /**
     * Integration ids of the mobile payment types. Every check compares them with equals, so an id
     * must match exactly, including case.
     */
    public static final String KEKS = "b257f182-a022-46a3-a9f5-74609505aa4d";
    public static final String SETTLE = "9212530c-5205-46f4-a128-2c58a5d1fdaf";
    public static final String FIMA = "5c90ce17-4eef-4cfd-963c-514b0b4edaf8";
    public static final String PAYCEK = "fde75da9-9333-4fef-b82e-5d25b79b80c7";
    public static final String AIRCASH = "ed640a35-91a7-454d-aee2-f03a4e77e2a3";

    /**
     * A null payment type gives false instead of throwing, so callers can pass a type that is not
     * yet chosen.
     */
    public static boolean isKeksPayment(PaymentType paymentType) {
        return paymentType != null && KEKS.equals(paymentType.getIntegrationId());
    }

    public static boolean isFimaPayment(PaymentType paymentType) {
        return paymentType != null && FIMA.equals(paymentType.getIntegrationId());
    }

    public static boolean isPaycekPayment(PaymentType paymentType) {
        return paymentType != null && isPaycekPayment(paymentType.getIntegrationId());
    }

    /**
     * Overload for callers that hold only the id. A null id gives false, because equals is called
     * on the constant.
     */
    public static boolean isPaycekPayment(String paymentTypeIntegrationId) {
        return PAYCEK.equals(paymentTypeIntegrationId);
    }

    public static boolean isAircashPayment(PaymentType paymentType) {
        return paymentType != null && AIRCASH.equals(paymentType.getIntegrationId());
    }

    /**
     * Crypto payments (Fima, Paycek) let the customer choose the currency and wait longer for the
     * final state.
     */
    public static boolean isCryptoPayment(String paymentTypeIntegrationId) {
        return FIMA.equals(paymentTypeIntegrationId) || PAYCEK.equals(paymentTypeIntegrationId);
    }

    /**
     * The provider name the mobile payment server knows the payment type by.
     */
    public static String getPaymentMethod(PaymentType paymentType) {
        // The payment type and its integration id must be non-null, since a switch on a null
        // String throws NullPointerException.
        switch (paymentType.getIntegrationId()) {
            case KEKS:
                return "KEKS";
            case SETTLE:
                return "SETTLE";
            case FIMA:
                return "FIMA";
            case PAYCEK:
                return "PAYCEK";
            case AIRCASH:
                return "AIRCASH";
            default:
                // Non-mobile payment types have no provider name.
                return null;
        }
    }

    public static String getMerchantId(BasicData basicData, PaymentType paymentType) {
        // Same precondition as getPaymentMethod: a null integration id throws. Each provider's
        // merchant id is a separate BasicData setting, and it is null when the type is not a
        // mobile payment.
        switch (paymentType.getIntegrationId()) {
            case KEKS:
                return basicData.getKeksPayMerchantId();
            case SETTLE:
                return basicData.getSettleMerchantId();
            case FIMA:
                return basicData.getFimaMerchantId();
            case PAYCEK:
                return basicData.getPaycekMerchantId();
            case AIRCASH:
                return basicData.getAircashMerchantId();
            default:
                return null;
        }
    }

    /**
     * A payment must be positive. A cancellation may be negative, which refunds the original
     * payment; crypto payments cannot be refunded.
     */
    public static boolean isAmountValidForPaymentType(PaymentType paymentType, double amount, boolean isCancel) {
        // Any positive amount passes for every provider, crypto included, whether or not this is a
        // cancellation.
        if (amount > 0) {
            return true;
        }
        // Examples: -10 with isCancel true on a non-crypto type gives true. The same -10 on the
        // PAYCEK or FIMA type gives false. Zero always gives false, and a negative amount outside
        // a cancellation gives false.
        return isCancel && amount < 0 && !isCryptoPayment(paymentType.getIntegrationId());
    }

    /**
     * A cancellation (its transaction is the negative of the original, whose amount the cancel
     * flow passes) is done as a refund of the original payment, not as a new QR payment.
     */
    public static boolean shouldDoZeroOrNegativeTx(double amount, boolean isCancel) {
        return isCancel;
    }

    public static boolean isTxInFinalState(MobilePaymentTxStatusResponse response) {
        // Final means any status other than PENDING, PAID and REFUNDED included. A null response
        // or a null status counts as not final.
        return response != null && response.getCurrentStatus() != null
                && !MobilePaymentStatus.PENDING.name().equalsIgnoreCase(response.getCurrentStatus());
    }

    public static boolean isPaymentSuccessfull(MobilePaymentTxStatusResponse response) {
        // Success only on PAID, compared ignoring case. Any other final status means the payment
        // did not go through.
        return response != null && MobilePaymentStatus.PAID.name().equalsIgnoreCase(response.getCurrentStatus());
    }

    /**
     * Counterpart of isPaymentSuccessfull for the refund path: only REFUNDED counts.
     */
    public static boolean isRefundSuccessfull(MobilePaymentTxStatusResponse response) {
        return response != null && MobilePaymentStatus.REFUNDED.name().equalsIgnoreCase(response.getCurrentStatus());
    }

    /**
     * The provider's logo, or null for a type that is no mobile payment. The same image serves
     * the screen and the printed QR code.
     */
    public static Integer getLogoDrawableId(PaymentType paymentType, boolean forPrint) {
        // Unlike getPaymentMethod and getMerchantId, this method guards against null, so any
        // payment type may be passed.
        if (paymentType == null || paymentType.getIntegrationId() == null) {
            return null;
        }
        switch (paymentType.getIntegrationId()) {
            case KEKS:
                return R.drawable.keks_logo;
            case SETTLE:
                return R.drawable.settle_logo;
            case FIMA:
                return R.drawable.fima_logo;
            case PAYCEK:
                return R.drawable.paycek_logo;
            case AIRCASH:
                return R.drawable.aircash_logo;
            default:
                return null;
        }
    }

    /**
     * Prints the slip of a failed mobile transaction for the current receipt.
     */
    public static void printFailedTxSlip(PosInterface posInterface, String transactionId) {
        // The slip text is built at call time from whichever receipt is current, then handed off
        // as a print event. Call this before the receipt manager moves on to another receipt.
        EventFireHelper.firePrintMerchantSlipEvent(posInterface.getPrintManager().getMobilePaymentTxFailedSlipPrinterText(
                posInterface.getApp(), posInterface.getReceiptManager().getCurrentReceipt(), transactionId));
    }
}
