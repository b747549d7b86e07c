/*
 * Declares the blocking refresh call as a form-encoded POST with the API key in the query;
 * IdTokenWorker passes "refresh_token" as the grant type.
 */
package hr.fenmera.adeopos.integration.restful.firebase;

import hr.fenmera.adeopos.integration.restful.firebase.model.RefreshTokenResponse;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Secure token REST call (synchronous) that exchanges a refresh token for a new id token.
 */
public interface ISecureTokenServiceClient {

    /**
     * FormUrlEncoded is what makes Retrofit send the Field parameters as the form body.
     */
    @FormUrlEncoded
    @POST("/v1/token")
    RefreshTokenResponse refreshToken(@Query("key") String apiKey, @Field("grant_type") String grantType,
                                      @Field("refresh_token") String refreshToken) throws AdeoPOSException;
}
