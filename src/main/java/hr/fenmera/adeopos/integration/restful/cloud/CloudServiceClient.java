/*
 * Creates, on the first call to get, a Retrofit RestAdapter for the cloud endpoint and keeps the
 * ICloudServiceClient proxy it builds in a static field, so every later call returns that same
 * proxy. Endpoint, timeouts, login credentials and the optional client-certificate settings are
 * read from the Android resources of the Context passed to that first call. Contexts passed to
 * later calls are not read at all.
 */
package hr.fenmera.adeopos.integration.restful.cloud;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.integration.restful.core.JsonTypeAdapterFactory;
import hr.fenmera.adeopos.integration.restful.core.RetrofitErrorHandler;
import hr.fenmera.adeopos.integration.restful.core.RetrofitRequestInterceptor;
import hr.fenmera.adeopos.integration.restful.core.RetrofitUrlConnectionClient;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class CloudServiceClient {

    /**
     * Stays null until the first get call and is never cleared in this class, so resource values
     * are read only once while the class stays loaded.
     */
    private static ICloudServiceClient service;

    private CloudServiceClient() {
    }

    public static ICloudServiceClient get(Context context) {
        if (service == null) {
            String serviceEndPoint = context.getString(R.string.cloud_endpoint);
            long connectTimeout = context.getResources().getInteger(R.integer.cloud_service_connection_timeout_in_seconds);
            long readTimeout = context.getResources().getInteger(R.integer.cloud_service_read_timeout_in_seconds);
            boolean require2WayAuth = context.getResources().getBoolean(R.bool.cloud_endpoint_certificate_auth_required);
            String certificatePassword = null;
            // Zero and null are the values the connection client receives when two-way auth is
            // off.
            int certificateResourceId = 0;
            if (require2WayAuth) {
                Resources resources = context.getResources();
                String certificateFileName = context.getString(R.string.cloud_endpoint_certificate_auth_file_name);
                // Resolves the configured file name to a raw resource id; Android returns 0 when
                // no such resource exists.
                certificateResourceId = resources.getIdentifier(certificateFileName, "raw", context.getPackageName());
                certificatePassword = context.getString(R.string.cloud_endpoint_certificate_auth_file_password);

            }

            GsonBuilder builder = new GsonBuilder();
            // Lenient mode lets Gson read JSON that strict parsing would reject.
            builder.setLenient();
            Gson gson = builder.registerTypeAdapterFactory(new JsonTypeAdapterFactory()).create();

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setEndpoint(serviceEndPoint)
                    .setConverter(new GsonConverter(gson))
                    .setRequestInterceptor(new RetrofitRequestInterceptor(context.getString(R.string.cloud_endpoint_rest_authentication_username), context.getString(R.string.cloud_endpoint_rest_authentication_password)))
                    .setErrorHandler(new RetrofitErrorHandler())
                    .setClient(new RetrofitUrlConnectionClient(connectTimeout, readTimeout, certificateResourceId, certificatePassword, require2WayAuth))
                    .build();
            // Checked after build so dev builds log full request and response bodies; other builds
            // log nothing.
            if (context.getResources().getBoolean(R.bool.is_dev)) {
                restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
            }
            // Retrofit builds a proxy that implements the interface, and its methods become HTTP
            // calls that use the endpoint, converter, interceptor, error handler and client set
            // above.
            service = restAdapter.create(ICloudServiceClient.class);
        }
        return service;
    }

}
