package eu.zentadex.hr.model.exceptions;

import eu.zentadex.exceptions.RequestMessageException;
import eu.zentadex.hr.model.internal.PotpisaniOdgovor;
import eu.zentadex.model.IServiceError;
import eu.zentadex.model.ISignedResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclass of RequestMessageException dealing with the code format as used in
 * the Croatian implementation of the fiscalization service.
 *
 */
public class RestrictiveException extends RequestMessageException {

	/**
	 * Takes the trailing run of digits separated by semicolons, so a message ending in "x 12;34"
	 * yields the codes 12 and 34.
	 */
	private static Pattern ERROR_CODE_PATTERN = Pattern.compile("(\\d+(?:;\\d+)*)$");
	
	private List<String> codes;

	/**
	 * Constructs an exception
	 * 
	 * @param message a message to display when the exception is printed out
	 * @param cause {@link #getCause()}
	 * @param error {@link #getErrorResponse()}
	 * @param request {@link #getSignedRequest()}
	 * @param soapFault {@link #getSoapFault()}
	 */
	public <T extends PotpisaniOdgovor> RestrictiveException(String message, Throwable cause, IServiceError error, ISignedResponse request, byte[] soapFault) {
		super(message, cause, error, request, soapFault);
		// The codes come from the message text, so a message with no trailing digits gives an
		// empty, read-only list.
		this.codes = Collections.unmodifiableList(parseErrorCodes(message));
	}

	private static List<String> parseErrorCodes(String errorMessage) {
		Matcher m = ERROR_CODE_PATTERN.matcher(errorMessage);
		if (m.find()) {
			return Arrays.asList(m.group(1).split(";"));
		}
		return Collections.emptyList();
	}
	
	public List<String> errorCodes() {
		return codes;
	}
}
