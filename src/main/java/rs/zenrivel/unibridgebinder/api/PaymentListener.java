/*
 * Callbacks the app implements for connection changes, payment results and errors.
 */
package rs.zenrivel.unibridgebinder.api;

public interface PaymentListener {
    void onConnected();
    void onDisconnected();
    void onPaymentResult(PaymentResponse result);

    void onError(String errorMessage);

}
