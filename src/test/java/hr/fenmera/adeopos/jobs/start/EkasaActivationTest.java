/*
 * Activates a POS whose cloud parameters enable registration for the SK country, then plays the
 * external fiscal app that the POS reaches by starting a service with an intent and expects to
 * answer with a broadcast. Each write the POS sends is kept in ekasaData under its request type,
 * and status replies are computed from that map, so the POS sees the data it just wrote as
 * present. The test ends on the login screen with the completion dialog and checks that the three
 * written values match the cloud parameters unchanged.
 */
package hr.fenmera.adeopos.jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.EkasaActivationActivity;
import hr.fenmera.adeopos.activity.LoginActivity;
import hr.fenmera.adeopos.start.Host;
import server.cloud.CloudBackOfficeServer;

/** A Slovak company's POS writes its identity and authentication data into the eKasa app. */
@RunWith(RobolectricTestRunner.class)
public class EkasaActivationTest {

    /**
     * Both values are Base64 text because the cloud parameters carry them that way and the written
     * fields are compared to these exact strings.
     */
    private static final String IDENTITY = base64("<IdentityData><OrganizationUnit><CashRegisterType>STANDARD</CashRegisterType></OrganizationUnit></IdentityData>");
    private static final String AUTHENTICATION = base64("<AuthData><Certificate>MIIB</Certificate></AuthData>");

    /** What the eKasa app keeps: the data written to it, by request type. */
    private final Map<String, JSONObject> ekasaData = new HashMap<>();
    private CloudBackOfficeServer cloud;

    @After
    public void stopCloud() {
        if (cloud != null) cloud.stop();
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The eKasa app, answering each request the POS starts it with by broadcast, while the screen
     * runs: writes are kept, the status tells what is kept. Returns the screen started next.
     */
    private Activity withEkasaApp(Activity screen, int seconds) throws Exception {
        // seconds * 10 ticks of 100 ms each, so 30 gives about 30 s.
        for (int i = 0; i < seconds * 10; i++) {
            Host.idleFor(100);
            // getNextStartedService removes one intent per call, so queued requests are answered
            // one per tick, in the order they were started.
            Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (request != null && "galmelia.ekasa".equals(request.getAction())) {
                String type = request.getStringExtra("req_type");
                String response = null;
                // identificationDataIsPresent turns true only after an identification_write was
                // kept, and authenticationDataStatus reads VALID only after an
                // authentication_write, otherwise MISSING.
                if ("status".equals(type)) {
                    response = new JSONObject().put("chduStatus", "OK").put("printerWidthResolution", 384)
                            .put("identificationDataIsPresent", ekasaData.containsKey("identification_write"))
                            .put("authenticationDataStatus", ekasaData.containsKey("authentication_write") ? "VALID" : "MISSING").toString();
                } else {
                    // Every other request type counts as a write; its "request" extra is parsed
                    // and stored, a repeated type replaces the earlier one, and response stays
                    // null.
                    ekasaData.put(type, new JSONObject(request.getStringExtra("request")));
                }
                // The reply type is the request type plus "_resp", for example "status" becomes
                // "status_resp", and the error code is always NO_ERROR.
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent("galmelia.ekasa").putExtra("resp_type", type + "_resp")
                        .putExtra("error_code", "NO_ERROR").putExtra("response", response));
            }
            // Checked after each answer so the loop ends as soon as the screen hands over; on
            // timeout the same screen is returned.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return Host.launch(next);
            }
        }
        return screen;
    }

    @Test
    public void slovakActivationWritesCloudDataToEkasaAppThenLogsIn() throws Exception {
        // Arguments are key and value pairs overriding those cloud parameters before the server
        // starts.
        cloud = StartSteps.startCloud("rs_registration_country", "SK", "rs_registration_enabled", "true",
                "sk_identity_data", IDENTITY, "certificate_base64", AUTHENTICATION, "certificate_password", "ekasa-pass");
        Activity screen = StartSteps.launcher();
        ((EditText) screen.findViewById(R.id.activation_code)).setText(Host.OTP);
        screen.findViewById(R.id.button_activate).performClick();
        Activity ekasa = Host.follow(screen, 60);
        assertTrue(ekasa instanceof EkasaActivationActivity);

        ekasa.findViewById(R.id.buttonActivateEkasa).performClick();
        Activity login = withEkasaApp(ekasa, 30);
        assertTrue(login instanceof LoginActivity);
        // dialogMessage returns null for a progress dialog or none, so this requires the
        // completion message dialog to be open on the login screen.
        assertEquals(login.getString(R.string.msg_activation_complete), StartSteps.dialogMessage());
        assertEquals(IDENTITY, ekasaData.get("identification_write").getString("identityData"));
        assertEquals(AUTHENTICATION, ekasaData.get("authentication_write").getString("authenticationData"));
        assertEquals("ekasa-pass", ekasaData.get("authentication_write").getString("password"));
    }
}
