/*
 * Checked, so validation callers must catch it. getMessage returns the text to show.
 */
package hr.fenmera.adeoposlib.exception;

/**
 * A receipt failed validation; the message is the validator's text shown to the user.
 */
public class ReceiptInvalidException extends Exception {

    public ReceiptInvalidException(String message) {
        super(message);
    }
}
