/*
 * A client for the SDC on the local network that adds a PIN call to the shared invoice call. It
 * sends no extra headers, so its requests carry only the common ones.
 */
package hr.fenmera.fd.rs;

import hr.fenmera.fd.rs.exceptions.SDCException;

import javax.net.ssl.SSLContext;

/**
 * The E-SDC on the local network. Its secure element is unlocked with the PIN of the smart card;
 * until then invoices are refused with code 1500.
 */
public class ESDCClient extends SDCClient {

    ESDCClient(String baseUrl, SSLContext sslContext, int connectTimeout, int readTimeout, SDCBuilder.LogLevel logLevel) {
        super(baseUrl, sslContext, connectTimeout, readTimeout, logLevel);
    }

    /** Sends the PIN; the answer is the SDC's code: 0100 accepted, 2100 wrong PIN, 2110 card locked, ... */
    public String verifyPin(String pin) throws SDCException {
        // gson turns the PIN into a quoted JSON string, and the reply is read back as a JSON
        // string.
        return call("POST", "api/v3/pin", gson.toJson(pin), String.class);
    }
}
