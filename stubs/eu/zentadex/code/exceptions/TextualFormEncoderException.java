// Stand-in for the fiscal library's exception for a form field value that breaks its field's rule, not in the tree.
package eu.zentadex.code.exceptions;

public class TextualFormEncoderException extends Exception {

	public TextualFormEncoderException(String message) {
		super(message);
	}
}
