// Stand-in for the fiscal library's XML (de)serialization exception, not in the tree.
package eu.zentadex.exceptions;

public class ObjectConversionException extends Exception {

	public ObjectConversionException(String message) {
		super(message);
	}

	public ObjectConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
