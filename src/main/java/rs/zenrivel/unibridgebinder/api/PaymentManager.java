package rs.zenrivel.unibridgebinder.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Main entry point for ZenriVel payment integration.
 * Manages binder service connection and handles payment requests/responses.
 */
public class PaymentManager {
    private static final String TAG = "PaymentManager";

    private Context context;
    private PaymentListener listener;
    private MessageManager manager;
    /**
     * Tracks whether unbindService is still owed; cleared in release so a second call is a no-op.
     */
    private volatile boolean bound = false;
    private volatile boolean paymentInProgress = false;

    /**
     * Any request failure clears paymentInProgress before forwarding, so the caller can retry.
     */
    private InternalListener internalListener = new InternalListener() {
        @Override
        public void onError(String errorMessage) {
            paymentInProgress = false;
            if(listener != null) listener.onError("Error: " + errorMessage);
        }
    };

    /**
     * Constructor for PaymentManager.
     * Automatically attempts to connect to the binder service.
     *
     * @param context Context used to obtain the application context
     * @param listener Callback for payment results
     */
    public PaymentManager(Context context, PaymentListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        bindService();
    }

    /**
     * Initiates a payment request.
     *
     * @param transactionId Unique transactionId for the payment
     * @param amount Payment amount
     */
    public void startPayment(String transactionId, double amount) {
        // A second call while a payment is pending is ignored with no callback; the flag clears
        // only on ackTransaction, an error, or disconnect.
        if(paymentInProgress) return;
        if (manager != null) {
            paymentInProgress = true;
            manager.pay(transactionId, amount);
        } else {
            Log.e(TAG, "Failed to start payment, Service not connected");
            if (listener != null) {
                listener.onError("Service not connected");
            }
        }
    }

    /**
     * Acknowledges transaction receipt.
     * Must be called after processing of payment result is complete.
     */
    public void ackTransaction() {
        if (manager != null){
            manager.ackTransaction();
        }
        // Cleared even when no manager exists, so ack always unblocks startPayment.
        paymentInProgress = false;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Connected to binder service");
            // A new MessageManager per connection starts unauthorized, so a reconnect must
            // authenticate again before payments go through.
            manager = new MessageManager(listener, service, internalListener);
            manager.authenticate();
            if (listener != null) {
                // onConnected fires before the auth reply arrives, so a payment started right here
                // is rejected as not authorized.
                listener.onConnected();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "Disconnected from Binder service");
            // Drops the manager so startPayment reports "Service not connected" until the service
            // reconnects.
            manager = null;
            paymentInProgress = false;
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    };

    private void bindService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("rs.zenrivel.unibridge", "rs.zenrivel.unibridge.core.BinderService"));
        // Start the service as a foreground service before binding
        try {
            // Started as a foreground service so it keeps running independently of this binding; a
            // failure here is logged and binding still goes ahead.
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            Log.w(TAG, "Foreground service may already be running: " + e.getMessage());
        }
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (bound) {
            Log.d(TAG, "UniBridge service bound successfully");
        } else {
            Log.e(TAG, "Failed to bind to UniBridge service");
        }
    }

    /**
     * Call this from your Activity's onDestroy() to clean up resources.
     */
    public void release() {
        // terminate is sent before unbinding because the Messenger may not reach the service after
        // unbindService.
        if (bound) {
            if(manager != null) manager.terminate();
            context.unbindService(connection);
            bound = false;
        }
    }

    interface InternalListener{
        void onError(String msg);
    }
}
