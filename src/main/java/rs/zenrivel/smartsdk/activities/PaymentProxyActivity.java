/*
 * Runs one card payment through the shared PaymentManager and hands its outcome back to the caller
 * as result extras. onCreate installs the listener and reads the amount and transaction ID. If the
 * manager is already connected it starts the payment at once; otherwise the listener's onConnected
 * starts it later. The paymentStarted flag, kept across recreation, stops a second start. The
 * finished flag lets only the first final result or error set the result, and every outcome uses
 * RESULT_OK, with success shown in the "status" and "transaction_approved" extras.
 */
package rs.zenrivel.smartsdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import rs.zenrivel.smartsdk.internal.PaymentManagerHolder;
import rs.zenrivel.unibridgebinder.api.PaymentListener;
import rs.zenrivel.unibridgebinder.api.PaymentManager;
import rs.zenrivel.unibridgebinder.api.PaymentResponse;

public class PaymentProxyActivity extends Activity {

  /**
   * Kept in fields so onConnected can start the payment later, after onCreate has returned.
   */
  private double amount;
  private String transactionId;
  /**
   * Set by whichever path starts the payment first, onCreate or onConnected, and saved in
   * onSaveInstanceState.
   */
  private boolean paymentStarted = false;

  /**
   * Shared by onPaymentResult and finishWithError, so a late error after a result, or a second
   * result, cannot overwrite the result already set.
   */
  private boolean finished = false;

  private final PaymentListener listener = new PaymentListener() {

    @Override
    public void onPaymentResult(PaymentResponse response) {

      // A PENDING response is not final, so the activity stays open and waits for a later
      // response.
      if ("PENDING".equals(response.status) || finished) {
        return;
      }

      finished = true;

      Intent result = new Intent();
      result.putExtra("status", mapStatus(response));
      result.putExtra("transaction_approved", response.transactionApproved);
      result.putExtra("response_code", response.responseCode);
      result.putExtra("authorization_code", response.authCode);
      result.putExtra("STAN", response.stan);
      result.putExtra("TID", response.tid);
      result.putExtra("reference_number", response.referenceNumber);
      result.putExtra("date_time", response.dateTime);
      result.putExtra("card_brand", response.cardBrand);
      result.putExtra("pan", response.pan);
      result.putExtra("AID", response.aid);
      result.putExtra("TSI", response.tsi);
      result.putExtra("TVR", response.tvr);
      result.putExtra("CVM", response.cvm);
      result.putExtra("update_pending", response.updatePending);
      result.putExtra("status_text", response.generatedStatusText);

      // MID goes in its own nested Bundle under "merchant_data" rather than as a top-level extra.
      Bundle merchantData = new Bundle();
      merchantData.putString("MID", response.mid);
      result.putExtra("merchant_data", merchantData);

      setResult(Activity.RESULT_OK, result);

      // Acknowledges the handled final response to the manager after the result is set and before
      // the activity closes.
      PaymentManagerHolder.get().ackTransaction();

      finish();
    }

    @Override
    public void onConnected() {

      // onConnected can arrive after onCreate has already started the payment, or again after a
      // reconnect; this check keeps the payment from starting a second time.
      if (paymentStarted) {
        return;
      }

      paymentStarted = true;

      PaymentManagerHolder.get()
          .startPayment(transactionId, amount);
    }

    @Override
    public void onDisconnected() {
      // A disconnect before a final result ends the activity with status 3 and "DISCONNECTED" as
      // the status text; after a result it is ignored.
      finishWithError("DISCONNECTED");
    }

    @Override
    public void onError(String message) {
      finishWithError(message);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // init builds the manager only the first time, so this call does nothing when it already
    // exists. The listener is set before any startPayment so its callbacks reach this activity.
    PaymentManagerHolder.init(getApplicationContext());
    PaymentManagerHolder.setListener(listener);

    Intent i = getIntent();

    // A missing amount reads as 0.0 and is passed on unchecked.
    amount = i.getDoubleExtra("amount", 0.0);
    transactionId = i.getStringExtra("transactionId");

    // A null or empty ID ends the activity with an error before any payment is started.
    if (transactionId == null || transactionId.isEmpty()) {
      finishWithError("INVALID_TRANSACTION_ID");
      return;
    }

    PaymentManager manager =
        PaymentManagerHolder.get();

    // A recreated activity restores the flag, so a payment already under way is not started again.
    if (savedInstanceState != null) {
      paymentStarted = savedInstanceState.getBoolean("payment_started", false);
    }

    // When not yet connected, the start is left to the listener's onConnected callback.
    if (!paymentStarted && PaymentManagerHolder.isConnected()) {
      manager.startPayment(transactionId, amount);
      paymentStarted = true;
    }
  }

  /**
   * Approved maps to 0 and anything else to 3, the same code finishWithError uses.
   */
  private int mapStatus(PaymentResponse response) {
    if (response.transactionApproved) {
      return 0;
    }
    return 3;
  }

  /**
   * Builds a reduced result with status 3, response_code "ERROR" and the message as status_text.
   * The finished guard makes only the first call count.
   */
  private void finishWithError(String message) {
    if (finished) {
      return;
    }

    finished = true;

    Intent result = new Intent();
    result.putExtra("status", 3);
    result.putExtra("transaction_approved", false);
    result.putExtra("response_code", "ERROR");
    result.putExtra("status_text", message);
    setResult(Activity.RESULT_OK, result);
    finish();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the flag so a recreated activity does not restart the payment.
    outState.putBoolean("payment_started", paymentStarted);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaches from the holder so later callbacks are dropped instead of reaching a destroyed
    // activity.
    PaymentManagerHolder.setListener(null);
  }
}
