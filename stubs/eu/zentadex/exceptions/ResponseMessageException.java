// Stand-in for the fiscal library's exception for a reply that cannot be read or trusted, not in the tree.
package eu.zentadex.exceptions;

import eu.zentadex.model.IServiceError;
import eu.zentadex.model.ISignedResponse;

public class ResponseMessageException extends Exception {

	public ResponseMessageException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResponseMessageException(String message, Throwable cause, IServiceError error, ISignedResponse response, byte[] responseData) {
		super(message, cause);
	}
}
