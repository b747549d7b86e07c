/*
 * Sends the POS an app-to-app print request for a receipt that does not exist. It checks the crash
 * report's custom keys and user id, and the request and response rows in the event log. A later
 * error report must have cleared this error's codes.
 */
package hr.fenmera.adeopos.jobs.cloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import server.cloud.CloudBackOfficeServer;

/** An error goes to the crash reports with the POS's context, the event goes to the database's event log. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    private CloudBackOfficeServer cloud;

    @After
    public void stopCloud() {
        if (cloud != null) cloud.stop();
    }

    @Test
    public void refusedAppRequestIsReportedAndLogged() throws Exception {
        cloud = Host.startCloud();
        AdeoPOSApplication app = Till.app(Host.activateAndLogIn());
        // The receipt id matches no receipt, so the request must fail with 404.
        String request = "{\"RequestType\":\"PrintReceipt\",\"ReceiptIntegrationId\":\"no-such-receipt\"}";
        // create() runs onCreate, which handles the external request carried by the intent.
        Robolectric.buildActivity(PosActivity.class, new Intent("pos.external.request")
                .setClassName(app, PosActivity.class.getName()).putExtra("posRequest", request)).create();

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        @SuppressWarnings("unchecked")
        Map<String, String> keys = (Map<String, String>) Till.field(crashlytics, "customKeys");
        assertEquals("PosActivity", keys.get("TAG"));
        assertEquals("404", keys.get("errorCode"));
        assertEquals("no-such-receipt", keys.get("errorDetails"));
        assertEquals(request, keys.get("ExternalRequestJson"));
        assertEquals(app.getBasicData().getPosIntegrationId(), keys.get("Pos integration id"));
        assertEquals(app.getBasicData().getPosIntegrationId(), Till.field(crashlytics, "userId"));

        List<String> log = new ArrayList<>();
        for (EventLog entry : app.getDaoSession().getEventLogDao().loadAll()) {
            log.add(entry.getEventKey() + " " + entry.getData() + " " + entry.getSyncRequired());
        }
        // Both entries are logged in request-then-response order and marked for sync, so they go
        // to the cloud later.
        assertEquals(Arrays.asList("KEY_APP_2_APP_REQUEST " + request + " true", "KEY_APP_2_APP_RESPONSE posResultCode=404 true"), log);

        // the next report carries none of this error's codes
        LoggingUtil.e("Next", new IllegalStateException("other"));
        assertEquals("Next", keys.get("TAG"));
        // The codes are reset to empty strings, not removed, so get returns "" rather than null.
        assertEquals("", keys.get("errorCode"));
        assertEquals("", keys.get("errorDetails"));
    }
}
