/*
 * Lazily creates the identity toolkit Retrofit service on the first call and hands that same
 * instance to every later caller; synchronized so two threads cannot build it twice.
 */
package hr.fenmera.adeopos.integration.restful.firebase;

import android.content.Context;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.integration.restful.core.RetrofitServiceFactory;

/**
 * Builds the one shared IIdentityToolkitServiceClient; the endpoint comes from the app's resources.
 */
public class IdentityToolkitServiceClient {

    private static IIdentityToolkitServiceClient service;

    private IdentityToolkitServiceClient() {
    }

    public static synchronized IIdentityToolkitServiceClient get(Context context) {
        // The context of the first call fixes the endpoint and timeouts for the life of the
        // process.
        if (service == null) {
            service = RetrofitServiceFactory.create(context, context.getString(R.string.identity_toolkit_endpoint), IIdentityToolkitServiceClient.class);
        }
        return service;
    }
}
