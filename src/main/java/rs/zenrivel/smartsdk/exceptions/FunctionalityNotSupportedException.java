/*
 * Unchecked exception carrying a message for a feature that is not supported.
 */
package rs.zenrivel.smartsdk.exceptions;

public class FunctionalityNotSupportedException
        extends RuntimeException {
    public FunctionalityNotSupportedException(
            String message) {
        super(message);
    }
}
