/*
 * Drives the app from a cold launch through activation and then a restart of its setup, checking
 * which app-wide objects exist at each stage. Before activation the launcher lands on the
 * activation screen with no database session or user manager, yet the cloud service and both
 * periodic WorkManager jobs already exist. After activating with the shared one-time code,
 * onCreate is run again on the same Application object, which must rebuild the session, managers
 * and fiscalization provider from the production database. The cloud server field is shared with
 * the @After hook so the server is stopped even when an assertion fails.
 */
package hr.fenmera.adeopos.jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.TestAdeoPOSApplication;
import hr.fenmera.adeopos.activity.ActivationActivity;
import hr.fenmera.adeopos.activity.LoginActivity;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import server.cloud.CloudBackOfficeServer;

import static org.robolectric.Shadows.shadowOf;

/** The application's start and the launcher, before and after activation. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    private CloudBackOfficeServer cloud;

    @After
    public void stopCloud() {
        // The server is only assigned once activation starts, so a failure before that leaves the
        // field null.
        if (cloud != null) cloud.stop();
    }

    @Test
    public void startsOnActivationUntilActivatedThenBuildsDatabaseManagersJobsAndProvider() throws Exception {
        AdeoPOSApplication app = (AdeoPOSApplication) RuntimeEnvironment.getApplication();
        Activity screen = StartSteps.launcher();
        assertTrue(screen instanceof ActivationActivity);
        assertNull(app.getDaoSession());
        assertNull(app.getUserManager());
        assertNotNull(app.getCloudService());

        // a minute after the start both periodic jobs are in WorkManager
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // get(10, SECONDS) blocks on WorkManager's future; exactly one entry per unique name that
        // is not finished means each periodic job was enqueued once and is still scheduled.
        for (String work : new String[]{"POS_JOBS_WORK", "ID_TOKEN_WORK"}) {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(work).get(10, TimeUnit.SECONDS);
            assertEquals(work, 1, infos.size());
            assertFalse(work, infos.get(0).getState().isFinished());
        }

        cloud = Host.startCloud();
        ((EditText) screen.findViewById(R.id.activation_code)).setText(Host.OTP);
        screen.findViewById(R.id.button_activate).performClick();
        assertTrue(Host.follow(screen, 60) instanceof LoginActivity);
        // Kept so the check after the restart can prove the session was replaced rather than
        // reused.
        DaoSession activationSession = app.getDaoSession();

        // the process starts again (a new process has no WorkManager yet): the production database makes
        // the POS activated
        ((TestAdeoPOSApplication) app).afterTest(null);
        // onCreate is called by hand because the runner calls it only once per test;
        // afterTest(null) runs just before it.
        app.onCreate();
        assertTrue(app.isActivated());
        assertNotSame(activationSession, app.getDaoSession());
        assertEquals("ana", app.getUserManager().getAllPosUsers().get(0).getUserName());
        assertNotNull(app.getPosManager());
        assertNotNull(app.getCloudSyncService());
        assertEquals("Test Bistro d.o.o.", app.getBasicData().getCompanyName());
        // The provider appears asynchronously, so this polls up to 50 times at 100 ms (about 5 s)
        // before the assertion below.
        for (int i = 0; i < 50 && app.getPosManager().getReceiptManager().getFiscalizationProvider() == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(app.getPosManager().getReceiptManager().getFiscalizationProvider());

        // A second launch after activation must stay on the login screen rather than finishing and
        // handing over, and its header joins the company name with a device label.
        Activity login = StartSteps.launcher();
        assertTrue(login instanceof LoginActivity);
        assertFalse(login.isFinishing());
        assertEquals("Test Bistro d.o.o. PP1/1", ((TextView) login.findViewById(R.id.text_company_data)).getText().toString());
    }
}
