// Stand-in for the fiscal library's base of technical (transport) failures, not in the tree.
package eu.zentadex.exceptions;

public class TechnicalException extends Exception {

	public TechnicalException() {
		super();
	}

	public TechnicalException(String message, Throwable cause) {
		super(message, cause);
	}
}
