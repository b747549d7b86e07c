/*
 * Keeps one process-wide PaymentManager, the connection state and a replaceable listener in static
 * fields. init creates the manager once and hands it internalListener. That listener updates the
 * connected flag and forwards each callback to whatever setListener last installed, or drops it
 * when none is set. Callers use get to reach the manager and isConnected to choose between
 * starting at once and waiting for onConnected.
 */
package rs.zenrivel.smartsdk.internal;

import android.content.Context;

import rs.zenrivel.unibridgebinder.api.PaymentListener;
import rs.zenrivel.unibridgebinder.api.PaymentManager;
import rs.zenrivel.unibridgebinder.api.PaymentResponse;

public class PaymentManagerHolder {

  private static PaymentManager manager;
  private static PaymentListener externalListener;
  private static boolean connected;

  private static final PaymentListener internalListener = new PaymentListener() {

    @Override
    public void onPaymentResult(PaymentResponse response) {
      if (externalListener != null) {
        externalListener.onPaymentResult(response);
      }
    }

    @Override
    public void onConnected() {
      connected = true;
      if (externalListener != null) {
        externalListener.onConnected();
      }
    }

    @Override
    public void onDisconnected() {
      connected = false;
      if (externalListener != null) {
        externalListener.onDisconnected();
      }
    }

    @Override
    public void onError(String message) {
      if (externalListener != null) {
        externalListener.onError(message);
      }
    }
  };

  public static void init(Context context) {
    // Later calls are ignored along with their context, so the first caller decides which context
    // the manager keeps.
    if (manager == null) {
      manager = new PaymentManager(
              context.getApplicationContext(),
              internalListener
      );
    }
  }

  public static PaymentManager get() {
    // Null until init has run.
    return manager;
  }

  public static void setListener(
          PaymentListener listener) {
    externalListener = listener;
  }

  public static boolean isConnected() {
    return connected;
  }
}
