/*
 * Declares the blocking password sign-in call. Retrofit sends the API key as a query parameter and
 * the SignInRequest as a JSON body. When the service is built by RetrofitServiceFactory, failures
 * arrive as AdeoPOSException.
 */
package hr.fenmera.adeopos.integration.restful.firebase;

import hr.fenmera.adeopos.integration.restful.firebase.model.SignInRequest;
import hr.fenmera.adeopos.integration.restful.firebase.model.SignInResponse;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Identity toolkit REST call (synchronous) that signs the POS's token account in.
 */
public interface IIdentityToolkitServiceClient {

    @POST("/v1/accounts:signInWithPassword")
    SignInResponse signInWithPassword(@Query("key") String apiKey, @Body SignInRequest request) throws AdeoPOSException;
}
