/*
 * Maps each failed Retrofit call to an AdeoPOSException, which Retrofit then throws from the
 * service method in place of the RetrofitError.
 */
package hr.fenmera.adeopos.integration.restful.core;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

/**
 * Turns a failed cloud call into the checked AdeoPOSException the service interfaces declare.
 * No connection gives the connection-failure message id; an HTTP error keeps the status and
 * the server's text as the message.
 */
public class RetrofitErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {
        // The NETWORK kind covers I/O failures such as an unreachable host or a timeout, and these
        // carry only the message id.
        if (cause.getKind() == RetrofitError.Kind.NETWORK) {
            return new AdeoPOSException(cause, R.string.msg_alert_connection_failure);
        }
        AdeoPOSException exception = new AdeoPOSException(cause, R.string.msg_cloud_service_error);
        if (cause.getResponse() != null) {
            // Only a byte-array body can be read back as text; with any other body the message
            // ends at the reason, and trim drops the space that the empty body leaves.
            String body = cause.getResponse().getBody() instanceof TypedByteArray
                    ? new String(((TypedByteArray) cause.getResponse().getBody()).getBytes()) : "";
            exception.setMessage(String.format("HTTP %d %s %s", cause.getResponse().getStatus(), cause.getResponse().getReason(), body).trim());
        }
        return exception;
    }
}
