/*
 * Exception for an unexpected HTTP status that keeps the status code and the raw response body, so
 * a caller can still parse a reply the service sent along with an error status.
 */
package eu.zentadex.exceptions;

import eu.zentadex.intern.XmlUtils;

import java.io.UnsupportedEncodingException;

/**
 * Unexpected value of HTTP response code.
 */
public class HttpException extends TechnicalException {

	private int responseCode;
	private byte[] responseData;

	public HttpException() {
		super();
	}

	public HttpException(int responseCode, String message, byte[] responseData, Throwable cause) {
		super(message, cause);
		this.responseCode = responseCode;
		this.responseData = responseData;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	public String getResponseDataAsString() {
		try {
			// Decodes the body as UTF-8, which every Java platform supports, so the catch branch
			// is not reached in practice; a null body gives null.
			return (responseData != null) ? new String(responseData, "UTF-8") : null;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getMessage() {
		String responseString = getResponseDataAsString();
		String detail = XmlUtils.getSoapError(responseString);
		// When no SOAP error detail is found, the whole body is shown instead, e.g. "HTTP 500
		// <message> - RESPONSE=[<body>]".
		if (detail == null) {
			detail = "RESPONSE=[" + responseString + "]";
		}
		return "HTTP " + responseCode + " " + super.getMessage() + " - " + detail;
	}
}
