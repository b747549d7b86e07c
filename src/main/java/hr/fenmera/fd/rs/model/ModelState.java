/*
 * One entry of the error body's modelState list, mapped by Gson from the keys property and errors;
 * the codes stay strings, as sent.
 */
package hr.fenmera.fd.rs.model;

import java.util.List;

/** The error codes of one request field (property), e.g. "1500" PIN needed, "2310" unknown tax label. */
public class ModelState {

    private String property;
    private List<String> errors;

    public ModelState(String property, List<String> errors) {
        this.property = property;
        this.errors = errors;
    }

    public String getProperty() {
        return property;
    }

    public List<String> getErrors() {
        return errors;
    }
}
