// Stand-in for the fiscal library's exception for an unusable key or certificate, not in the tree.
package eu.zentadex.exceptions;

public class CredentialsException extends Exception {

	public CredentialsException(String message, Throwable cause) {
		super(message, cause);
	}
}
