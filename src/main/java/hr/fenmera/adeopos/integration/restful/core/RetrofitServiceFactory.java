/*
 * Assembles a Retrofit RestAdapter for one endpoint and one service interface. It wires in a
 * lenient Gson with JsonTypeAdapterFactory, RetrofitErrorHandler and RetrofitUrlConnectionClient,
 * then returns the generated service proxy.
 */
package hr.fenmera.adeopos.integration.restful.core;

import android.content.Context;

import com.google.gson.GsonBuilder;

import hr.fenmera.adeopos.R;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit services of the token and order-number services: Gson with the cloud's
 * adapters, the cloud's timeouts, errors as AdeoPOSException.
 */
public class RetrofitServiceFactory {

    private RetrofitServiceFactory() {
    }

    public static <T> T create(Context context, String endpoint, Class<T> serviceClass) {
        // Timeouts are read in seconds from integer resources; the client turns them into
        // milliseconds.
        long connectTimeout = context.getResources().getInteger(R.integer.cloud_service_connection_timeout_in_seconds);
        long readTimeout = context.getResources().getInteger(R.integer.cloud_service_read_timeout_in_seconds);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(context.getResources().getBoolean(R.bool.is_dev) ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.HEADERS)
                .setEndpoint(endpoint)
                .setConverter(new GsonConverter(new GsonBuilder().setLenient().registerTypeAdapterFactory(new JsonTypeAdapterFactory()).create()))
                .setErrorHandler(new RetrofitErrorHandler())
                .setClient(new RetrofitUrlConnectionClient(connectTimeout, readTimeout, 0, null, false))
                .build();
        return restAdapter.create(serviceClass);
    }
}
