/*
 * Parsed by SDCClient.call from a non-2xx body; either field is null when its key is absent, and
 * the constructor builds one directly.
 */
package hr.fenmera.fd.rs.model;

import java.util.List;

/** Body of a refused SDC call: a message and, per request field, the error codes. */
public class SDCErrorMessage {

    private String message;
    private List<ModelState> modelState;

    public SDCErrorMessage(String message, List<ModelState> modelState) {
        this.message = message;
        this.modelState = modelState;
    }

    public String getMessage() {
        return message;
    }

    public List<ModelState> getModelState() {
        return modelState;
    }
}
