/*
 * Builds the basic authentication header once from user and password, then adds it, with a JSON
 * Accept header, to every request.
 */
package hr.fenmera.adeopos.integration.restful.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import retrofit.RequestInterceptor;

/**
 * Signs every cloud request with HTTP basic authentication from the app's REST credentials.
 */
public class RetrofitRequestInterceptor implements RequestInterceptor {

    private final String authorization;

    public RetrofitRequestInterceptor(String user, String password) {
        String credentials = user + ":" + password;
        // NO_WRAP keeps the encoded value on one line, since a line break inside a header value
        // would break the request.
        authorization = "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Authorization", authorization);
        request.addHeader("Accept", "application/json");
    }
}
