// Stand-in for the fiscal library's signing credentials (the PKCS#12 private key entry), not in the tree.
package eu.zentadex.utils;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class SignatureCredentials {

	private final KeyStore.PrivateKeyEntry entry;

	public SignatureCredentials(KeyStore.PrivateKeyEntry entry) {
		this.entry = entry;
	}

	public PrivateKey getPrivateKey() {
		return entry.getPrivateKey();
	}

	public X509Certificate getCertificate() {
		return (X509Certificate) entry.getCertificate();
	}
}
