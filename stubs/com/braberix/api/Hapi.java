// Stand-in for the Bluetooth card terminal SDK's API and the terminal behind it (com.braberix.api, not
// served). connect() connects at once; a transaction waits for the cardholder until finishTransaction()
// is called (by a test or the host), then ends with a result built from the request and the terminal's
// own records: reversals need a transaction this terminal made.
package com.braberix.api;

import android.content.Context;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Hapi {

    private static final String CARD = "************0119";
    private static Hapi last;

    private final Events listener;
    private final Map<String, TransactionType> done = new HashMap<>();
    private String sharedSecret = "";
    private Device device;
    private ConnectionStatus status = ConnectionStatus.Disconnected;
    private TransactionResult pending;

    public Hapi(Context context, Events listener) {
        this.listener = listener;
        last = this;
    }

    /** The terminal the app talks to last. */
    public static Hapi getLast() {
        return last;
    }

    public Hapi defaultSharedSecret(String sharedSecret) {
        this.sharedSecret = sharedSecret == null ? "" : sharedSecret;
        return this;
    }

    public boolean connect(Device device) {
        if (device.getSharedSecret() == null || device.getSharedSecret().isEmpty()) {
            device.setSharedSecret(sharedSecret);
        }
        this.device = device;
        setStatus(ConnectionStatus.Connecting);
        setStatus(ConnectionStatus.Connected);
        return true;
    }

    public boolean disconnect() {
        pending = null;
        setStatus(ConnectionStatus.Disconnected);
        return true;
    }

    public ConnectionStatus getConnectionStatus() {
        return status;
    }

    public boolean update() {
        if (status != ConnectionStatus.Connected) {
            return false;
        }
        listener.currentTransactionStatus(new StatusInfo("Terminal software is up to date"), device);
        return true;
    }

    public boolean sale(BigInteger amount, Currency currency) {
        return start(TransactionType.SALE, amount, currency, null);
    }

    public boolean refund(BigInteger amount, Currency currency) {
        return start(TransactionType.REFUND, amount, currency, null);
    }

    public boolean saleReversal(BigInteger amount, Currency currency, String originalTransactionID) {
        return start(TransactionType.VOID_SALE, amount, currency, originalTransactionID);
    }

    public boolean refundReversal(BigInteger amount, Currency currency, String originalTransactionID) {
        return start(TransactionType.VOID_REFUND, amount, currency, originalTransactionID);
    }

    /** The transaction waiting for the cardholder, or null. */
    public TransactionResult getPending() {
        return pending;
    }

    /**
     * The cardholder's side: the pending transaction ends with the given status (a reversal of a
     * transaction this terminal does not know is declined), asking for a signature first if told.
     */
    public void finishTransaction(FinancialStatus finStatus, boolean signatureRequired) {
        TransactionResult result = pending;
        if (result == null) {
            return;
        }
        pending = null;
        if (result.originalEFTTransactionID != null && finStatus == FinancialStatus.AUTHORISED
                && done.get(result.originalEFTTransactionID) != (result.type == TransactionType.VOID_SALE ? TransactionType.SALE : TransactionType.REFUND)) {
            finStatus = FinancialStatus.DECLINED;
            result.errorMessage = "Unknown original transaction " + result.originalEFTTransactionID;
        }
        result.finStatus = finStatus;
        result.statusMessage = finStatus == FinancialStatus.AUTHORISED ? "Approved" : "Not approved";
        result.eFTTransactionID = UUID.randomUUID().toString();
        result.eFTTimestamp = new Date();
        String amount = new BigDecimal(result.totalAmount, 2).toPlainString() + " " + result.currency;
        result.customerReceipt = receipt(result, amount);
        result.merchantReceipt = result.customerReceipt;
        if (finStatus == FinancialStatus.AUTHORISED) {
            done.put(result.eFTTransactionID, result.type);
            if (result.originalEFTTransactionID != null) {
                done.remove(result.originalEFTTransactionID);
            }
            if (signatureRequired) {
                listener.signatureRequired(new SignatureRequest(result.merchantReceipt), device);
            }
        }
        listener.endOfTransaction(result, device);
    }

    private boolean start(TransactionType type, BigInteger amount, Currency currency, String originalTransactionID) {
        if (status != ConnectionStatus.Connected || pending != null) {
            return false;
        }
        pending = new TransactionResult();
        pending.type = type;
        pending.totalAmount = amount;
        pending.currency = currency;
        pending.originalEFTTransactionID = originalTransactionID;
        pending.cardSchemeName = "MASTERCARD";
        listener.currentTransactionStatus(new StatusInfo("Present card"), device);
        return true;
    }

    private String receipt(TransactionResult result, String amount) {
        return result.type + "<br/>" + amount + "<br/>Broj kartice: " + CARD + "<br/>AID: A0000000041010<br/>TID: "
                + (device == null ? "" : device.getAddress()) + "<br/>MID: 100000001"
                + "<br/>Način unosa: CONTACTLESS<br/>" + result.finStatus + "<br/>";
    }

    private void setStatus(ConnectionStatus status) {
        this.status = status;
        listener.connectionStatusChanged(status, device);
    }
}
