// Stand-in for the Payone smart SDK's refund request (pl.payone.smartsdk, not served).
package pl.payone.smartsdk;

public class Refund {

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
        private final Refund payment = new Refund();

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

        public Refund build() {
            return payment;
        }
    }
}
