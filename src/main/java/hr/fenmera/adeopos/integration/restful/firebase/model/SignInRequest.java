/*
 * Serialized by Gson as the JSON body of the sign-in call, with the field names used as keys.
 */
package hr.fenmera.adeopos.integration.restful.firebase.model;

/**
 * Password sign-in of the POS's token account (identity toolkit accounts:signInWithPassword).
 */
public class SignInRequest {

    private final String email;
    private final String password;
    /**
     * Asks the service to return the id and refresh tokens in its answer; Gson writes this final
     * field like the others.
     */
    private final boolean returnSecureToken = true;

    public SignInRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public boolean isReturnSecureToken() {
        return returnSecureToken;
    }
}
