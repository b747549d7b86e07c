// Stand-in for the myPOS smart SDK's refund request (com.fenlalio.smartsdk, not served).
package com.fenlalio.smartsdk;

public class MyPOSRefund {

    private double refundAmount;
    private Currency currency;
    private String foreignTransactionId;

    public static Builder builder() {
        return new Builder();
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getForeignTransactionId() {
        return foreignTransactionId;
    }

    public static class Builder {
        private final MyPOSRefund payment = new MyPOSRefund();

        public Builder refundAmount(double refundAmount) {
            payment.refundAmount = refundAmount;
            return this;
        }

        public Builder currency(Currency currency) {
            payment.currency = currency;
            return this;
        }

        public Builder foreignTransactionId(String foreignTransactionId) {
            payment.foreignTransactionId = foreignTransactionId;
            return this;
        }

        public MyPOSRefund build() {
            return payment;
        }
    }
}
