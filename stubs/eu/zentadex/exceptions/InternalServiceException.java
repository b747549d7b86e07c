// Stand-in for the fiscal library's exception for a system error reported by the service, not in the tree.
package eu.zentadex.exceptions;

import eu.zentadex.model.IServiceError;
import eu.zentadex.model.ISignedResponse;

public class InternalServiceException extends Exception {

	public InternalServiceException(String message, IServiceError error, ISignedResponse response, byte[] responseData) {
		super(message);
	}
}
