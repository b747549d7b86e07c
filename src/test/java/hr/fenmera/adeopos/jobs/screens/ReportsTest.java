/*
 * Checks the report screens against a sale the test makes or against data the back office serves.
 * Each test calls start, may sell one espresso in cash, opens a screen by its drawer position and
 * reads the report dialog's text with report. has runs a regex find over that text, so the
 * patterns anchor on newlines and use (.*\n)* to skip the lines in between. Printing is checked
 * through the dummy printer's log lines.
 */
package hr.fenmera.adeopos.jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.service.PrintService;
import hr.fenmera.adeopos.start.Host;

/** Reports (and the X/Z financial recapitulation): reporting, analytics, warehouse balance, Montenegro's reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends ScreenTest {

    /**
     * After a cash sale of one espresso: today's financial recapitulation (printed from its dialog to the default
     * printer, the dummy, which logs each line), items sold and takings by payment type.
     */
    @Test
    public void reportsOfTheDay() throws Exception {
        start();
        sellEspresso();
        // The print from the financial dialog is read from the print output, so the print service
        // is created before the dialog's print button is pressed.
        Robolectric.setupService(PrintService.class);
        Activity reports = drawer(pos, R.integer.nav_drawer_reporting_activity_position);
        reports.findViewById(R.id.btn_report_financial).performClick();
        // One 1.60 espresso paid in cash shows three times: as the cash line, as the cash total
        // and as the selling user's line. The " +" in the pattern allows for column padding.
        has(report(), "\nCash +1\\.60\n(.*\n)*Cash total: 1\\.60\n(.*\n)*Ana Horvat +1\\.60\n");
        press(AlertDialog.BUTTON_NEUTRAL);
        // The print runs after the button press, so the test waits before reading the logs.
        Host.idleFor(300);
        // The logged lines are joined with newlines, so the same kind of pattern as for the dialog
        // text applies.
        has(ShadowLog.getLogsForTag("PrinterDummyImpl").stream().map(log -> log.msg).collect(Collectors.joining("\n")),
                "\nCash total: 1\\.60\n(.*\n)*Ana Horvat +1\\.60");
        reports.findViewById(R.id.btn_report_goods).performClick();
        // Goods report: the item name on one line, then quantity 1.00 and amount 1.60.
        has(report(), "\nEspresso\n +1\\.00 +1\\.60\n");
        Activity analytics = drawer(reports, R.integer.nav_drawer_analytics_activity_position);
        analytics.findViewById(R.id.btn_report_analytics).performClick();
        // The analytics list's first row joins the payment type with its total.
        assertEquals("Cash: 1.60", ((ListView) analytics.findViewById(R.id.report_list)).getAdapter().getItem(0));
    }

    /**
     * find rather than matches, so the pattern may match anywhere in the text. The text is the
     * assertion message, so a failure prints the whole report.
     */
    private static void has(String text, String regex) {
        assertTrue(text, Pattern.compile(regex).matcher(text).find());
    }

    /** The warehouse balance comes from the back office, one row an item; without the back office an error shows. */
    @Test
    public void warehouseBalanceFromCloud() throws Exception {
        start();
        Activity balance = drawer(pos, R.integer.nav_drawer_warehouse_balance_position);
        // The balance rows come from the back office, so the test waits for them to arrive.
        Host.idleFor(500);
        ListView rows = balance.findViewById(R.id.report_list);
        // Seven rows, one for each item in the back office data.
        assertEquals(7, rows.getAdapter().getCount());
        assertEquals("Espresso: 50.00", rows.getAdapter().getItem(0));
        balance.findViewById(R.id.btn_report_warehouse_balance).performClick();
        has(report(), "\nCheese\n +110\\.00 +___");
        // With the server stopped, the same screen is opened again from its own drawer. The load
        // then fails, and the error dialog is expected after a longer wait.
        cloud.stop();
        drawer(balance, R.integer.nav_drawer_warehouse_balance_position);
        Host.idleFor(1000);
        assertEquals(balance.getString(R.string.msg_report_failed), message(dialog()));
    }

    /** Montenegro: the daily total from the POS's receipts and the periodic report from the back office. */
    @Test
    public void montenegroReports() throws Exception {
        // The data's registration country becomes ME before activation, which gives the Montenegro
        // reporting screen.
        start("rs_registration_country", "ME");
        sellEspresso();
        Activity me = drawer(pos, R.integer.nav_drawer_me_reporting_activity_position);
        me.findViewById(R.id.btn_report_for_day_total).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        has(report(), "DAILY REPORT *\n(.*\n)*Cash +1\\.60\n");
        me.findViewById(R.id.btn_report_periodic).performClick();
        Dialog dates = dialog();
        // Each date picker is opened and confirmed with the date it shows.
        dates.findViewById(R.id.date_from).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        dates.findViewById(R.id.date_to).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        ((AlertDialog) dates).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Zero invoices: the periodic report comes from the back office, not from the receipt just
        // sold.
        has(report(), "PERIODIC REPORT *\n(.*\n)*Invoices: +0\n");
    }
}
