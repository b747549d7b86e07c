/*
 * Builds the error reports for failed tax service calls, both methods passing the exception to
 * LoggingUtil.e with the request under the external-request key. The private constructor keeps the
 * class static-only.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import com.google.gson.Gson;

import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.exception.AdeoApiException;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaResponse;

/**
 * Error reports of failed tax service calls, with the request that failed attached.
 */
public class JonnieFiscalizationProviderHelper {

    private JonnieFiscalizationProviderHelper() {
    }

    /**
     * Reports the exception with the request as JSON.
     */
    public static void logDetails(String tag, Exception e, Object request) {
        String requestJson;
        try {
            // Gson writes a null request as "null"; if serialization throws, toString is used so
            // the report still goes out.
            requestJson = new Gson().toJson(request);
        } catch (RuntimeException ex) {
            requestJson = String.valueOf(request);
        }
        LoggingUtil.e(tag, e.getMessage(), e, LoggingUtil.FB_CSTM_KEY_EXTERNAL_REQUEST_JSON, requestJson);
    }

    /**
     * Reports a failed eKasa call with the raw request; the eKasa error code, message and details
     * go with the report (as an AdeoApiException caused by e) when there is a response.
     */
    public static void logEkasaCall(String tag, Exception e, String rawRequest, EKasaResponse response) {
        Throwable reported = e;
        if (response != null) {
            // When the service answered, its error code, message and details become the reported
            // throwable, with the original exception as its cause.
            reported = new AdeoApiException(response.getErrorCode(), response.getErrorMsg(), response.getErrorDetails());
            reported.initCause(e);
        }
        // The message is read null-safely from e; with neither e nor a response the reported
        // throwable is null.
        LoggingUtil.e(tag, e != null ? e.getMessage() : null, reported, LoggingUtil.FB_CSTM_KEY_EXTERNAL_REQUEST_JSON, rawRequest);
    }
}
