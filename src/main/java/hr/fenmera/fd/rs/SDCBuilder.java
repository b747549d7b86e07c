/*
 * Collects connection settings through chained setters and turns them into a client when one of
 * the build methods runs. Both builds pass the same normalized URL, timeouts and log level, and
 * both share sslContext(), which reads the identity and trust store streams only at build time.
 * The V-SDC build also demands a client identity and a non-blank PAC before any stream is read.
 */
package hr.fenmera.fd.rs;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the clients of the Serbian fiscal service (SDC): the E-SDC on the local network, reached
 * by its URL alone, and the V-SDC on the internet, reached over TLS with the taxpayer's client
 * certificate and its PAC.
 */
public class SDCBuilder {

    /** How much of each exchange is logged: nothing, the request line and status, plus headers, plus bodies. */
    public enum LogLevel { NONE, BASIC, HEADERS, BODY }

    /**
     * Each name is passed as is to KeyStore.getInstance, so a constant must keep the exact
     * spelling of its keystore type.
     */
    public enum TrustStoreType { BKS, PKCS12, JKS }

    private final String url;
    /**
     * Timeouts are in milliseconds, as HttpURLConnection takes them: 10 s by default.
     */
    private int connectTimeout = 10_000;
    private int readTimeout = 10_000;
    private int writeTimeout = 10_000;
    private LogLevel logLevel = LogLevel.NONE;
    private InputStream clientIdentityStream;
    private String clientIdentityPassword;
    private InputStream caTrustStoreStream;
    private String caTrustStorePassword;
    private TrustStoreType caTrustStoreType = TrustStoreType.BKS;

    public SDCBuilder(String url) {
        // A trailing slash is added when missing, so appending a path like "api/v3/invoices"
        // always yields exactly one separator.
        this.url = url.endsWith("/") ? url : url + "/";
    }

    public SDCBuilder setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public SDCBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /** The small JSON body goes out in one write, so only connect and read can keep a call waiting; kept for callers. */
    public SDCBuilder setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    public SDCBuilder setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /** PKCS#12 with the client certificate and its key (V-SDC). */
    public SDCBuilder setClientIdentityStream(InputStream clientIdentityStream) {
        this.clientIdentityStream = clientIdentityStream;
        return this;
    }

    public SDCBuilder setClientIdentityPassword(String clientIdentityPassword) {
        this.clientIdentityPassword = clientIdentityPassword;
        return this;
    }

    /** CAs the server's certificate must chain to; without one the platform's CAs are used. */
    public SDCBuilder setCaTrustStoreStream(InputStream caTrustStoreStream) {
        this.caTrustStoreStream = caTrustStoreStream;
        return this;
    }

    public SDCBuilder setCaTrustStorePassword(String caTrustStorePassword) {
        this.caTrustStorePassword = caTrustStorePassword;
        return this;
    }

    public SDCBuilder setCaTrustStoreType(TrustStoreType caTrustStoreType) {
        this.caTrustStoreType = caTrustStoreType;
        return this;
    }

    public ESDCClient buildESDCClient() throws GeneralSecurityException, IOException {
        return new ESDCClient(url, sslContext(), connectTimeout, readTimeout, logLevel);
    }

    public VSDCClient buildVSDCClient(String pac) throws GeneralSecurityException, IOException {
        // This check runs first, so a missing certificate or a blank PAC such as "  " fails with
        // IllegalStateException before anything is loaded.
        if (clientIdentityStream == null || pac == null || pac.trim().isEmpty()) {
            throw new IllegalStateException("The V-SDC needs a client certificate and a PAC");
        }
        return new VSDCClient(url, sslContext(), connectTimeout, readTimeout, logLevel, pac);
    }

    /** Null when neither a client identity nor a trust store was given (the platform defaults apply). */
    private SSLContext sslContext() throws GeneralSecurityException, IOException {
        // With neither stream set the result is null, and the client then keeps the connection's
        // default socket factory.
        if (clientIdentityStream == null && caTrustStoreStream == null) {
            return null;
        }
        KeyManagerFactory kmf = null;
        if (clientIdentityStream != null) {
            // A missing identity password becomes an empty one, and the same password opens both
            // the PKCS#12 store and the private key inside it.
            char[] password = clientIdentityPassword != null ? clientIdentityPassword.toCharArray() : new char[0];
            KeyStore identity = load(KeyStore.getInstance("PKCS12"), clientIdentityStream, password);
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(identity, password);
        }
        TrustManagerFactory tmf = null;
        if (caTrustStoreStream != null) {
            // Unlike the identity password, a missing trust store password stays null.
            char[] password = caTrustStorePassword != null ? caTrustStorePassword.toCharArray() : null;
            KeyStore trust = load(KeyStore.getInstance(caTrustStoreType.name()), caTrustStoreStream, password);
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        // A null array leaves that side to the platform defaults: no client certificate when only
        // a trust store is given, and the system CAs when only an identity is given.
        context.init(kmf != null ? kmf.getKeyManagers() : null, tmf != null ? tmf.getTrustManagers() : null, null);
        return context;
    }

    private static KeyStore load(KeyStore keyStore, InputStream in, char[] password) throws GeneralSecurityException, IOException {
        // The stream is read to the end and closed here, so each build call needs streams that
        // have not been used yet.
        try (InputStream stream = in) {
            keyStore.load(stream, password);
        }
        return keyStore;
    }
}
