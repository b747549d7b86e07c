// Stand-in for the fiscal library's exception for a request that could not be made or that the service
// refused; it keeps what the service answered (getters as RestrictiveException's documentation names them).
package eu.zentadex.exceptions;

import eu.zentadex.model.IServiceError;
import eu.zentadex.model.ISignedResponse;

public class RequestMessageException extends Exception {

	private IServiceError errorResponse;
	private ISignedResponse signedRequest;
	private byte[] soapFault;

	public RequestMessageException(String message, Throwable cause) {
		super(message, cause);
	}

	public RequestMessageException(String message, IServiceError error, ISignedResponse response, byte[] responseData) {
		this(message, null, error, response, responseData);
	}

	public RequestMessageException(String message, Throwable cause, IServiceError error, ISignedResponse response, byte[] responseData) {
		super(message, cause);
		this.errorResponse = error;
		this.signedRequest = response;
		this.soapFault = responseData;
	}

	public IServiceError getErrorResponse() {
		return errorResponse;
	}

	public ISignedResponse getSignedRequest() {
		return signedRequest;
	}

	public byte[] getSoapFault() {
		return soapFault;
	}
}
