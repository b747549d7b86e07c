/*
 * The message comes from the message field when set, and otherwise from Throwable's own message.
 * The text constructor passes its text to super. The cause constructors take the cause's text. The
 * id-only constructor has no message, so getMessage returns null until setMessage is called.
 */
package hr.fenmera.adeoposlib.exception;

/**
 * Checked error of the POS library. It carries either a text or a string resource id
 * (getErrorCode); the library has no Context, so callers that got an id turn it into text
 * themselves (Res.getStringResourceValue, or Context.getString followed by setMessage).
 */
public class AdeoPOSException extends Exception {

    private Integer errorCode;
    /**
     * Stays null after every constructor and overrides Throwable's message only once setMessage
     * has run.
     */
    private String message;

    public AdeoPOSException(String message) {
        super(message);
    }

    public AdeoPOSException(Throwable cause) {
        super(cause);
    }

    public AdeoPOSException(Integer errorCode) {
        super();
        this.errorCode = errorCode;
    }

    /**
     * Keeps the cause and the string resource id of the message to show; until setMessage is
     * called, getMessage gives the cause's message.
     */
    public AdeoPOSException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    /**
     * The string resource id given at construction, or null for a text-only exception.
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message != null ? message : super.getMessage();
    }
}
