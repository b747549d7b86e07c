/*
 * Checked, so code that reads required parameters must declare or handle it. IParamManager's reads
 * without a default throw it.
 */
package hr.fenmera.adeoposlib.exception;

/**
 * A required parameter is missing from the PARAMETER table when the basic data are loaded.
 */
public class ParameterNotFoundException extends Exception {

    public ParameterNotFoundException(String message) {
        super(message);
    }
}
