/*
 * Turns parameter repository rows, looked up by key, into typed values. Each typed read comes in
 * two forms. The form without a default goes through getRequiredValue and throws
 * ParameterNotFoundException for a missing or blank row; the form with a default returns the
 * default in that case. Both forms throw ParameterTypeMismatchException when the text does not
 * parse. The two date reads never throw and give null instead. saveOrUpdateParam writes through to
 * the repository and nothing is cached here, so the next read sees the new value.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.Parameter;
import hr.fenmera.adeoposlib.exception.ParameterNotFoundException;
import hr.fenmera.adeoposlib.exception.ParameterTypeMismatchException;
import hr.fenmera.adeoposlib.repository.IParameterRepository;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Date;

/**
 * Parameters come from the cloud (activation and sync) as text. Booleans are stored as
 * "true"/"false" or "1"/"0", numbers with a dot as decimal separator, times as epoch milliseconds.
 * For the typed reads a row whose value is null or empty counts as missing.
 */
public class ParamManager implements IParamManager {

    /**
     * Read by getDatetime. Storing a millisecond count as text under the same key through
     * saveOrUpdateParam changes what the matching date getter returns.
     */
    public static final String KEY_LAST_SYNC_DATETIME = "last_sync_datetime";
    public static final String KEY_LAST_TOKEN_DATETIME = "last_token_datetime";

    private final IParameterRepository parameterRepository;

    public ParamManager(IParameterRepository parameterRepository) {
        this.parameterRepository = parameterRepository;
    }

    /**
     * Returns the stored value as it is, even null or blank; only a missing row throws. The typed
     * required reads add the blank check on top of this.
     */
    @Override
    public String getStringParam(String key) throws ParameterNotFoundException {
        Parameter parameter = parameterRepository.findByKey(key);
        if (parameter == null) {
            throw new ParameterNotFoundException("Parameter not found: " + key);
        }
        return parameter.getValue();
    }

    /**
     * Only a missing row gives the default; a row whose value is null or empty returns that value,
     * not defaultValue.
     */
    @Override
    public String getStringParam(String key, String defaultValue) {
        Parameter parameter = parameterRepository.findByKey(key);
        return parameter != null ? parameter.getValue() : defaultValue;
    }

    @Override
    public boolean getBooleanParam(String key) throws ParameterNotFoundException, ParameterTypeMismatchException {
        return toBoolean(key, getRequiredValue(key));
    }

    /**
     * The default covers both a missing row and a blank value. For example, a stored "  " returns
     * defaultValue, while a stored "yes" throws a mismatch.
     */
    @Override
    public boolean getBooleanParam(String key, boolean defaultValue) throws ParameterTypeMismatchException {
        String value = getStringParam(key, null);
        return StringUtils.isNullOrEmptyTrimed(value) ? defaultValue : toBoolean(key, value);
    }

    @Override
    public int getIntParam(String key) throws ParameterNotFoundException, ParameterTypeMismatchException {
        return toInt(key, getRequiredValue(key));
    }

    /**
     * Boxed so that a null default can stand for "not set", as DbBasicData uses it for the receipt
     * number sequence.
     */
    @Override
    public Integer getIntParam(String key, Integer defaultValue) throws ParameterTypeMismatchException {
        String value = getStringParam(key, null);
        return StringUtils.isNullOrEmptyTrimed(value) ? defaultValue : Integer.valueOf(toInt(key, value));
    }

    /**
     * The text is trimmed before parsing, so " 12.5 " gives 12.5. Double.valueOf takes a dot as
     * the separator, so "12,5" throws ParameterTypeMismatchException. There is no required form of
     * this read.
     */
    @Override
    public Double getDoubleParam(String key, Double defaultValue) throws ParameterTypeMismatchException {
        String value = getStringParam(key, null);
        if (StringUtils.isNullOrEmptyTrimed(value)) {
            return defaultValue;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw mismatch(key, value, "number");
        }
    }

    /**
     * A missing row or a value that is not a whole number gives null rather than an exception; a
     * stored "1000" gives one second after the epoch.
     */
    @Override
    public Date getLastSyncDatetime() {
        return getDatetime(KEY_LAST_SYNC_DATETIME);
    }

    @Override
    public Date getLastTokenDatetime() {
        return getDatetime(KEY_LAST_TOKEN_DATETIME);
    }

    /**
     * Looking the key up first keeps one row per key: an existing row is updated in place instead
     * of a second row being added for the same key.
     */
    @Override
    public void saveOrUpdateParam(String key, String value) {
        Parameter parameter = parameterRepository.findByKey(key);
        if (parameter == null) {
            parameter = new Parameter(null, key, value);
        } else {
            parameter.setValue(value);
        }
        parameterRepository.saveOrUpdate(parameter);
    }

    /**
     * A blank value counts as missing. A row holding "  " throws ParameterNotFoundException with a
     * message that differs from the one for a missing row, so the two cases can be told apart in
     * logs.
     */
    private String getRequiredValue(String key) throws ParameterNotFoundException {
        String value = getStringParam(key);
        if (StringUtils.isNullOrEmptyTrimed(value)) {
            throw new ParameterNotFoundException("Parameter has no value: " + key);
        }
        return value;
    }

    /**
     * isWholeNumber is checked before parseLong, so text such as "abc" yields null instead of a
     * NumberFormatException.
     */
    private Date getDatetime(String key) {
        String value = getStringParam(key, null);
        return StringUtils.isWholeNumber(value) ? new Date(Long.parseLong(value)) : null;
    }

    /**
     * Trims, then accepts true or false in any case and exactly 1 or 0. "TRUE" gives true, while
     * "01" or "yes" throws. The message shows the value untrimmed.
     */
    private static boolean toBoolean(String key, String value) throws ParameterTypeMismatchException {
        String text = value.trim();
        if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
            return true;
        } else if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
            return false;
        }
        throw mismatch(key, value, "boolean");
    }

    /**
     * Integer.parseInt rejects decimals and values outside the int range, so "2.5" and
     * "3000000000" are both reported as a type mismatch.
     */
    private static int toInt(String key, String value) throws ParameterTypeMismatchException {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw mismatch(key, value, "whole number");
        }
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw mismatch(...) and the
     * compiler sees that the branch ends there.
     */
    private static ParameterTypeMismatchException mismatch(String key, String value, String type) {
        return new ParameterTypeMismatchException(String.format("Parameter %s is not a %s: %s", key, type, value));
    }
}
