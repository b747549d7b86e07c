// Stand-in for the Bluetooth card terminal SDK's callbacks (com.braberix.api, not served).
package com.braberix.api;

public interface Events {

    void connectionStatusChanged(ConnectionStatus status, Device device);

    void currentTransactionStatus(StatusInfo statusInfo, Device device);

    void signatureRequired(SignatureRequest signatureRequest, Device device);

    void endOfTransaction(TransactionResult transactionResult, Device device);
}
