// Stand-in for the fiscal library's "service could not be reached" exception, not in the tree.
package eu.zentadex.exceptions;

public class CommunicationException extends TechnicalException {

	public CommunicationException(String message, Throwable cause) {
		super(message, cause);
	}

	public CommunicationException(Throwable cause) {
		super(String.valueOf(cause), cause);
	}
}
