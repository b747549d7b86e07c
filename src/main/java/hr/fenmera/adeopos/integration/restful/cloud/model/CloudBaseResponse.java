/*
 * The base of every cloud answer; subclasses add their payload fields beside these two.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * Answer head of every cloud call: ErrorCode 1 means success, otherwise ErrorMessage says why. Field names are the JSON keys.
 */
public class CloudBaseResponse {

    /**
     * A primitive, so an answer without the key reads 0, which is not success.
     */
    private int ErrorCode;
    private String ErrorMessage;

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }
}
