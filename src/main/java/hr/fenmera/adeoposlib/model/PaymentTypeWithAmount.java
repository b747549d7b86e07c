/*
 * Pairs a fixed payment type with a mutable amount, so a split row's amount can be edited in place
 * while its payment type stays the same.
 */
package hr.fenmera.adeoposlib.model;

import hr.fenmera.adeoposlib.dao.generated.PaymentType;

/**
 * One row of a multi-payment split: a payment type and the amount entered for it.
 */
public class PaymentTypeWithAmount {

    private final PaymentType paymentType;
    /**
     * Not final, unlike the payment type, so setAmount can change it after construction.
     */
    private double amount;

    public PaymentTypeWithAmount(PaymentType paymentType, double amount) {
        this.paymentType = paymentType;
        this.amount = amount;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
