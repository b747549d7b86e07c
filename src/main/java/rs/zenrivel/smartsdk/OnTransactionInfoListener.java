/*
 * Callback that API.lastTransactionInfo calls on the main thread with a placeholder
 * TransactionInfo.
 */
package rs.zenrivel.smartsdk;

import rs.zenrivel.smartsdk.data.TransactionInfo;

/**
 * Listener for API.lastTransactionInfo
 */
public interface OnTransactionInfoListener {
    void onReceive(TransactionInfo info);
}
