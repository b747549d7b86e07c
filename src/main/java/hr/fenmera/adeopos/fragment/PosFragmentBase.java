/*
 * Shared base for the POS fragments: it binds each fragment to its hosting activity and to the
 * event bus and offers queries about receipts. onAttach runs first and fills posInterface,
 * receiptManager and wakeLock, so every helper here needs the fragment to be attached. onCreate
 * then registers for events and onDestroy unregisters. The cash and multi-payment helpers read the
 * current receipt through the payment type manager, and the change checks simply negate the
 * receipt manager's forbidden-state tests.
 */
package hr.fenmera.adeopos.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.fragment.app.Fragment;

import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.eventbus.EventBusUtil;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.List;

/**
 * Base of the POS fragments: the hosting screen as PosInterface, its receipt manager and a wake
 * lock for the payment helpers, all set in onAttach. The fragment is registered on the event bus
 * while it exists (subclasses call onCreate again from onCreateView; registering twice is
 * ignored).
 */
public abstract class PosFragmentBase extends Fragment {

    /** Integration id of the cash payment type (root of the cash types). */
    private static final String CASH_PAYMENT_TYPE_ID = "2248f00a-3e9c-4ca9-b7c7-672a09edc99f";

    protected PosInterface posInterface;
    protected IReceiptManager receiptManager;
    protected PowerManager.WakeLock wakeLock;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement PosInterface,
        // so every screen hosting these fragments must implement it.
        posInterface = (PosInterface) context;
        receiptManager = posInterface.getReceiptManager();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here, never acquired. Its tag ends in the subclass's
        // simple name, e.g. adeopos:PosFragmentResourceButtons, so each fragment type's lock can
        // be told apart.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "adeopos:" + getClass().getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a fragment that is being
        // torn down.
        EventBusUtil.unregister(this);
        super.onDestroy();
    }

    protected boolean currentReceiptIsMultiPayment() {
        PaymentType paymentType = receiptManager.getCurrentReceipt().getPaymentType();
        // A receipt without a payment type never counts as multi-payment.
        return paymentType != null && posInterface.getPaymentTypeManager().isMultiPayment(paymentType.getIntegrationId());
    }

    /**
     * The cash part of the current receipt: the cash payments of a multi-payment receipt, the
     * total of a cash receipt, null when nothing is paid in cash.
     */
    protected Double getCurrentReceiptCashAmount() {
        Receipt receipt = receiptManager.getCurrentReceipt();
        if (currentReceiptIsMultiPayment()) {
            List<Payment> payments = receiptManager.getReceiptPaymentList();
            // A null payment list gives null, the same result as a receipt with no cash at all.
            if (payments == null) {
                return null;
            }
            // Stays null until a cash payment is found, so a multi-payment with no cash part
            // returns null instead of 0.
            Double cash = null;
            for (Payment payment : payments) {
                PaymentType paymentType = posInterface.getPaymentTypeManager().getPaymentType(payment.getPaymentIntegrationId());
                // Matching on the root id counts every cash subtype, e.g. payments of 10 cash, 5
                // card and 2.5 cash sum to 12.5. Payments whose type the manager does not know are
                // skipped.
                if (paymentType != null && CASH_PAYMENT_TYPE_ID.equals(paymentType.getRootIntegrationId())) {
                    cash = (cash == null ? 0 : cash) + payment.getAmount();
                }
            }
            return cash;
        }
        // For a single-payment receipt, the whole total is cash only when the root of its payment
        // type is the cash type.
        PaymentType paymentType = receipt.getPaymentType();
        if (paymentType != null && CASH_PAYMENT_TYPE_ID.equals(paymentType.getRootIntegrationId())) {
            return receipt.getTotal();
        }
        return null;
    }

    protected boolean currentReceiptChangesAllowed() {
        return !receiptManager.currentReceiptIsInChangeForbiddenState();
    }

    protected boolean receiptChangesAllowed(Receipt receipt) {
        return !receiptManager.receiptIsInChangeForbiddenState(receipt);
    }

    /** True when the receipt holds data entered in the receipt details dialog. */
    protected boolean someDataEnteredInReceiptDetails(Receipt receipt) {
        // Any one of these fields being set is enough; the additional discount counts only when it
        // is not 0.
        return receipt.getPartnerId() != null
                || StringUtils.isNotEmpty(receipt.getPrintRemark())
                || StringUtils.isNotEmpty(receipt.getPaperInvoiceNumber())
                || StringUtils.isNotEmpty(receipt.getPartnerNote())
                || receipt.getAdditionalDiscountPercent() != 0;
    }
}
