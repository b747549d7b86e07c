/*
 * Activates once with a back office that assigns a serial card reader, then logs in three ways and
 * checks both the user and the sale layout each login opens. The card login feeds a card number
 * through SerialPort; the password login first checks the error toasts for empty and wrong input;
 * the PIN login is reached through the login menu. The layout comes from the is_horizontal_layout
 * preference set before each relaunch, and salePage reads which fragment the sale pager shows.
 */
package hr.fenmera.adeopos.jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import android_serialport_api.SerialPort;
import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.LoginActivity;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.fragment.PosFragmentHorizontalMain;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalMain;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeopos.util.PreferenceUtil;
import server.cloud.CloudBackOfficeServer;

/** The login screen's ways in (card, user name and password, PIN) and the sale page they open. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final AdeoPOSApplication app = (AdeoPOSApplication) RuntimeEnvironment.getApplication();
    private CloudBackOfficeServer cloud;

    @After
    public void stopCloud() {
        if (cloud != null) cloud.stop();
    }

    private String loggedIn() {
        return app.getUserManager().getCurrentLoggedInUser().getUserName();
    }

    /**
     * The adapter is asked for the item at the pager's current position, and only its class is
     * checked to tell which layout was chosen.
     */
    private static Object salePage(Activity pos) {
        ViewPager pager = pos.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /**
     * shownToastCount counts all toasts shown so far, so callers pass the running total; waits up
     * to 100 × 100 ms, about 10 s.
     */
    private static void awaitToasts(int count) throws Exception {
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < count; i++) Host.idleFor(100);
    }

    @Test
    public void cardPasswordAndPinLogInAndOpenTheChosenLayout() throws Exception {
        // the back office gives the POS the serial card reader of its device
        cloud = StartSteps.startCloud("pos_rfid_reader_type", "AClass");
        Activity screen = StartSteps.launcher();
        ((EditText) screen.findViewById(R.id.activation_code)).setText(Host.OTP);
        screen.findViewById(R.id.button_activate).performClick();
        Activity login = Host.follow(screen, 60);
        // The activation dialog on the login screen is dismissed before any login steps.
        ShadowDialog.getLatestDialog().dismiss();

        // card: the reader sends the card number once the screen has opened it
        StartSteps.pause();
        // Delivers the bytes as if read from that device; the card number ends with a carriage
        // return and line feed.
        SerialPort.receive("/dev/ttyS4", "04A1B2C3\r\n".getBytes(StandardCharsets.US_ASCII));
        assertTrue(Host.follow(login, 10) instanceof PosActivity);
        assertEquals("ana", loggedIn());

        // user name and password, horizontal layout chosen in the settings
        PreferenceUtil.setSharedPreferenceValue(app, "is_horizontal_layout", true);
        login = StartSteps.launcher();
        assertTrue(login instanceof LoginActivity);
        // Both fields are empty here, which must give the first error toast.
        login.findViewById(R.id.buttonLogin).performClick();
        awaitToasts(1);
        assertEquals(login.getString(R.string.msg_username_and_password_error), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.editText1)).setText("marko");
        ((EditText) login.findViewById(R.id.editText2)).setText("ana123");
        // A real user with another user's password must give the same error, as the second toast.
        login.findViewById(R.id.buttonLogin).performClick();
        awaitToasts(2);
        assertEquals(login.getString(R.string.msg_username_and_password_error), ShadowToast.getTextOfLatestToast());
        Activity pos = Host.logIn(login, "marko", "marko123");
        assertEquals("marko", loggedIn());
        assertTrue(salePage(pos) instanceof PosFragmentHorizontalMain);

        // PIN, switched to from the login menu, vertical layout
        PreferenceUtil.setSharedPreferenceValue(app, "is_horizontal_layout", false);
        login = StartSteps.launcher();
        login.findViewById(R.id.login_menu_icon).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        // The first item of the login menu popup switches the screen to PIN entry.
        assertEquals(View.VISIBLE, login.findViewById(R.id.pin_login_wrapper).getVisibility());
        // Each digit is clicked by finding the button showing that text inside the PIN view.
        for (String key : new String[]{"1", "2", "3", "4"}) StartSteps.tap(login.findViewById(R.id.pinLockView), key);
        pos = Host.follow(login, 10);
        assertEquals("ana", loggedIn());
        assertTrue(salePage(pos) instanceof PosFragmentVerticalMain);
    }
}
