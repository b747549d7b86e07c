/*
 * Sends auth, payment, acknowledgement and termination requests to a remote service over a
 * Messenger, and turns its replies into callbacks. authenticate must run first: the reply handler
 * sets the authorized flag, and pay, ackTransaction and terminate refuse to send until it is true.
 * Every request carries replyMessenger, so answers reach incomingHandler. Send failures and auth
 * rejections go to the internal listener; payment results go to the public listener.
 */
package rs.zenrivel.unibridgebinder.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

class MessageManager {
    private static final String TAG = "MessageManager";
    /**
     * Sent as the "token" value of the MSG_AUTH request.
     */
    private static final String AUTH_TOKEN = "YOUR_AUTH_TOKEN";
    /**
     * Volatile because the main-thread handler writes it while callers of the request methods read
     * it. It stays false until a MSG_AUTH reply says true.
     */
    private volatile boolean authorized = false;
    private Messenger sendMessenger;
    private Messenger replyMessenger;
    private PaymentListener listener;
    private PaymentManager.InternalListener internalListener;

    public MessageManager(PaymentListener listener, IBinder binder, PaymentManager.InternalListener internalListener) {
        this.listener = listener;
        this.internalListener = internalListener;
        sendMessenger = new Messenger(binder);
        // incomingHandler is a field initializer, so it is already built when this constructor
        // body runs.
        replyMessenger = new Messenger(incomingHandler);
    }

    /**
     * Bound to the main looper, so the listener callbacks below run on the main thread. Unknown
     * codes are ignored.
     */
    private final Handler incomingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IPCConstants.MSG_RESULT) {
                Bundle b = msg.getData();
                if (b != null) {
                    var response = new PaymentResponse();
                    response.status = b.getString("status");
                    response.authCode = b.getString("authCode");
                    response.msg = b.getString("msg");
                    // Missing keys give defaults: 0 for the long, int and double fields, false for
                    // the booleans, null for strings.
                    response.amount = b.getLong("amount", 0L);
                    response.amountDouble = b.getDouble("amountDouble");
                    response.transactionId = b.getString("transactionId");
                    response.referenceNumber = b.getString("referenceNumber");
                    response.dateTime = b.getString("dateTime");
                    response.pan = b.getString("pan");
                    response.cardBrand = b.getString("cardBrand");
                    response.responseCode = b.getString("responseCode");
                    response.stan = b.getString("stan");
                    response.tid = b.getString("tid");
                    response.mid = b.getString("mid");
                    response.paymentStatus = b.getInt("paymentStatus");
                    response.generatedStatusText = b.getString("generatedStatusText");
                    response.transactionApproved = b.getBoolean("transactionApproved", false);
                    response.updatePending = b.getBoolean("updatePending", false);
                    response.aid = b.getString("aid");
                    response.tvr = b.getString("tvr");
                    response.tsi = b.getString("tsi");
                    response.cvm = b.getString("cvm");
                    if (listener != null) listener.onPaymentResult(response);
                }
            }
            else if (msg.what == IPCConstants.MSG_AUTH) {
                Bundle b = msg.getData();
                // A missing "authorized" key counts as rejection, and a later false reply revokes
                // an earlier grant.
                authorized = b.getBoolean("authorized", false);
                if (!authorized) authenticationError();
            }
        }
    };

    /**
     * Does not wait for the reply, so any request made before the MSG_AUTH answer arrives is
     * rejected as unauthorized.
     */
    public void authenticate() {
        if (sendMessenger == null) {
            Log.e(TAG, "UniBridge service not connected");
            return;
        }

        try {
            Message msg = Message.obtain(null, IPCConstants.MSG_AUTH);
            Bundle b = new Bundle();
            b.putString("token", AUTH_TOKEN);
            msg.setData(b);
            // Without replyTo the service has nowhere to send the MSG_AUTH answer.
            msg.replyTo = replyMessenger;
            sendMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to authenticate");
            if(internalListener != null) internalListener.onError(e.getMessage());
        }
    }

    /**
     * The answer arrives later as MSG_RESULT. Authorization is checked first, and that error goes
     * through the internal listener, which in PaymentManager also clears paymentInProgress.
     */
    public void pay(String transactionId, double amount) {
        if(!authorized) {
            authenticationError();
            return;
        }
        if (sendMessenger == null) {
            Log.e(TAG, "UniBridge service not connected");
            return;
        }

        try {
            Message msg = Message.obtain(null, IPCConstants.MSG_PAY);
            Bundle data = new Bundle();
            data.putString("transactionId", transactionId);
            data.putDouble("amount", amount);
            msg.replyTo = replyMessenger;
            msg.setData(data);
            sendMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to send payment request " + e.getMessage());
            if(internalListener != null) internalListener.onError(e.getMessage());
        }
    }


    /**
     * Sends MSG_ACK with no data bundle. The debug log only means the one-way send returned
     * without error.
     */
    public void ackTransaction() {
        if(!authorized) {
            authenticationError();
            return;
        }
        if (sendMessenger == null) {
            Log.e(TAG, "UniBridge service not connected");
            return;
        }

        try {
            Message msg = Message.obtain(null, IPCConstants.MSG_ACK);
            msg.replyTo = replyMessenger;
            sendMessenger.send(msg);
            Log.d(TAG, "Transaction acknowledged successfully");
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to acknowledge transaction");
            if(internalListener != null) internalListener.onError(e.getMessage());
        }
    }

    /**
     * PaymentManager.release calls this before unbinding. If unauthorized, nothing is sent.
     */
    public void terminate() {

        if(!authorized) {
            authenticationError();
            return;
        }
        if (sendMessenger == null) {
            Log.e(TAG, "UniBridge service not connected");
            return;
        }
        try {
            Message msg = Message.obtain(null, IPCConstants.MSG_TERMINATE);
            msg.replyTo = replyMessenger;
            sendMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to terminate UniBridge" + e.getMessage());
            if(internalListener != null) internalListener.onError(e.getMessage());
        }

    }

    /**
     * Through PaymentManager's internal listener, the app sees "Error: Communication not
     * authorized".
     */
    private void authenticationError() {
        if(internalListener != null) internalListener.onError("Communication not authorized");
        Log.e(TAG, "Communication not authorized");
    }
}
