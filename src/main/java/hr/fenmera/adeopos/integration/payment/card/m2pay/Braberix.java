/*
 * Is both the SDK facade and its event listener. Calls the app makes (connect, sale, refund, the
 * reversals) go straight to the SDK instance. The SDK then calls back into the Events methods,
 * which keep connectionStatus in step and turn callbacks into app events. The transaction result
 * arrives only through endOfTransaction, as a sticky event, so the sale methods return nothing.
 * connect also schedules a timeout on a shared thread, which drops a link still stuck in
 * CONNECTING.
 */
package hr.fenmera.adeopos.integration.payment.card.m2pay;

import android.content.Context;

import com.braberix.api.ConnectionMethod;
import com.braberix.api.Currency;
import com.braberix.api.Device;
import com.braberix.api.Events;
import com.braberix.api.Hapi;
import com.braberix.api.SignatureRequest;
import com.braberix.api.StatusInfo;
import com.braberix.api.TransactionResult;

import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.integration.payment.card.ConnectionStatus;

import java.math.BigInteger;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Wraps the Bluetooth terminal SDK for the Braberix client: it keeps the connection state and
 * turns the terminal's callbacks into the app's events (connected, transaction status, signature
 * required, and the sticky finished event carrying the result).
 */
public class Braberix implements Events {

    /**
     * A single daemon thread shared by all instances runs the connect timeouts, so pending
     * timeouts never keep the process alive.
     */
    private static final ScheduledExecutorService TIMEOUTS = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "braberix-connect-timeout");
        thread.setDaemon(true);
        return thread;
    });

    private final Hapi api;
    /**
     * Volatile because it is written by the caller's thread, the timeout thread and SDK callbacks,
     * and read by getConnectionStatus.
     */
    private volatile ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;

    public Braberix(Context context, String sharedSecret) {
        // This object registers itself as the SDK's event listener, so SDK callbacks arrive in the
        // overrides below.
        api = new Hapi(context, this).defaultSharedSecret(sharedSecret);
    }

    /**
     * A connection that is still being made after timeoutMs is given up.
     */
    public void connect(String name, String macAddress, int timeoutMs) {
        // Set before the timeout is scheduled, so the timeout task always sees this attempt's
        // state.
        connectionStatus = ConnectionStatus.CONNECTING;
        // Example: with timeoutMs 10000, a link still CONNECTING after 10 seconds is dropped. If
        // it connected or failed before then, the task does nothing.
        TIMEOUTS.schedule(() -> {
            if (connectionStatus == ConnectionStatus.CONNECTING) {
                api.disconnect();
            }
        }, timeoutMs, TimeUnit.MILLISECONDS);
        // A false return means the SDK refused to start. The status goes straight back to
        // DISCONNECTED, and the scheduled timeout then does nothing.
        if (!api.connect(new Device(name, macAddress, "", ConnectionMethod.BLUETOOTH))) {
            connectionStatus = ConnectionStatus.DISCONNECTED;
        }
    }

    public void disconnect() {
        api.disconnect();
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void update() {
        api.update();
    }

    public void sale(BigInteger amount, Currency currency) {
        api.sale(amount, currency);
    }

    public void refund(BigInteger amount, Currency currency) {
        api.refund(amount, currency);
    }

    /**
     * Reversals name the original transaction by its id, along with the amount.
     */
    public void saleReversal(BigInteger amount, Currency currency, String originalTransactionId) {
        api.saleReversal(amount, currency, originalTransactionId);
    }

    public void refundReversal(BigInteger amount, Currency currency, String originalTransactionId) {
        api.refundReversal(amount, currency, originalTransactionId);
    }

    @Override
    public void connectionStatusChanged(com.braberix.api.ConnectionStatus status, Device device) {
        // Only a completed connection fires an app event. Connecting updates the status quietly.
        if (status == com.braberix.api.ConnectionStatus.Connected) {
            connectionStatus = ConnectionStatus.CONNECTED;
            EventFireHelper.fireBraberixConnectedEvent();
        } else if (status == com.braberix.api.ConnectionStatus.Connecting) {
            connectionStatus = ConnectionStatus.CONNECTING;
        } else {
            // Every other SDK status counts as DISCONNECTED.
            connectionStatus = ConnectionStatus.DISCONNECTED;
        }
    }

    @Override
    public void currentTransactionStatus(StatusInfo statusInfo, Device device) {
        EventFireHelper.fireBraberixCurrentTransactionStatusChanged(statusInfo.getMessage());
    }

    @Override
    public void signatureRequired(SignatureRequest signatureRequest, Device device) {
        // Posted sticky, so a screen that subscribes after the callback still receives it.
        EventFireHelper.postStickyCardTxBraberixSignatureRequiredEvent();
    }

    @Override
    public void endOfTransaction(TransactionResult transactionResult, Device device) {
        // The SDK result is wrapped in the app's response type and posted sticky, like the
        // signature event.
        EventFireHelper.postStickyCardTxBraberixFinishedEvent(new BraberixTransactionResponse(transactionResult));
    }
}
