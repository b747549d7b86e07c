// Stand-in for the fiscal library's exception for a signer certificate that is not trusted, not in the tree.
package eu.zentadex.exceptions;

public class CertificateValidationException extends Exception {

	public CertificateValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
