/*
 * Tests the Slovak fiscal path, where the POS starts a service intent to the eKasa app and reads
 * that app's reply from a broadcast. eKasaRequest plays the app's receiving side by polling
 * Robolectric's record of started services, and answer sends the reply back. Each test waits for
 * the POS request, inspects it, answers it, and then polls until the POS has acted on the reply. A
 * back-office server runs around every test through setUp and tearDown.
 */
package hr.fenmera.adeoposlib.jobs.fiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.EKasaStatusActivity;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import server.cloud.CloudBackOfficeServer;

/** Slovakia: the eKasa app, reached by an intent to its service, answers by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class FiscalSkTest {

    /** The eKasa app's status answer. */
    private static final String STATUS = "{\"chduStatus\":\"OK\",\"identificationDataIsPresent\":true,\"authenticationDataStatus\":\"VALID\","
            + "\"chduFreeSpace\":\"97 %\",\"lastConnectionStatus\":\"OK\",\"printerWidthResolution\":384,\"unsentReceiptCount\":2}";

    private CloudBackOfficeServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Host.startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** The eKasa app's side: the next request the POS sent to its service (at most 30 s). */
    private static Intent eKasaRequest(Activity activity) throws Exception {
        // A one-slot array lets the polling lambda store the intent, because a lambda cannot
        // assign a local variable.
        Intent[] request = new Intent[1];
        Fiscal.until(() -> (request[0] = Shadows.shadowOf(activity.getApplication()).getNextStartedService()) != null);
        // The request must target the eKasa app's package as well as carry the right extras.
        assertEquals("sk.galmelia.ekasa", request[0].getPackage());
        return request[0];
    }

    /** The eKasa app's answer: a broadcast to the requesting app with the reply of the request's type. */
    private static void answer(Activity activity, Intent request, String response) {
        // The reply goes only to the package named in the request's source extra. Its type is the
        // request type plus _resp, so register_receipt becomes register_receipt_resp and status
        // becomes status_resp.
        activity.sendBroadcast(new Intent("galmelia.ekasa").setPackage(request.getStringExtra("source"))
                .putExtra("resp_type", request.getStringExtra("req_type") + "_resp")
                .putExtra("error_code", "NO_ERROR")
                .putExtra("response", response));
    }

    @Test
    public void receiptRegisteredByEKasaAppGetsItsIdAndOkp() throws Exception {
        Activity pos = Host.activateAndLogIn();
        // a non-movable cash register: no POS location needed
        Fiscal.useCountry(pos, "SK", "sk_identity_data", Fiscal.base64(
                "<IdentityData><OrganizationUnit><CashRegisterType>STANDARD</CashRegisterType></OrganizationUnit></IdentityData>".getBytes(StandardCharsets.UTF_8)));
        Fiscal.openShift(pos);
        String id = Fiscal.sell(pos, Fiscal.ESPRESSO, 2).getIntegrationId();
        // This click on the fiscal screen comes before the wait below, which expects a
        // register_receipt request by then.
        pos.findViewById(R.id.button_fiskal_cancel).performClick();

        Intent request = eKasaRequest(pos);
        assertEquals("register_receipt", request.getStringExtra("req_type"));
        JsonObject receipt = JsonParser.parseString(request.getStringExtra("request")).getAsJsonObject();
        assertEquals("CashReceipt", receipt.get("receiptType").getAsString());
        // The amount is two espressos at 1.60, sent as a string with two decimals.
        assertEquals("3.20", receipt.get("amount").getAsString());
        assertEquals("Espresso", receipt.getAsJsonArray("items").get(0).getAsJsonObject().get("name").getAsString());
        answer(pos, request, "{\"receiptId\":\"O-0A1B2C3D4E5F46A7B8C9D0E1F2A3B4C5\",\"okp\":\"8A1B2C3D-4E5F6071-8293A4B5-C6D7E8F9-0A1B2C3D\","
                + "\"registrationId\":\"1\",\"createDate\":\"01.03.2025 10:15:30\"}");
        // The broadcast is handled asynchronously, so the test polls until the stored receipt has
        // its id instead of reading it at once.
        Fiscal.until(() -> Fiscal.stored(pos, id).getJir() != null);

        Receipt stored = Fiscal.stored(pos, id);
        // The eKasa receiptId is stored in the receipt's JIR field and okp in its ZK field.
        assertEquals("O-0A1B2C3D4E5F46A7B8C9D0E1F2A3B4C5", stored.getJir());
        assertEquals("8A1B2C3D-4E5F6071-8293A4B5-C6D7E8F9-0A1B2C3D", stored.getZk());
        assertEquals("397ec52f-5fff-4c33-855e-5e6fc4c17f63", stored.getReceiptState().getIntegrationId());
    }

    @Test
    public void statusScreenShowsTheEKasaAppsStatus() throws Exception {
        Activity pos = Host.activateAndLogIn();
        Fiscal.useCountry(pos, "SK");
        Activity status = Host.launch(new Intent(pos, EKasaStatusActivity.class));
        status.findViewById(R.id.show_ekasa_status).performClick();

        Intent request = eKasaRequest(status);
        assertEquals("status", request.getStringExtra("req_type"));
        answer(status, request, STATUS);
        TextView[] report = new TextView[1];
        // Waits until a dialog exists and contains the report view; the array again carries the
        // view out of the lambda.
        Fiscal.until(() -> ShadowDialog.getLatestDialog() != null && (report[0] = ShadowDialog.getLatestDialog().findViewById(R.id.report_text)) != null);

        assertNotNull(report[0]);
        // STATUS has no space after its colons, so finding "unsentReceiptCount": 2 shows the
        // screen reformats the JSON. The report text doubles as the failure message.
        assertTrue(report[0].getText().toString(), report[0].getText().toString().contains("\"unsentReceiptCount\": 2"));
    }

    @Test
    public void statusAnsweredWhileTheScreenIsLeftShowsOnReturn() throws Exception {
        Activity pos = Host.activateAndLogIn();
        Fiscal.useCountry(pos, "SK");
        // A controller lets the test drive the screen's lifecycle, unlike Host.launch, and setup
        // brings the screen to the resumed state.
        ActivityController<EKasaStatusActivity> screen = Robolectric.buildActivity(EKasaStatusActivity.class, new Intent(pos, EKasaStatusActivity.class)).setup();
        EKasaStatusActivity status = screen.get();
        status.findViewById(R.id.show_ekasa_status).performClick();
        Intent request = eKasaRequest(status);
        // The screen is stopped before the reply arrives, so the reply is handled while the screen
        // is not visible.
        screen.pause().stop();
        answer(status, request, STATUS);
        // The dialog fragment gets added even while the screen is stopped, and polling for its tag
        // confirms the reply was handled.
        Fiscal.until(() -> status.getSupportFragmentManager().findFragmentByTag("ReportDialogFragment") != null);
        screen.start().resume();
        // Gives the resumed screen 300 ms so the dialog is shown before it is looked up.
        Host.idleFor(300);

        TextView report = ShadowDialog.getLatestDialog().findViewById(R.id.report_text);
        assertTrue(report.getText().toString(), report.getText().toString().contains("\"unsentReceiptCount\": 2"));
    }
}
