/*
 * Callback that API.registerPOSInfo calls on the main thread with placeholder POS info.
 */
package rs.zenrivel.smartsdk;

import rs.zenrivel.smartsdk.data.POSInfo;

/**
 * Listener for API.registerPOSInfo
 */
public interface OnPOSInfoListener {
    void onReceive(POSInfo info);
}
