/*
 * Extends Retrofit's URL connection client so that every connection gets the configured connect
 * and read timeouts. When two-way authentication is on, HTTPS connections use an SSL socket
 * factory whose key manager holds the client certificate. That factory is built lazily on first
 * use and is then reused for every later connection of this client.
 */
package hr.fenmera.adeopos.integration.restful.core;

import hr.fenmera.adeopos.Res;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

/**
 * URL connection client with the cloud's timeouts; with two-way authentication it presents the
 * client certificate (PKCS#12 raw resource) on HTTPS connections.
 */
public class RetrofitUrlConnectionClient extends UrlConnectionClient {

    private final int connectTimeoutMs;
    private final int readTimeoutMs;
    private final int certificateRawResId;
    private final String certificatePassword;
    private final boolean require2WayAuth;
    /**
     * Cached after the first successful load and guarded by the synchronized getter.
     */
    private SSLSocketFactory sslSocketFactory;

    public RetrofitUrlConnectionClient(long connectTimeoutS, long readTimeoutS, int certificateRawResId,
                                       String certificatePassword, boolean require2WayAuth) {
        // Seconds become milliseconds cast to int, e.g. 30 s gives 30000 ms; a value above
        // Integer.MAX_VALUE milliseconds is truncated by the cast.
        this.connectTimeoutMs = (int) TimeUnit.SECONDS.toMillis(connectTimeoutS);
        this.readTimeoutMs = (int) TimeUnit.SECONDS.toMillis(readTimeoutS);
        this.certificateRawResId = certificateRawResId;
        this.certificatePassword = certificatePassword;
        this.require2WayAuth = require2WayAuth;
    }

    @Override
    protected HttpURLConnection openConnection(Request request) throws IOException {
        HttpURLConnection connection = super.openConnection(request);
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        // Plain HTTP connections, and clients without two-way authentication, keep the platform's
        // default socket factory.
        if (require2WayAuth && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(getSslSocketFactory());
        }
        return connection;
    }

    /**
     * Synchronized so that concurrent requests load the key store only once.
     */
    private synchronized SSLSocketFactory getSslSocketFactory() throws IOException {
        if (sslSocketFactory == null) {
            // A null password opens the key store with an empty char array.
            char[] password = certificatePassword != null ? certificatePassword.toCharArray() : new char[0];
            try (InputStream in = Res.getResources().openRawResource(certificateRawResId)) {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(in, password);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, password);
                SSLContext context = SSLContext.getInstance("TLS");
                // Null trust managers leave server certificate checks to the platform's default
                // trust store.
                context.init(kmf.getKeyManagers(), null, null);
                sslSocketFactory = context.getSocketFactory();
            } catch (IOException e) {
                // IOExceptions pass through unchanged. Key store and algorithm errors are wrapped,
                // so openConnection can still throw them as IOException.
                throw e;
            } catch (Exception e) {
                throw new IOException("Client certificate could not be loaded", e);
            }
        }
        return sslSocketFactory;
    }
}
