/*
 * Extends RuntimeException, so methods throw it without a throws clause. Only a message is kept.
 */
package hr.fenmera.adeoposlib.exception;

/**
 * Unchecked: an operation was asked of an object in a state that forbids it.
 */
public class InvalidStateException extends RuntimeException {

    public InvalidStateException(String message) {
        super(message);
    }
}
