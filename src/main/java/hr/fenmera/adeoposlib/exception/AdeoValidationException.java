/*
 * The id survives only as text: for id 42, getMessage reads "Validation failed, string resource id
 * 42".
 */
package hr.fenmera.adeoposlib.exception;

/**
 * A setting or input failed validation; built from the string resource id that names the reason
 * (the id is kept in the message, as no caller reads it back).
 */
public class AdeoValidationException extends Exception {

    public AdeoValidationException(int errorCode) {
        super("Validation failed, string resource id " + errorCode);
    }
}
