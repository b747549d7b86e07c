/*
 * Checks the parameter on every call before handing out the lazily built shared service. Switching
 * the parameter off therefore takes effect at once, while the built instance stays cached for a
 * later switch back on.
 */
package hr.fenmera.adeopos.integration.restful.xvisio.model;

import android.content.Context;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.integration.restful.core.RetrofitServiceFactory;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.exception.ParameterTypeMismatchException;

/**
 * Gives the xVisio service when the cloud parameter is_xvisio_integration_enabled turns it on for
 * this POS, otherwise null (then fiscalized receipts get no order number).
 */
public class XVisioServiceClient {

    private static final String TAG = XVisioServiceClient.class.getSimpleName();
    private static IXVisioServiceClient service;

    private XVisioServiceClient() {
    }

    public static synchronized IXVisioServiceClient get(Context context) {
        AdeoPOSApplication app = (AdeoPOSApplication) context.getApplicationContext();
        try {
            // A missing parameter manager, a missing parameter (default false) or a false value
            // all give null.
            if (app.getParamManager() == null || !app.getParamManager().getBooleanParam("is_xvisio_integration_enabled", false)) {
                return null;
            }
        } catch (ParameterTypeMismatchException e) {
            LoggingUtil.e(TAG, e);
            return null;
        }
        if (service == null) {
            // Built once with the first caller's context; later calls reuse it.
            service = RetrofitServiceFactory.create(context, context.getString(R.string.xvisio_endpoint), IXVisioServiceClient.class);
        }
        return service;
    }
}
