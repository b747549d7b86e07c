// Stand-in for the fiscal library's XML signature exception (cannot sign, or signature invalid), not in the tree.
package eu.zentadex.exceptions;

public class SignatureException extends Exception {

	public SignatureException(String message) {
		super(message);
	}

	public SignatureException(String message, Throwable cause) {
		super(message, cause);
	}
}
