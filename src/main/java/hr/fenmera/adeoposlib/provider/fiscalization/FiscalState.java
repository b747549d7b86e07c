/*
 * Two registration states, each with a localized label from toString. Any state other than
 * Registered shows the waiting label, and name() remains the stored form.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;

/**
 * Whether a cash operation or a POS location has been registered with the tax service, stored by
 * name. toString gives the shown label.
 */
public enum FiscalState {
    WaitingForRegistration,
    Registered;

    @Override
    public String toString() {
        return Res.getString(this == Registered ? R.string.fiscal_state_registered : R.string.fiscal_state_waiting_for_registration);
    }
}
