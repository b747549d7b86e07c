// Stand-in for the fiscal library's connection security settings, not in the tree: the client key store
// (TLS client key), the trust store of the service's CA (TLS and reply signatures) and whether a reply's
// XML signature must be checked.
package eu.zentadex.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SecurityParameters {

	private final SSLContext sslContext;
	private final KeyStore trustStore;
	private final boolean validateSignature;

	public SecurityParameters(KeyStore keyStore, String keyPassword, KeyStore trustStore) {
		this(keyStore, keyPassword, trustStore, true);
	}

	public SecurityParameters(KeyStore keyStore, String keyPassword, KeyStore trustStore, boolean validateSignature) {
		this.trustStore = trustStore;
		this.validateSignature = validateSignature;
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, keyPassword != null ? keyPassword.toCharArray() : null);
			// a null trust store leaves the platform's CAs
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trustStore);
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Cannot set up TLS: " + e.getMessage(), e);
		}
	}

	public SSLContext getSSLContext() {
		return sslContext;
	}

	/** Null: the connection's default host name check. */
	public HostnameVerifier getHostnameVerifier() {
		return null;
	}

	public boolean isValidateSignature() {
		return validateSignature;
	}

	public CertificateValidator getMessageCertificateValidator() {
		return new CertificateValidator(trustStore);
	}
}
