/*
 * Checked, and IParamManager's typed reads declare it even when a default is given.
 */
package hr.fenmera.adeoposlib.exception;

/**
 * A stored parameter value cannot be read as the type its setting needs.
 */
public class ParameterTypeMismatchException extends Exception {

    public ParameterTypeMismatchException(String message) {
        super(message);
    }
}
