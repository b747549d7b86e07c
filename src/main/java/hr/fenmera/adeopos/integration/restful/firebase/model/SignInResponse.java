/*
 * Gson model filled from the sign-in answer by field name, so each field must match its JSON key
 * exactly; IdTokenWorker takes the id token and refresh token from it.
 */
package hr.fenmera.adeopos.integration.restful.firebase.model;

/**
 * Answer to a password sign-in: the id token, the refresh token and the id token's lifetime in
 * seconds.
 */
public class SignInResponse {

    private String idToken;
    private String refreshToken;
    private String expiresIn;
    private String localId;

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getLocalId() {
        return localId;
    }
}
