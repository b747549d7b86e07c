/*
 * Gives each cash operation a localized label through toString while it is stored by name().
 * Renaming a constant therefore breaks stored rows, but changing a label does not.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;

/**
 * Cash operations of a fiscal period, stored by name: Initial (opening cash), Deposit (cash put
 * in), Credit (cash taken out), State (counted cash). toString gives the printed label.
 */
public enum FiscalPeriodOperation {
    Initial,
    Deposit,
    Credit,
    State;

    @Override
    public String toString() {
        switch (this) {
            case Initial:
                return Res.getString(R.string.fiscal_period_operation_initial);
            case Deposit:
                return Res.getString(R.string.fiscal_period_operation_deposit);
            case Credit:
                return Res.getString(R.string.fiscal_period_operation_credit);
            // The default branch covers State. A constant added later without its own case would
            // also print the State label.
            default:
                return Res.getString(R.string.fiscal_period_operation_state);
        }
    }
}
