/*
 * Checked exception whose message is fixed at construction from its three parts. For example, code
 * "E1", message "Bad" and details "x" give "E1: Bad (x)", and a null part appears as "null". The
 * getters still return each part on its own.
 */
package hr.fenmera.adeoposlib.exception;

/**
 * Error of an external API call (app-to-app requests, eKasa): the code, message and details as
 * the other side reported them. The code is what a caller hands back as its result code.
 */
public class AdeoApiException extends Exception {

    private final String errorCode;
    private final String errorMessage;
    private final String errorDetails;

    public AdeoApiException(String errorCode, String errorMessage, String errorDetails) {
        super(String.format("%s: %s (%s)", errorCode, errorMessage, errorDetails));
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetails = errorDetails;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
