/*
 * Holds one process-wide secure token service, built through RetrofitServiceFactory on the first
 * get and returned unchanged afterwards, with synchronized keeping it single.
 */
package hr.fenmera.adeopos.integration.restful.firebase;

import android.content.Context;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.integration.restful.core.RetrofitServiceFactory;

/**
 * Builds the one shared ISecureTokenServiceClient; the endpoint comes from the app's resources.
 */
public class SecureTokenServiceClient {

    private static ISecureTokenServiceClient service;

    private SecureTokenServiceClient() {
    }

    public static synchronized ISecureTokenServiceClient get(Context context) {
        // Later calls ignore their context, so the first caller's resources decide the endpoint
        // and timeouts.
        if (service == null) {
            service = RetrofitServiceFactory.create(context, context.getString(R.string.secure_token_endpoint), ISecureTokenServiceClient.class);
        }
        return service;
    }
}
