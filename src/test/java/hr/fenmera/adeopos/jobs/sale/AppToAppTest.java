/*
 * Drives PosActivity the way an external app would: each test builds a pos.external.request intent
 * carrying a JSON posRequest, lets Robolectric run the activity, and reads back the result intent
 * the activity finishes with. Before each test a back-office server is started and the screen
 * opened by logging in is closed, so every request starts the activity afresh. After each test the
 * server is stopped. Status requests and refused requests are answered at once. A CreateReceipt
 * request keeps the screen open until its receipt has been finished.
 */
package hr.fenmera.adeopos.jobs.sale;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import server.cloud.CloudBackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another app sends pos.external.request with a JSON posRequest to PosActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppToAppTest {

    private CloudBackOfficeServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Host.startCloud();
        // Logging in activates the device and signs a user in. The screen it returns is closed, so
        // only the activities built by request() stay open.
        Sale.close(Host.activateAndLogIn());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Starts PosActivity the way the other app does; a screen that finishes in onCreate goes no further. */
    private static PosActivity request(String json) {
        Intent intent = new Intent("pos.external.request").setClassName(RuntimeEnvironment.getApplication(), PosActivity.class.getName())
                .putExtra("posRequest", json);
        ActivityController<PosActivity> screen = Robolectric.buildActivity(PosActivity.class, intent).create();
        // A request answered during onCreate finishes the activity there. Such an activity is not
        // moved on to start and resume; only screens that stay open are driven further.
        if (!screen.get().isFinishing()) {
            screen.start().postCreate(null).resume().visible();
        }
        return screen.get();
    }

    private static String resultCode(Activity api) {
        ShadowActivity shadow = shadowOf(api);
        // Every answer, refusals included, must finish the activity with RESULT_OK. The outcome
        // itself travels as a string code in the posResultCode extra.
        assertTrue(api.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringExtra("posResultCode");
    }

    private static JsonObject result(Activity api) {
        // The code is checked for 200 before the posResult extra is parsed as a JSON object.
        assertEquals("200", resultCode(api));
        return JsonParser.parseString(shadowOf(api).getResultIntent().getStringExtra("posResult")).getAsJsonObject();
    }

    @Test
    public void statusAndRefusedRequests() throws Exception {
        JsonObject status = result(request("{\"RequestId\": \"s-1\", \"RequestType\": \"GetStatus\"}"));
        assertTrue(status.get("IsActivated").getAsBoolean());
        assertTrue(status.get("IsPosActive").getAsBoolean());
        assertEquals("10b19601-0bda-5b4e-b8b2-b220f836af78", status.get("PosIntegrationId").getAsString());

        // A request without a RequestType gets 400. The first CreateReceipt is refused with 401
        // for its user name, and the second with 404 for the item code 999. The same request shape
        // with the user and item code of the next test succeeds.
        assertEquals("400", resultCode(request("{\"RequestId\": \"x-1\"}")));
        assertEquals("401", resultCode(request("{\"RequestId\": \"x-2\", \"RequestType\": \"CreateReceipt\", \"UserName\": \"ivan\","
                + " \"Items\": [{\"ResourceCode\": \"001\", \"Qty\": 1}]}")));
        assertEquals("404", resultCode(request("{\"RequestId\": \"x-3\", \"RequestType\": \"CreateReceipt\", \"UserName\": \"marko\","
                + " \"Items\": [{\"ResourceCode\": \"999\", \"Qty\": 1}]}")));
    }

    @Test
    public void createAndFinishAReceipt() throws Exception {
        PosActivity api = request("{\"RequestId\": \"r-1\", \"RequestType\": \"CreateReceipt\", \"UserName\": \"marko\","
                + " \"AutoFiscalize\": true, \"PaymentTypeIntegrationId\": \"1f5cdb7e-3a6c-4aa3-b9f9-36564ee6574a\","
                + " \"Items\": [{\"ResourceCode\": \"001\", \"Qty\": 2}, {\"ResourceCode\": \"101\", \"Qty\": 1, \"Price\": 5.0}]}");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the screen waits 5 s before it finishes the receipt
        Sale.settle();

        JsonObject answer = result(api);
        assertEquals("r-1", answer.get("RequestId").getAsString());
        assertEquals("1/PP1/1", answer.get("ReceiptNumber").getAsString());
        assertEquals(8.2, answer.get("Total").getAsDouble(), 0.001);
        // The JIR is checked only by its length of 36 characters.
        assertEquals(36, answer.get("Jir").getAsString().length());
        Receipt receipt = api.getReceiptManager().getReceiptByIntegrationId(answer.get("ReceiptIntegrationId").getAsString());
        assertEquals("397ec52f-5fff-4c33-855e-5e6fc4c17f63", receipt.getReceiptState().getIntegrationId());
        assertEquals("marko", receipt.getPosUser().getUserName());
        // The PaymentTypeIntegrationId sent in the request selects the Card payment type.
        assertEquals("Card", receipt.getPaymentType().getName());
        // Items keep the order of the request's Items array, so index 1 is the ResourceCode 101
        // entry.
        ReceiptItem sandwich = receipt.getReceiptItemList().get(1);
        assertEquals(1.0, sandwich.getQty(), 0);
        assertEquals(5.0, sandwich.getResourcePrice(), 0.001);
    }
}
