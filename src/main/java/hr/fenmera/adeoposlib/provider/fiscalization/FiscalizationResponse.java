/*
 * Mutable result object filled field by field through setters. It is generic in the
 * country-specific reply type, so each country's caller reads its own data without casts.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

/**
 * Outcome of a call to the tax service: success, the unique id the service gave the document
 * (JIR), the service's error text when it failed, and the country's reply data (e.g. the eKasa
 * registration).
 */
public class FiscalizationResponse<T> {

    /**
     * All fields start as false or null, so a response that was never filled reads as failed, with
     * no id, error or data.
     */
    private boolean success;
    private String jir;
    private String serviceErrorMessage;
    /**
     * Its type T is chosen by the caller, and it stays null unless setResponseData is called.
     */
    private T responseData;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getJir() {
        return jir;
    }

    public void setJir(String jir) {
        this.jir = jir;
    }

    public String getServiceErrorMessage() {
        return serviceErrorMessage;
    }

    public void setServiceErrorMessage(String serviceErrorMessage) {
        this.serviceErrorMessage = serviceErrorMessage;
    }

    public T getResponseData() {
        return responseData;
    }

    public void setResponseData(T responseData) {
        this.responseData = responseData;
    }
}
