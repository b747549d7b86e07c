/*
 * Carries the outcome of a failed SDC call. httpStatus is 0, with a cause, when no usable reply
 * came; otherwise it holds the status and, if the body parsed, the SDC's error message.
 */
package hr.fenmera.fd.rs.exceptions;

import hr.fenmera.fd.rs.model.SDCErrorMessage;

/**
 * A call the SDC refused (HTTP status and, when it sent one, its message with the error codes) or
 * that did not reach it (status 0, the cause set).
 */
public class SDCException extends Exception {

    private final int httpStatus;
    private final SDCErrorMessage sdcErrorMessage;

    public SDCException(String message, int httpStatus, SDCErrorMessage sdcErrorMessage, Throwable cause) {
        super(message, cause);
        this.httpStatus = httpStatus;
        this.sdcErrorMessage = sdcErrorMessage;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public SDCErrorMessage getSdcErrorMessage() {
        return sdcErrorMessage;
    }

    /** The SDC's own message when it sent one, otherwise what went wrong on this side. */
    public String getSdcErrorMessageText() {
        // Falls back to the exception's own message, e.g. "SDC answered HTTP 400", when the body
        // gave no message.
        if (sdcErrorMessage != null && sdcErrorMessage.getMessage() != null) {
            return sdcErrorMessage.getMessage();
        }
        return getMessage();
    }
}
