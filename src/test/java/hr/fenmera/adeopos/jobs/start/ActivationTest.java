/*
 * Runs the activation screen with a CloudBackOfficeServer started through Host.startCloud, or with
 * none running, and checks which screen the flow ends on and which message it shows. activate
 * types a code, presses activate and lets StartSteps follow the screens that start, returning the
 * one reached. Tests change the default time zone so the device's zone matches or differs from the
 * company's. tearDown restores the zone saved when the instance was created and stops any server.
 */
package hr.fenmera.adeopos.jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.ActivationActivity;
import hr.fenmera.adeopos.activity.LoginActivity;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import server.cloud.CloudBackOfficeServer;

/** Activation by one-time code, its result and its messages. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /**
     * Captured when the instance is created, before any test changes it; JUnit creates one
     * instance per test.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private CloudBackOfficeServer cloud;

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
        // The cloud field is null in a test that ends before starting a server.
        if (cloud != null) cloud.stop();
    }

    private static Activity activate(Activity screen, String code) throws Exception {
        StartSteps.pause();
        ((EditText) screen.findViewById(R.id.activation_code)).setText(code);
        screen.findViewById(R.id.button_activate).performClick();
        // StartSteps follows the screens the activate click started, with 60 as its limit.
        return StartSteps.follow(screen, 60);
    }

    @Test
    public void codeFillsNewDatabaseAndLoginShowsResult() throws Exception {
        // With this zone the activation finishes with the plain completion message, without the
        // clock warning.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zagreb"));
        cloud = Host.startCloud();
        Activity login = activate(StartSteps.launcher(), Host.OTP);

        assertTrue(login instanceof LoginActivity);
        assertEquals(login.getString(R.string.msg_activation_complete), StartSteps.dialogMessage());
        AdeoPOSApplication app = (AdeoPOSApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.isActivated());
        DaoSession db = app.getDaoSession();
        JsonObject data = StartSteps.cloudData();
        // Each table's count must equal the size of the matching array in the back office data, so
        // every entry was stored exactly once.
        assertEquals(data.getAsJsonArray("PosUsers").size(), db.getPosUserDao().count());
        assertEquals(data.getAsJsonArray("Resources").size(), db.getResourceDao().count());
        assertEquals(data.getAsJsonArray("PaymentTypes").size(), db.getPaymentTypeDao().count());
        assertEquals(data.getAsJsonArray("Partners").size(), db.getPartnerDao().count());
        assertEquals("Test Bistro d.o.o.", app.getParamManager().getStringParam("company_name"));
        // One resource is looked up by its id from the data to check that its name was stored.
        assertEquals("Espresso", app.getRepositoryProvider().getResourceRepository().find("afd2205a-2ffd-5043-8e9b-4c155596fef5").getName());
    }

    @Test
    public void noConnectionEmptyAndWrongCodeGiveMessagesAndClockWarningOpensDateSettings() throws Exception {
        Activity screen = StartSteps.launcher();
        // With no server running, the flow stays on the activation screen and shows the connection
        // failure.
        assertTrue(activate(screen, Host.OTP) instanceof ActivationActivity);
        assertEquals(screen.getString(R.string.msg_alert_connection_failure), StartSteps.dialogMessage());
        // Each error dialog is dismissed so the next attempt starts with no dialog over the
        // screen.
        ShadowDialog.getLatestDialog().dismiss();

        cloud = Host.startCloud();
        activate(screen, "");
        assertEquals(screen.getString(R.string.msg_activation_code_required), StartSteps.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(activate(screen, "000000") instanceof ActivationActivity);
        // This message is compared as a literal, not as a resource string.
        assertEquals("The activation code is not valid or was already used.", StartSteps.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // None of the failed attempts activated the application.
        assertFalse(((AdeoPOSApplication) RuntimeEnvironment.getApplication()).isActivated());

        // the device's time zone is not the company's: activated, with a warning that leads to the date settings
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The same code still activates here, because none of the earlier attempts succeeded.
        Activity login = activate(screen, Host.OTP);
        assertTrue(login instanceof LoginActivity);
        assertEquals(login.getString(R.string.msg_activation_complete_with_warning), StartSteps.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(200);
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
    }
}
