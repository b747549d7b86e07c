/*
 * Gson model of the refresh answer; SerializedName maps the service's snake_case keys onto the
 * fields, and every value, the lifetime included, stays a string.
 */
package hr.fenmera.adeopos.integration.restful.firebase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the secure token service to a refresh: a new id token and the refresh token to use
 * next time.
 */
public class RefreshTokenResponse {

    @SerializedName("id_token")
    private String idToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * The lifetime arrives as text and is not read by IdTokenWorker.
     */
    @SerializedName("expires_in")
    private String expiresIn;
    @SerializedName("user_id")
    private String userId;

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getUserId() {
        return userId;
    }
}
