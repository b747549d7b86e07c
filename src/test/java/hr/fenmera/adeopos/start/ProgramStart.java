/*
 * Runs the program step by step from system properties rather than asserting anything: launch,
 * optional activation, optional login, with show called after each step to print the screen and
 * write its picture. The activation and login steps reuse Host.follow and Host.logIn, and the
 * cloud server is stopped in a finally block even when a step throws.
 */
package hr.fenmera.adeopos.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.LoginActivity;
import server.cloud.CloudBackOfficeServer;

/**
 * Starts the program under Robolectric (the host) the way the launcher does, with the cloud back office
 * stand-in on 127.0.0.1:8460, and takes the steps given as system properties: -Dotp=CODE activates with a
 * one-time code (-Ddemo=true: demo activation), -Duser=NAME -Dpassword=PASS logs in. After each step it
 * prints the screen's texts and writes a PNG of the window to target/screens/.
 * Not part of the test run (its name ends in no "Test"); see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        CloudBackOfficeServer cloud = Host.startCloud();
        try {
            Activity screen = Host.launch(new Intent(Intent.ACTION_MAIN).setClassName("hr.fenmera.adeopos", LoginActivity.class.getName()));
            Host.show(screen);
            String otp = System.getProperty("otp");
            // Boolean.getBoolean reads the system property "demo" and is true only for the text
            // "true", ignoring case.
            boolean demo = Boolean.getBoolean("demo");
            // Demo alone also runs this step, pressing the demo button with the code field left as
            // it is.
            if (otp != null || demo) {
                if (otp != null) ((EditText) screen.findViewById(R.id.activation_code)).setText(otp);
                screen.findViewById(demo ? R.id.button_activate_demo : R.id.button_activate).performClick();
                screen = Host.follow(screen, 60);
                Host.show(screen);
            }
            String user = System.getProperty("user");
            if (user != null) {
                // A missing password is passed as the empty string.
                screen = Host.logIn(screen, user, System.getProperty("password", ""));
                Host.show(screen);
            }
        } finally {
            cloud.stop();
        }
    }
}
