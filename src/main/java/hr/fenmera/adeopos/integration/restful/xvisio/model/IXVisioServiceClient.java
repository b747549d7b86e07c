/*
 * One blocking GET relative to the configured endpoint; errors come back as AdeoPOSException
 * through RetrofitErrorHandler.
 */
package hr.fenmera.adeopos.integration.restful.xvisio.model;

import hr.fenmera.adeoposlib.exception.AdeoPOSException;

import retrofit.http.GET;

/**
 * xVisio order-number service (synchronous): hands out the number printed on a fiscalized order.
 */
public interface IXVisioServiceClient {

    @GET("/api/order/next")
    GetNextOrderResponse getNextOrder() throws AdeoPOSException;
}
