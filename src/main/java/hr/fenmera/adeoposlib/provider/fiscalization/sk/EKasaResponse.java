/*
 * Holds one reply's error fields as plain strings along with its parsed data; success depends only
 * on the error code naming NO_ERROR.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk;

import sk.galmelia.ekasalib.model.resp.ErrorCode;

/**
 * One reply of the eKasa app: its error fields and, for NO_ERROR, the parsed response data.
 */
public class EKasaResponse<T> {

    /**
     * Compared by name with ErrorCode.NO_ERROR; any other text, or null, counts as a failure.
     */
    private String errorCode;
    private String errorMsg;
    private String errorDetails;
    private T response;

    /**
     * Leaves every field null, so isSuccess stays false until setErrorCode sets NO_ERROR.
     */
    public EKasaResponse() {
    }

    public EKasaResponse(String errorCode, String errorMsg, String errorDetails) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorDetails = errorDetails;
    }

    public boolean isSuccess() {
        return ErrorCode.NO_ERROR.name().equals(errorCode);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    /** Code, message and details in one line, the missing ones left out. */
    public String getFullErrorDetails() {
        // For example, code E1, message Bad and details x give "E1: Bad (x)". Details alone give
        // "(x)", and no fields at all give an empty string.
        StringBuilder sb = new StringBuilder(errorCode != null ? errorCode : "");
        if (errorMsg != null && !errorMsg.isEmpty()) {
            sb.append(sb.length() > 0 ? ": " : "").append(errorMsg);
        }
        if (errorDetails != null && !errorDetails.isEmpty()) {
            sb.append(sb.length() > 0 ? " (" : "(").append(errorDetails).append(')');
        }
        return sb.toString();
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }
}
