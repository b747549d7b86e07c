/*
 * Each setting is read either strictly, with a throw when the key is absent, or with a default
 * that is returned when it is absent. All values are stored as text and converted by the typed
 * reads.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.exception.ParameterNotFoundException;
import hr.fenmera.adeoposlib.exception.ParameterTypeMismatchException;

import java.util.Date;

/**
 * Typed access to the PARAMETER table (key/value text). The reads without a default throw when
 * the key is missing; the typed reads throw when the stored text is not of their type.
 */
public interface IParamManager {

    String getStringParam(String key) throws ParameterNotFoundException;

    String getStringParam(String key, String defaultValue);

    /**
     * A missing key and a malformed value throw different exceptions, so callers can tell an
     * absent key from bad stored text.
     */
    boolean getBooleanParam(String key) throws ParameterNotFoundException, ParameterTypeMismatchException;

    boolean getBooleanParam(String key, boolean defaultValue) throws ParameterTypeMismatchException;

    int getIntParam(String key) throws ParameterNotFoundException, ParameterTypeMismatchException;

    /**
     * Both the return and the default are boxed, so null can be passed as the default and comes
     * back when the key is missing.
     */
    Integer getIntParam(String key, Integer defaultValue) throws ParameterTypeMismatchException;

    Double getDoubleParam(String key, Double defaultValue) throws ParameterTypeMismatchException;

    /** Time of the last successful cloud sync, or null when there was none. */
    Date getLastSyncDatetime();

    /** Time the current cloud id token was obtained, or null when there is none. */
    Date getLastTokenDatetime();

    /** Stores the value under the key, replacing any value stored before; null is stored as null. */
    void saveOrUpdateParam(String key, String value);
}
