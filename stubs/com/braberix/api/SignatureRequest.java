// Stand-in for the Bluetooth card terminal SDK's cardholder signature request (com.braberix.api, not served).
package com.braberix.api;

public class SignatureRequest {

    private final String merchantReceipt;

    public SignatureRequest(String merchantReceipt) {
        this.merchantReceipt = merchantReceipt;
    }

    public String getMerchantReceipt() {
        return merchantReceipt;
    }
}
