/*
 * Holds the outcome of a tax-service fiscal call for its subclasses: a success flag, a user
 * message, a PIN-needed flag and error codes taken from an SDCException. setErrors fills the codes
 * and the PIN flag. getFullUIErrorMessage later turns the message and the codes into one localized
 * text for display.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.rs;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeoposlib.util.StringUtils;
import hr.fenmera.fd.rs.exceptions.SDCException;
import hr.fenmera.fd.rs.model.ModelState;

import java.util.ArrayList;
import java.util.List;

public abstract class FiscalizationResponseRs {

    private boolean isPinNeeded;
    private String userMessage = null;
    private boolean success = false;
    /**
     * Mutable list that getErrorCodeList returns as is; setErrors only appends to it, so codes
     * from repeated calls build up.
     */
    private List<String> errorCodeList = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getErrorCodeList() {
        return errorCodeList;
    }

    public boolean isPinNeeded() {
        return isPinNeeded;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public void setErrors(SDCException e) {
        // Without structured model state, only the exception's text is kept as the user message,
        // and isPinNeeded keeps its previous value.
        if (e.getSdcErrorMessage() == null || e.getSdcErrorMessage().getModelState() == null) {
            setUserMessage(e.getSdcErrorMessageText());
            return;
        }
        for (ModelState modelState : e.getSdcErrorMessage().getModelState()) {
            this.errorCodeList.addAll(modelState.getErrors());
        }
        // Checked over the whole built-up list, so a code added by an earlier call still sets the
        // flag.
        this.isPinNeeded = (this.errorCodeList.contains("1500") || this.errorCodeList.contains("2100"));
    }

    public String getFullUIErrorMessage() {

        List<String> message = new ArrayList<>();

        if (StringUtils.isNotEmpty(getUserMessage())) {
            message.add(getUserMessage());
        }

        if (getErrorCodeList() != null) {
            for (String errorCode : getErrorCodeList()) {
                // Each non-empty code becomes one line: the localized text, then the label and the
                // code in parentheses; empty codes are skipped.
                if (StringUtils.isNotEmpty(errorCode)) {
                    message.add(String.format("%s (%s%s)", Res.getRsTaxServiceMessageLocalized(errorCode), Res.getString(R.string.rs_tax_service_error_code_label), errorCode));
                }
            }
        }

        // Example: message "Failed" with codes ["1500", ""] gives two lines joined by a newline.
        // With no message and no codes, the generic resource text is returned instead.
        if (!message.isEmpty()) {
            return StringUtils.join("\n", message);
        }

        return Res.getString(R.string.rs_tax_service_error_generic);
    }
}
