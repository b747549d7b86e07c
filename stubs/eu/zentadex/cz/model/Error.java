// Stand-in for the fiscal library's CZ error part of a reply (Chyba), not in the tree: the service's error
// code (kod) and its message.
package eu.zentadex.cz.model;

import eu.zentadex.model.IError;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Chyba", strict = false)
public class Error implements IError {

	@Attribute(name = "kod")
	protected int code;

	@Text(required = false)
	protected String message;

	public Error() {
	}

	public Error(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public ServiceError getServiceError() {
		return ServiceError.UNKNOWN;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
