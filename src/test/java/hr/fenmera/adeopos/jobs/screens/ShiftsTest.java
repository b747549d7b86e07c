/*
 * Walks the shift screens. openShift opens a shift from the shift list and launches that shift's
 * transaction screen. operation enters one cash operation through the screen's add dialog, picking
 * its type by radio button and typing the amount, then waits for it to be stored. Results are
 * checked in the database through the fiscal period manager and on screen. period reads the first
 * fiscal period; each test opens only one, so that is the shift under test.
 */
package hr.fenmera.adeopos.jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.FiscalPeriodTransactionsListActivity;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.manager.IFiscalPeriodManager;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalState;

/** Shifts: the fiscal period list (open, close) and a shift's cash transactions (deposit, credit, initial, state). */
@RunWith(RobolectricTestRunner.class)
public class ShiftsTest extends ScreenTest {

    /** Opens a shift, records deposit, credit, initial amount and counted cash in it and shows them with the cash on hand. */
    @Test
    public void shiftCashTransactions() throws Exception {
        start();
        FiscalPeriodTransactionsListActivity shift = openShift();
        operation(shift, R.id.fiscal_period_operation_deposit, "50");
        // 20.005 checks rounding: the stored credit row reads 20.01, and the deposit after the
        // credit is expected to be 30.00.
        operation(shift, R.id.fiscal_period_operation_credit, "20.005");
        assertEquals(30.0, period().getDeposit(), 0.001);
        // After the initial amount the deposit is 100. The counted 95 leaves it at 100, and the
        // screen shows 100.00 as the cash on hand.
        operation(shift, R.id.fiscal_period_operation_initial, "100");
        operation(shift, R.id.fiscal_period_operation_state, "95");

        IFiscalPeriodManager periods = app().getPosManager().getFiscalPeriodManager();
        // Rows come back in the order they were entered: deposit, credit, initial, state.
        List<FiscalPeriodTransaction> rows = periods.getFiscalPeriodTransactionsByFiscalPeriodId(period().getId());
        assertEquals(4, rows.size());
        assertEquals(20.01, rows.get(1).getAmount(), 0.001);
        assertEquals("State", rows.get(3).getOperation());
        assertEquals(100.0, period().getDeposit(), 0.001);
        assertEquals(4, ((ListView) shift.findViewById(R.id.FiscalPeriodTransactionsListViewId)).getAdapter().getCount());
        assertEquals("100.00", ((TextView) shift.findViewById(R.id.fiscal_period_cash_amount)).getText().toString());
    }

    /** A credit above the cash on hand, or no amount, is refused and the dialog stays; a closed shift takes no transactions. */
    @Test
    public void refusedTransactionsAndClosedShift() throws Exception {
        start();
        FiscalPeriodTransactionsListActivity shift = openShift();
        // A credit of 0.01 with no deposit in the shift exceeds the cash on hand.
        operation(shift, R.id.fiscal_period_operation_credit, "0.01");
        assertEquals(shift.getString(R.string.credit_negative_amount_validation_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.fiscal_period_amount)).setText("");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(shift.getString(R.string.fiscal_period_transaction_amount_warning), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt left a row.
        assertTrue(app().getPosManager().getFiscalPeriodManager().getFiscalPeriodTransactionsByFiscalPeriodId(period().getId()).isEmpty());

        Activity list = drawer(shift, R.integer.nav_drawer_fiscal_period_list_activity_position);
        // With a shift open, the list's button now closes it after the confirmation.
        list.findViewById(R.id.fab).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(period().getIsClosed());
        ListView periods = list.findViewById(R.id.list_view);
        periods.performItemClick(null, 0, 0);
        // The closed shift's transaction screen has its add button disabled.
        assertFalse(next(list).findViewById(R.id.fab).isEnabled());
    }

    /** In Slovakia (as in Albania and Montenegro) a cash transaction goes to the fiscalization provider and is stored registered; counted cash is not; with no ready provider the dialog still closes. */
    @Test
    public void transactionFiscalizedInSlovakia() throws Exception {
        start();
        // The country is changed after activation, through the saved parameter.
        country("SK");
        FiscalPeriodTransactionsListActivity shift = openShift();
        operation(shift, R.id.fiscal_period_operation_deposit, "50");
        FiscalPeriodTransaction row = app().getPosManager().getFiscalPeriodManager().getFiscalPeriodTransactionsByFiscalPeriodId(period().getId()).get(0);
        // The deposit is stored as registered, and a success dialog follows.
        assertEquals(FiscalState.Registered.name(), row.getFiscalState());
        assertEquals(shift.getString(R.string.msg_fiscalize_shift_transaction_success), message(dialog()));
        operation(shift, R.id.fiscal_period_operation_state, "50"); // counted cash is not fiscalized
        // Row 1 is the counted cash, and it has no fiscal state at all.
        assertNull(app().getPosManager().getFiscalPeriodManager().getFiscalPeriodTransactionsByFiscalPeriodId(period().getId()).get(1).getFiscalState());

        app().getParamManager().saveOrUpdateParam("rs_registration_enabled", "true");
        country("ME"); // no certificate: the provider is not initialized, the deposit is stored unregistered
        // operation returns its add dialog so the test can check that the dialog closed after the
        // failure.
        Dialog register = operation(shift, R.id.fiscal_period_operation_deposit, "10");
        assertEquals(shift.getString(R.string.msg_certificate_or_password_incorrect), message(dialog()));
        assertFalse(register.isShowing()); // no second confirm of a stored deposit
        // 50 + 10 = 60: the new deposit was stored even though registering it failed.
        assertEquals(60.0, period().getDeposit(), 0.001);
    }

    /** Drawer -> shifts -> the button opens a shift -> its row opens the shift's transactions. */
    private FiscalPeriodTransactionsListActivity openShift() throws Exception {
        Activity list = drawer(pos, R.integer.nav_drawer_fiscal_period_list_activity_position);
        list.findViewById(R.id.fab).performClick();
        assertTrue(app().getPosManager().getFiscalPeriodManager().isShiftOpen());
        ListView periods = list.findViewById(R.id.list_view);
        assertEquals(1, periods.getAdapter().getCount());
        periods.performItemClick(null, 0, 0);
        // next launches the transaction screen the row started, and the test waits for its list to
        // load.
        Activity shift = next(list);
        Host.idleFor(300);
        return (FiscalPeriodTransactionsListActivity) shift;
    }

    /**
     * The fab opens the add dialog, and dialog() picks it up. After the confirmation the test
     * waits 300 ms so that storing, and fiscalization where it applies, have finished.
     */
    private static Dialog operation(Activity shift, int operation, String amount) throws Exception {
        shift.findViewById(R.id.fab).performClick();
        Dialog dialog = dialog();
        ((RadioGroup) dialog.findViewById(R.id.fiscal_period_operation)).check(operation);
        ((EditText) dialog.findViewById(R.id.fiscal_period_amount)).setText(amount);
        press(AlertDialog.BUTTON_POSITIVE);
        Host.idleFor(300);
        return dialog;
    }

    private FiscalPeriod period() {
        return app().getPosManager().getFiscalPeriodManager().getAllFiscalPeriods().get(0);
    }
}
