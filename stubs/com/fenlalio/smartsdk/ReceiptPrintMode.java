// Stand-in for the myPOS smart SDK's receipt print mode (com.fenlalio.smartsdk, not served).
package com.fenlalio.smartsdk;

public enum ReceiptPrintMode {
    AUTOMATICALLY(1);

    private final int value;

    ReceiptPrintMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
