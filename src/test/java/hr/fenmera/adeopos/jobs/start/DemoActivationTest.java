/*
 * Runs the demo activation path: starts the cloud server, enters the one-time code and presses the
 * demo button, then follows screen hand-overs until the sale screen opens without any typed login.
 * It then checks that only the demo database file was created and that the app still reports
 * itself as not activated, so demo use never marks the POS activated.
 */
package hr.fenmera.adeopos.jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.LoginActivity;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.start.Host;
import server.cloud.CloudBackOfficeServer;

/** Demo activation into the demo database, then the demo login straight to the sale. */
@RunWith(RobolectricTestRunner.class)
public class DemoActivationTest {

    private CloudBackOfficeServer cloud;

    @After
    public void stopCloud() {
        if (cloud != null) cloud.stop();
    }

    @Test
    public void demoCodeFillsDemoDatabaseAndLogsTheFirstActiveUserIn() throws Exception {
        cloud = Host.startCloud();
        AdeoPOSApplication app = (AdeoPOSApplication) RuntimeEnvironment.getApplication();
        Activity screen = StartSteps.launcher();
        ((EditText) screen.findViewById(R.id.activation_code)).setText(Host.OTP);
        screen.findViewById(R.id.button_activate_demo).performClick();
        // the login screen hands over by itself, with no user name typed
        Activity pos = Host.follow(screen, 60);
        // follow returns as soon as any screen starts, so the login screen may come back first; a
        // second follow of up to 30 s waits for its automatic hand-over.
        if (pos instanceof LoginActivity) pos = Host.follow(pos, 30);
        assertTrue(pos instanceof PosActivity);
        assertEquals("ana", app.getUserManager().getCurrentLoggedInUser().getUserName());
        assertTrue(app.getDatabasePath(app.getString(R.string.app_demo_db_file_name)).exists());
        assertFalse(app.getDatabasePath(app.getString(R.string.app_production_db_file_name)).exists());
        assertFalse(app.isActivated());
    }
}
