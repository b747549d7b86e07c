// Stand-in for the Payone smart SDK's payment request (pl.payone.smartsdk, not served).
package pl.payone.smartsdk;

public class Payment {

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
        private final Payment payment = new Payment();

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

        public Payment build() {
            return payment;
        }
    }
}
