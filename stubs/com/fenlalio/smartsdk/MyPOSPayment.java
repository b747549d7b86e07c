// Stand-in for the myPOS smart SDK's payment request (com.fenlalio.smartsdk, not served).
package com.fenlalio.smartsdk;

public class MyPOSPayment {

    private double productAmount;
    private Currency currency;
    private String foreignTransactionId;

    public static Builder builder() {
        return new Builder();
    }

    public double getProductAmount() {
        return productAmount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getForeignTransactionId() {
        return foreignTransactionId;
    }

    public static class Builder {
        private final MyPOSPayment payment = new MyPOSPayment();

        public Builder productAmount(double productAmount) {
            payment.productAmount = productAmount;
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

        public MyPOSPayment build() {
            return payment;
        }
    }
}
