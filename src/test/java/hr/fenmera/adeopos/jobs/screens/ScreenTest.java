/*
 * Base for the drawer screens' tests. start writes a copy of the back office data with chosen
 * parameters replaced, serves it from a new CloudBackOfficeServer, activates and logs in, and
 * leaves the sale screen in pos; stopCloud shuts the server after each test. drawer and menu open
 * a screen and launch what it started through next. dialog, press, message and report act on the
 * latest dialog after idling the main looper. start must run first, because app() and every screen
 * derive from pos.
 */
package hr.fenmera.adeopos.jobs.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.start.Host;
import server.cloud.CloudBackOfficeServer;

/** The drawer screens' tests: cloud stand-in up, activated and logged in (PosActivity), and the ways a user opens a screen. */
abstract class ScreenTest {

    /**
     * Kept so that tests can stop it mid-test and the after-method can stop it at the end. It is
     * null if start never ran.
     */
    CloudBackOfficeServer cloud;
    Activity pos;

    /** Activation and login with the cloud stand-in's data, with the given parameters (key, value, ...) changed. */
    void start(String... parameters) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(CloudBackOfficeServer.DATA_FILE)), StandardCharsets.UTF_8);
        // Parameters come in key/value pairs, so an odd count fails with an index error at i + 1.
        for (int i = 0; i < parameters.length; i += 2) {
            // The pattern finds the first "Key": "<key>", "Value": "<old>" entry, keeps the key
            // part as $1 and writes the new value in quotes. For example,
            // ("rs_registration_country", "ME") rewrites that entry's value to "ME". A key that is
            // not in the data leaves the data unchanged.
            data = data.replaceFirst("(\"Key\": \"" + parameters[i] + "\",\\s*\"Value\": )\"[^\"]*\"", "$1\"" + parameters[i + 1] + "\"");
        }
        // The changed data goes to a temporary file, so DATA_FILE itself is never rewritten.
        File file = File.createTempFile("cloud-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        cloud = new CloudBackOfficeServer(CloudBackOfficeServer.DEFAULT_PORT, file.getPath());
        cloud.start();
        pos = Host.activateAndLogIn();
    }

    @After
    public void stopCloud() {
        if (cloud != null) cloud.stop();
    }

    AdeoPOSApplication app() {
        return (AdeoPOSApplication) pos.getApplicationContext();
    }

    /** The company moved to another country on the POS (Slovakia: activation would need the eKasa device). */
    void country(String code) {
        app().getParamManager().saveOrUpdateParam("rs_registration_country", code);
        // The order matters: the parameter is saved first, then basic data is reloaded from the
        // parameters, then the fiscalization provider is rebuilt for the new country.
        app().loadBasicData();
        app().reinitFiscalizationProvider();
    }

    /** Opens a shift from its screen, then sells one espresso in cash on the sale screen (finish and print). */
    void sellEspresso() throws Exception {
        drawer(pos, R.integer.nav_drawer_fiscal_period_list_activity_position).findViewById(R.id.fab).performClick();
        tap(pos.getWindow().getDecorView(), "Drinks");
        tap(pos.getWindow().getDecorView(), "Espresso");
        pos.findViewById(R.id.button_fiskal_print).performClick();
        // Finishing the sale empties the current receipt. The loop polls up to 100 times, 100 ms
        // apart. If the receipt never empties, the loop simply ends and later assertions fail.
        for (int i = 0; i < 100 && !((PosActivity) pos).getReceiptManager().getCurrentReceipt().getReceiptItemList().isEmpty(); i++) {
            Host.idleFor(100);
        }
    }

    /**
     * Depth-first search for the first view whose text equals the given text; returns true once it
     * has clicked one. In an AdapterView, every row's view is built with getView and cast to
     * TextView, so the rows must be TextViews.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (text.contentEquals(((TextView) list.getAdapter().getView(i, null, list)).getText())) {
                    return list.performItemClick(null, i, i);
                }
            }
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        // An AdapterView is also a ViewGroup, so its attached children are searched too when no
        // row matched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps a drawer entry of the screen and opens what it starts (null: nothing started). */
    static Activity drawer(Activity screen, int positionResId) throws Exception {
        int position = screen.getResources().getInteger(positionResId);
        ((ListView) screen.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        // The drawer tap starts the next screen through posted work, so the looper runs for 300 ms
        // before the started intent is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return next(screen);
    }

    /** Picks an options menu item of the screen and opens what it starts (null: nothing started). */
    static Activity menu(Activity screen, int itemId) throws Exception {
        Shadows.shadowOf(screen).clickMenuItem(itemId);
        ShadowLooper.idleMainLooper();
        return next(screen);
    }

    static Activity next(Activity screen) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started screen is launched
        // only once. A second call returns a later intent or null.
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        return next == null ? null : Host.launch(next);
    }

    static Dialog dialog() {
        // Idling first lets a dialog that is shown from posted work exist before the latest one is
        // taken.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The text of the report dialog a report button opened. */
    static String report() throws Exception {
        // Reports are built after the button click, so the test waits 300 ms before reading the
        // dialog's text.
        Host.idleFor(300);
        return ((TextView) dialog().findViewById(R.id.report_text)).getText().toString();
    }

    static void press(int button) {
        // Screens show either the androidx AlertDialog or the platform one. Both use the same
        // DialogInterface button constants, so a single button id works for either.
        Dialog dialog = dialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button) : ((android.app.AlertDialog) dialog).getButton(button)).performClick();
        ShadowLooper.idleMainLooper();
    }
}
