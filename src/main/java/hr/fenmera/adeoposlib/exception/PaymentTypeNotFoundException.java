/*
 * Checked exception that carries only the caller's message text.
 */
package hr.fenmera.adeoposlib.exception;

/**
 * No payment type matches the looked-up key.
 */
public class PaymentTypeNotFoundException extends Exception {

    public PaymentTypeNotFoundException(String message) {
        super(message);
    }
}
