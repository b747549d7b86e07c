// Stand-in for the fiscal library's check of a reply signer's certificate, not in the tree: the
// certificate must be valid now and chain to a CA of the trust store (no revocation check).
package eu.zentadex.utils;

import eu.zentadex.exceptions.CertificateValidationException;

import java.security.KeyStore;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;

public class CertificateValidator {

	private final KeyStore trustStore;

	public CertificateValidator(KeyStore trustStore) {
		this.trustStore = trustStore;
	}

	public void validate(X509Certificate certificate) throws CertificateValidationException {
		try {
			certificate.checkValidity();
			PKIXParameters params = new PKIXParameters(trustStore);
			params.setRevocationEnabled(false);
			CertPathValidator.getInstance("PKIX").validate(
					CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(certificate)), params);
		} catch (Exception e) {
			throw new CertificateValidationException("Certificate not trusted: " + certificate.getSubjectX500Principal() + ": " + e.getMessage(), e);
		}
	}
}
