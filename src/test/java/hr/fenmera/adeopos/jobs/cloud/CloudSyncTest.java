/*
 * Runs the POS against local cloud and token servers under Robolectric. Each test starts the
 * servers it needs, and the @After method stops whichever were started. Manual sync is checked
 * through outage and recovery: receipt upload, master-data overwrite, price changes and the update
 * install with its analytics event. The other tests advance the clock to fire the periodic jobs,
 * and run the id-token service twice to see sign-in fall back and then refresh.
 */
package hr.fenmera.adeopos.jobs.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.AutoUpdateDialogFragment;
import hr.fenmera.adeopos.intentservice.IdTokenIntentService;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.manager.IParamManager;
import hr.fenmera.adeoposlib.util.Constants;
import server.cloud.CloudBackOfficeServer;
import server.token.TokenServer;

/** The POS's synchronization with the cloud back office and its token job. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    /**
     * Integration id of the Espresso resource, used both in the POS database and in the cloud's
     * resource map.
     */
    private static final String ESPRESSO = "afd2205a-2ffd-5043-8e9b-4c155596fef5";

    private CloudBackOfficeServer cloud;
    private TokenServer tokens;

    @After
    public void stopServers() {
        // Null checks cover a test that failed before starting a server, or that never used the
        // token server.
        if (cloud != null) cloud.stop();
        if (tokens != null) tokens.stop();
    }

    /**
     * Menu > Synchronize: with the cloud away the receipt waits; then it goes up, the cloud's master
     * data replaces a local change, and the newer version is downloaded and handed to the installer;
     * a price changed in the back office is charged after the next sync.
     */
    @Test
    public void manualSyncSendsReceiptTakesMasterDataAndUpdate() throws Exception {
        cloud = Host.startCloud();
        Activity pos = Host.activateAndLogIn();
        AdeoPOSApplication app = Till.app(pos);
        Receipt receipt = Till.sell(pos, "Espresso");
        Resource espresso = app.getRepositoryProvider().getResourceRepository().find(ESPRESSO);
        // A local price change, made so the sync can be seen to replace it with the cloud's value.
        espresso.setPrice(9.99);
        app.getDaoSession().getResourceDao().update(espresso);

        // With the cloud stopped, the sync must fail and the receipt must keep its sync-required
        // flag.
        cloud.stop();
        assertTrue(Till.sync(pos).contains(app.getString(R.string.msg_alert_connection_failure)));
        assertTrue(app.getRepositoryProvider().getReceiptRepository().find(receipt.getId()).getSyncRequired());

        cloud = Host.startCloud();
        // An empty error list is the sync outcome dialog reporting success.
        assertEquals(Collections.emptyList(), Till.sync(pos));
        assertFalse(app.getRepositoryProvider().getReceiptRepository().find(receipt.getId()).getSyncRequired());
        assertTrue(((Map<?, ?>) Till.field(cloud, "receipts")).containsKey(receipt.getIntegrationId()));
        // The local 9.99 is gone: the sync took the cloud's master-data price of 1.6.
        assertEquals(1.6, app.getRepositoryProvider().getResourceRepository().find(ESPRESSO).getPrice(), 0);

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        analytics.setAnalyticsCollectionEnabled(true); // as in a release build
        // Clicks the positive button of each open update dialog, which should start the install.
        for (Fragment fragment : ((FragmentActivity) pos).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AutoUpdateDialogFragment) {
                ((AlertDialog) ((AutoUpdateDialogFragment) fragment).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        // Lets the click's posted work run before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent install = Shadows.shadowOf(pos).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("adeopos-139.apk"));
        // eventNames and eventParams are private fields of the FirebaseAnalytics class the tests
        // run with. Their last entries belong to the accept click.
        List<?> events = (List<?>) Till.field(analytics, "eventNames");
        assertEquals("AutoUpdateAccepted", events.get(events.size() - 1));
        List<?> params = (List<?>) Till.field(analytics, "eventParams");
        assertEquals(app.getBasicData().getPosIntegrationId(), ((Bundle) params.get(params.size() - 1)).getString("Pos integration id"));

        // a price changed in the back office is charged from the next sale on
        ((JsonObject) ((Map<?, ?>) Till.field(cloud, "resources")).get(ESPRESSO)).addProperty("Price", 2.75);
        assertEquals(Collections.emptyList(), Till.sync(pos));
        // A sale after the sync charges the new price; the tolerance allows for floating-point
        // totals.
        assertEquals(2.75, Till.sell(pos, "Espresso").getTotal(), 0.001);
    }

    /** A minute after the start the application's periodic jobs run: the receipt goes up, the 7Pay id token is fetched. */
    @Test
    public void scheduledJobsSendReceiptAndFetchIdToken() throws Exception {
        cloud = Host.startCloud();
        tokens = new TokenServer(TokenServer.DEFAULT_PORT, TokenServer.DATA_FILE);
        tokens.start();
        Activity pos = Host.activateAndLogIn();
        AdeoPOSApplication app = Till.app(pos);
        Receipt receipt = Till.sell(pos, "Espresso");
        // The card payment settings are saved first, and loadBasicData then makes the application
        // pick them up before the jobs run.
        app.getParamManager().saveOrUpdateParam("is_pos_payment_integration_enabled", "true");
        app.getParamManager().saveOrUpdateParam("card_payment_device_type", Constants.CARD_PAYMENT_SEVEN_PAY);
        app.loadBasicData();

        // Moves the main looper's clock a minute ahead, so the periodic jobs become due.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        Map<?, ?> cloudReceipts = (Map<?, ?>) Till.field(cloud, "receipts");
        // Polls up to 100 times, 100 ms apart, until the receipt is in the cloud and a token is
        // saved. If time runs out, the asserts below report which one is missing.
        for (int i = 0; i < 100 && (!cloudReceipts.containsKey(receipt.getIntegrationId()) || app.getParamManager().getStringParam("id_token", "").isEmpty()); i++) {
            Host.idleFor(100);
        }
        assertTrue(cloudReceipts.containsKey(receipt.getIntegrationId()));
        String idToken = app.getParamManager().getStringParam("id_token", "");
        // An id token is three base64url parts joined by dots; part 1 is the JSON claims.
        String claims = new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), StandardCharsets.UTF_8);
        // The claims are the failure message, so a mismatch shows what the token carried.
        assertTrue(claims, claims.contains("\"email\":\"pos1@bistro.test\""));
    }

    /** A refresh token the token service refuses: the POS signs in with its account instead, and refreshes next time. */
    @Test
    public void refusedRefreshTokenFallsBackToSignIn() throws Exception {
        cloud = Host.startCloud();
        tokens = new TokenServer(TokenServer.DEFAULT_PORT, TokenServer.DATA_FILE);
        tokens.start();
        AdeoPOSApplication app = Till.app(Host.activateAndLogIn());
        IParamManager params = app.getParamManager();
        // The token server refuses this refresh token, which forces the sign-in path on the first
        // fetch.
        params.saveOrUpdateParam("id_token_refresh_token", "revoked");

        String signedIn = fetchIdToken(app, "revoked");
        String refreshed = fetchIdToken(app, signedIn);
        // Sign-in and refresh each store a new refresh token, so the two differ.
        assertNotEquals(signedIn, refreshed);
        // The refresh consumed the token it used, so the token server no longer holds it.
        assertFalse(((Map<?, ?>) Till.field(tokens, "refreshTokens")).containsKey(signedIn)); // used by the refresh
        assertFalse(params.getStringParam("id_token", "").isEmpty());
    }

    /** Starts the token service as a card payment does; returns the new refresh token. */
    private static String fetchIdToken(AdeoPOSApplication app, String oldRefreshToken) throws Exception {
        // startService under Robolectric only records the intent; runStartedService then creates
        // the service and runs it.
        app.startService(new Intent(app, IdTokenIntentService.class));
        Till.runStartedService(app);
        // Polls up to 100 times, 100 ms apart, until the saved refresh token changes. On timeout
        // the old one is returned, and the caller's asserts fail.
        for (int i = 0; i < 100 && oldRefreshToken.equals(app.getParamManager().getStringParam("id_token_refresh_token", "")); i++) {
            Host.idleFor(100);
        }
        return app.getParamManager().getStringParam("id_token_refresh_token", "");
    }
}
