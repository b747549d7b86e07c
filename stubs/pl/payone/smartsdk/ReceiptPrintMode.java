// Stand-in for the Payone smart SDK's receipt print mode (pl.payone.smartsdk, not served).
package pl.payone.smartsdk;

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
