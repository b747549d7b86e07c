/*
 * Each call opens one HttpURLConnection, sets timeouts, JSON headers and a fresh RequestId, and
 * lets the subclass add its headers. It then writes the UTF-8 body, reads the reply and maps it
 * with Gson. createInvoice and the subclass methods all go through call(), so they share the date
 * format, headers, logging and error handling. Non-2xx replies throw SDCException with the status
 * and the parsed error body, while I/O and JSON failures throw it with status 0 and the cause.
 */
package hr.fenmera.fd.rs;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import hr.fenmera.fd.rs.exceptions.SDCException;
import hr.fenmera.fd.rs.model.InvoiceRequest;
import hr.fenmera.fd.rs.model.InvoiceResult;
import hr.fenmera.fd.rs.model.SDCErrorMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * JSON over HTTP(S) with an SDC (api/v3). A reply other than 2xx becomes an SDCException carrying the
 * service's message and model state (the error codes per field).
 */
public abstract class SDCClient {

    private static final String TAG = "SDCClient";
    /** Date form of the SDC's JSON (sdcDateTime, dateAndTimeOfIssue, referentDocumentDT). */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /**
     * Protected so that subclasses serialize with the same date form; XXX writes the offset as
     * e.g. +01:00, or Z for UTC.
     */
    protected final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    private final String baseUrl;
    private final SSLContext sslContext;
    private final int connectTimeout;
    private final int readTimeout;
    private final SDCBuilder.LogLevel logLevel;

    SDCClient(String baseUrl, SSLContext sslContext, int connectTimeout, int readTimeout, SDCBuilder.LogLevel logLevel) {
        this.baseUrl = baseUrl;
        this.sslContext = sslContext;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.logLevel = logLevel;
    }

    /** Fiscalizes an invoice (sale, refund, copy, proforma, training or advance). */
    public InvoiceResult createInvoice(InvoiceRequest request) throws SDCException {
        return call("POST", "api/v3/invoices", gson.toJson(request), InvoiceResult.class);
    }

    /** Headers this kind of SDC adds to every request. */
    protected void addHeaders(HttpURLConnection connection) {
    }

    protected <T> T call(String method, String path, String body, Class<T> type) throws SDCException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            // A null sslContext, or a plain HTTP URL, keeps the connection's own socket factory
            // and trust.
            if (sslContext != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Language", "sr-Cyrl-RS;en-US");
            connection.setRequestProperty("RequestId", UUID.randomUUID().toString());
            // Runs after the common headers and before logging and connecting, so subclass headers
            // can replace common ones and appear in the log.
            addHeaders(connection);
            byte[] out = body != null ? body.getBytes(StandardCharsets.UTF_8) : null;
            if (out != null) {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                // Fixed-length mode sends a Content-Length of the UTF-8 byte count, not the
                // character count; for example, "č" counts as two bytes.
                connection.setFixedLengthStreamingMode(out.length);
            }
            // Must come before getOutputStream, because request properties can no longer be read
            // once the connection is open; a null body logs no body.
            log(method + " " + connection.getURL(), connection.getRequestProperties(), body);
            if (out != null) {
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(out);
                }
            }
            int status = connection.getResponseCode();
            // A status of 400 or more gives its body only through the error stream, which can be
            // null; a missing stream is read as an empty reply.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = in != null ? read(in) : "";
            log(status + " " + connection.getResponseMessage(), connection.getHeaderFields(), reply);
            if (status / 100 != 2) {
                SDCErrorMessage error = null;
                try {
                    // An empty or non-JSON body leaves error null; the exception then carries only
                    // the status, and getSdcErrorMessageText falls back to the exception message.
                    error = gson.fromJson(reply, SDCErrorMessage.class);
                } catch (JsonParseException e) {
                    // not the SDC's error form: only the status is known
                }
                // SDCException is neither an IOException nor a JsonParseException, so it leaves
                // the method as thrown and keeps its status.
                throw new SDCException("SDC answered HTTP " + status, status, error, null);
            }
            return gson.fromJson(reply, type);
        } catch (IOException | JsonParseException e) {
            // Status 0 marks a call that got no usable answer: no connection, a timeout, or a 2xx
            // body that does not parse as the expected type.
            throw new SDCException("SDC call failed: " + e.getMessage(), 0, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void log(String line, Map<String, List<String>> headers, String body) {
        if (logLevel == SDCBuilder.LogLevel.NONE) {
            return;
        }
        StringBuilder sb = new StringBuilder(line);
        // The enum order NONE < BASIC < HEADERS < BODY makes HEADERS and BODY both add the
        // headers, while BASIC logs the first line alone.
        if (logLevel.compareTo(SDCBuilder.LogLevel.HEADERS) >= 0) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                // The response status line is listed under a null key; skipping it avoids printing
                // that line twice.
                if (header.getKey() != null) {
                    sb.append('\n').append(header.getKey()).append(": ").append(String.join(", ", header.getValue()));
                }
            }
        }
        if (logLevel == SDCBuilder.LogLevel.BODY && body != null) {
            sb.append("\n\n").append(body);
        }
        Log.d(TAG, sb.toString());
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // All bytes are gathered before decoding, so a multi-byte character split across two
            // reads stays intact.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
