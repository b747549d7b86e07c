/*
 * A client for the SDC on the internet; it differs from the base only by putting the PAC given at
 * build time into the PAC header of every request, through the addHeaders hook that call() runs.
 */
package hr.fenmera.fd.rs;

import java.net.HttpURLConnection;

import javax.net.ssl.SSLContext;

/**
 * The V-SDC on the internet: TLS with the taxpayer's client certificate, the PAC of that certificate
 * in every request.
 */
public class VSDCClient extends SDCClient {

    private final String pac;

    VSDCClient(String baseUrl, SSLContext sslContext, int connectTimeout, int readTimeout, SDCBuilder.LogLevel logLevel, String pac) {
        super(baseUrl, sslContext, connectTimeout, readTimeout, logLevel);
        this.pac = pac;
    }

    @Override
    protected void addHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("PAC", pac);
    }
}
