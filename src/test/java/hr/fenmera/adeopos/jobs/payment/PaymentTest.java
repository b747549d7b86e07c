/*
 * Each test builds a POS screen through start, which rewrites the back office data with the test's
 * parameters, runs the server, activates, logs in and opens a shift. It then clicks an item, picks
 * the payment type in the spinner and taps the finish button. The payment app's side is played by
 * request and answer, or by a broadcast, a new intent or a phone call to the mobile payment
 * server. The outcome is read back from the stored payments and receipt states. The cloud field is
 * shared with stop, which shuts the server down after each test even when an assertion fails.
 */
package hr.fenmera.adeopos.jobs.payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.braveno.epos.integrationlib.common.ProcessInfoInitProvider;
import co.braveno.epos.models.common.Currency;
import co.braveno.epos.models.mappers.HandlerApp;
import co.braveno.epos.models.mappers.IntentExtrasKt;
import co.braveno.epos.models.mappers.ResponseModelToIntentKt;
import co.braveno.epos.models.response.ExtendedData;
import co.braveno.epos.models.response.SalePaymentResponse;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MessageDialogFragmentOk;
import hr.fenmera.adeopos.gui.dialog.dialogfragment.MobilePaymentQRCodeDialogFragment;
import hr.fenmera.adeopos.helper.MobilePaymentHelper;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.manager.ParamManager;
import mobilepayment.server.MobilePaymentServer;
import server.cloud.CloudBackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card payments through the terminal the back office configures (myPOS answering by activity
 * result, Teya through its dispatcher and response broadcast), and mobile QR payments: a sale on the
 * POS screen, the payment app or the customer's phone answering, the receipt's payment stored, and
 * its cancellation paid back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {

    /**
     * Set by start and read by stop; it stays null when a test fails before start reaches the
     * server, which is why stop checks it.
     */
    private CloudBackOfficeServer cloud;

    @After
    public void stop() {
        if (cloud != null) cloud.stop();
    }

    @Test
    public void myPosCardSaleAndCancel() throws Exception {
        // Cappuccino costs 2.20 EUR here, which is the amount every request and stored payment
        // below is checked against.
        PosActivity pos = start(Map.of("is_pos_payment_integration_enabled", "true",
                "card_payment_device_type", "MyPosA920CardIntegrated", "void_transaction_validity_period", "0"));
        click(pos.getWindow().getDecorView(), "Cappuccino");
        pay(pos, "Card");
        tap(pos.findViewById(R.id.button_fiskal_print));
        // The sale goes out with request code 771; the refund below uses 772 and the void 773, and
        // request skips any other starts queued in between.
        Intent sale = request(pos, 771);
        assertEquals("com.fenlalio.transaction.PAYMENT", sale.getAction());
        assertEquals(2.2, sale.getDoubleExtra("amount", 0), 0.001);
        assertEquals("EUR", sale.getStringExtra("currency"));
        // A status 1 answer with a response code makes the screen show the card failure dialog,
        // and nothing is stored, so the receipt stays open for a second try.
        answer(pos, sale, Activity.RESULT_OK, new Intent().putExtra("status", 1).putExtra("response_code", "05"));
        assertTrue(okDialog(pos).startsWith("Card payment failed"));
        assertTrue(payments(pos).isEmpty());

        // Tapping finish again sends a fresh 771 request, and the status 0 answer carrying STAN
        // and authorization code is what the void later reuses.
        tap(pos.findViewById(R.id.button_fiskal_print));
        answer(pos, request(pos, 771), Activity.RESULT_OK, new Intent().putExtra("status", 0).putExtra("STAN", 4711)
                .putExtra("authorization_code", "A1B2C3").putExtra("date_time", "250101120000"));
        Payment paid = payments(pos).get(0);
        assertEquals("POS_SCHEMA_MYPOS_INTEGRATED_PAYMENT_V1", paid.getObjectType());
        assertTrue(paid.getResponse().contains("\"authorizationCode\":\"A1B2C3\""));
        assertEquals("Registered", pos.getReceiptManager().getReceiptByIntegrationId(paid.getReceiptIntegrationId()).getReceiptState().getName());

        // the receipt carries the last card transaction, so its cancellation voids it; the terminal refuses, a refund follows
        cancelNewest(pos);
        Intent voidRequest = request(pos, 773);
        assertEquals(4711, voidRequest.getIntExtra("STAN", 0));
        assertEquals("A1B2C3", voidRequest.getStringExtra("authorization_code"));
        // The void is answered with RESULT_CANCELED and status 5; the screen then falls back to a
        // refund, so the next expected start is 772.
        answer(pos, voidRequest, Activity.RESULT_CANCELED, new Intent("com.fenlalio.transaction.VOID_EX").putExtra("status", 5));
        Intent refund = request(pos, 772);
        assertEquals("com.fenlalio.transaction.REFUND", refund.getAction());
        assertEquals(2.2, refund.getDoubleExtra("amount", 0), 0.001);
        answer(pos, refund, Activity.RESULT_OK, new Intent().putExtra("status", 0).putExtra("STAN", 4712)
                .putExtra("authorization_code", "D4E5F6").putExtra("date_time", "250101120500"));
        // Payments load in insertion order here, so index 0 is the sale and index 1 the refund,
        // stored as a negative amount.
        Payment refunded = payments(pos).get(1);
        assertEquals("POS_SCHEMA_MYPOS_INTEGRATED_REFUND_V1", refunded.getObjectType());
        assertEquals(-2.2, refunded.getAmount(), 0.001);
        assertEquals("Cancellation", pos.getReceiptManager().getReceiptByIntegrationId(refunded.getReceiptIntegrationId()).getReceiptState().getName());
        assertEquals("Canceled", pos.getReceiptManager().getReceiptByIntegrationId(paid.getReceiptIntegrationId()).getReceiptState().getName());
    }

    @Test
    public void mobileQrPayments() throws Exception {
        // The server runs for the whole test and is stopped in finally, so a failed assertion does
        // not leave it holding the port for the next test.
        MobilePaymentServer server = MobilePaymentServer.start(8450);
        try {
            // The two extra payment types are passed as id and name pairs, so the spinner can find
            // them by the names used below.
            PosActivity pos = start(Map.of("keks_pay_merchant_id", "KEKS-7", "fima_merchant_id", "FIMA-7"),
                    MobilePaymentHelper.KEKS, "KEKS Pay", MobilePaymentHelper.FIMA, "Fima");
            click(pos.getWindow().getDecorView(), "Cappuccino");
            // a crypto payment: the customer picks a currency, the QR code's text quotes it, the cashier aborts
            pay(pos, "Fima");
            tap(pos.findViewById(R.id.button_fiskal_print));
            AlertDialog currencies = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView list = currencies.getListView();
            // Three currencies are offered and BTC is first, so clicking position 0 before OK
            // selects it.
            assertEquals(3, list.getCount());
            assertEquals("BTC", list.getAdapter().getItem(0));
            list.performItemClick(null, 0, 0);
            currencies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idleFor(1500);
            AlertDialog qr = qrDialog(pos);
            assertTrue(((TextView) qr.findViewById(R.id.mobile_payment_description)).getText().toString().startsWith("Pay 0.00003667 BTC"));
            // The positive button of the QR dialog is the cashier's abort; the phone's approve
            // afterwards gets the ABORTED status back, and the receipt no longer waits for an
            // answer.
            qr.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idleFor(1000);
            assertTrue(customer(qr, "approve").contains("\"currentStatus\":\"ABORTED\""));
            assertFalse(pos.getReceiptManager().getCurrentReceipt().isWaitingForPaymentResponse());
            assertTrue(payments(pos).isEmpty());

            // KEKS: the customer pays, the status polling finds it paid and the receipt is finished
            pay(pos, "KEKS Pay");
            tap(pos.findViewById(R.id.button_fiskal_print));
            assertTrue(customer(qrDialog(pos), "approve").contains("\"currentStatus\":\"PAID\""));
            // The main looper is advanced three seconds so that the delayed status polling runs
            // and finds the payment PAID; Host.idleFor then lets the receipt finish.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Host.idleFor(1500);
            Payment paid = payments(pos).get(0);
            assertEquals("MOBILE_SCHEMA_MPP_PAYMENT_V1", paid.getObjectType());
            assertFalse(paid.getRequest().contains("paymentCurrency")); // the aborted crypto payment's currency is not carried over
            assertEquals("Registered", pos.getReceiptManager().getReceiptByIntegrationId(paid.getReceiptIntegrationId()).getReceiptState().getName());

            // its cancellation refunds the payment on the server
            cancelNewest(pos);
            // The refund is requested from the server in the background, so time must pass before
            // the second payment is stored.
            Host.idleFor(1500);
            Payment refunded = payments(pos).get(1);
            assertEquals("MOBILE_SCHEMA_MPP_REFUND_V1", refunded.getObjectType());
            assertTrue(refunded.getResponse().contains("\"currentStatus\":\"REFUNDED\""));
            assertEquals("Cancellation", pos.getReceiptManager().getReceiptByIntegrationId(refunded.getReceiptIntegrationId()).getReceiptState().getName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void teyaCardSale() throws Exception {
        // Robolectric does not start manifest providers on its own, and the integration library
        // needs this one before its dispatcher is used.
        Robolectric.setupContentProvider(ProcessInfoInitProvider.class); // Android starts the manifest's providers with the process
        PosActivity pos = start(Map.of("is_pos_payment_integration_enabled", "true", "card_payment_device_type", "Teya"));
        // the pay app is installed: its request receiver and its payment screen
        ShadowPackageManager apps = shadowOf(pos.getPackageManager());
        ComponentName payScreen = IntentExtrasKt.getForegroundRequestHandlerComponent(HandlerApp.PAY_APP_V3);
        // Without these package manager entries the dispatcher's intents resolve to nothing; the
        // activity must be exported and both components need their filters.
        apps.addActivityIfNotPresent(payScreen).exported = true;
        apps.addIntentFilterForActivity(payScreen, new IntentFilter("co.braveno.terminal.FOREGROUND_REQUEST"));
        ComponentName payReceiver = IntentExtrasKt.getBackgroundRequestHandlerComponent(HandlerApp.PAY_APP_V3);
        apps.addReceiverIfNotPresent(payReceiver);
        apps.addIntentFilterForReceiver(payReceiver, new IntentFilter("co.braveno.terminal.REQUEST"));
        click(pos.getWindow().getDecorView(), "Cappuccino");
        pay(pos, "Card");
        tap(pos.findViewById(R.id.button_fiskal_print));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the dispatcher waits up to 2 s for the screen to be in front
        Intent sale;
        // Started activities are drained in order until the pay screen's component appears; a null
        // result means the queue ran out and fails the assertion below.
        do {
            sale = shadowOf(pos.getApplication()).getNextStartedActivity();
        } while (sale != null && !payScreen.equals(sale.getComponent()));
        assertNotNull("the pay app's payment screen was not started", sale);
        // The response carries the request id read from the started intent, so the POS can match
        // it to its pending sale.
        SalePaymentResponse.Approved approved = new SalePaymentResponse.Approved(IntentExtrasKt.requestIdOf(sale), System.currentTimeMillis(),
                new BigDecimal("2.20"), BigDecimal.ZERO, new Currency("EUR", "978", 2), "************1234", "sale-77", "ext-77", null,
                new ExtendedData("411111", "VISA", "CONTACTLESS", "CREDIT", "HR", "A1B2C3", "A0000000031010", "00", false, null));
        pos.sendBroadcast(ResponseModelToIntentKt.toIntent(approved, pos.getPackageName(), "1.6.0", pos.getPackageName()));
        Host.idleFor(2000);
        Payment paid = payments(pos).get(0);
        assertEquals("POS_SCHEMA_TEYA_SALE_V1", paid.getObjectType());
        assertTrue(paid.getResponse().contains("sale-77"));
        assertEquals("Registered", pos.getReceiptManager().getReceiptByIntegrationId(paid.getReceiptIntegrationId()).getReceiptState().getName());
    }

    @Test
    public void aphroditeCardSaleBackedOut() throws Exception {
        PosActivity pos = start(Map.of("is_pos_payment_integration_enabled", "true", "card_payment_device_type", "Aphrodite"));
        click(pos.getWindow().getDecorView(), "Cappuccino");
        pay(pos, "Card");
        tap(pos.findViewById(R.id.button_fiskal_print));
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(pos).getNextStartedActivityForResult();
        } while (started != null && !"galmelia.integration".equals(started.intent.getAction()));
        assertNotNull("the payment app was not started", started);
        // the cashier backs out of the payment app, which returns no data; the sale stays open
        answer(pos, started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(payments(pos).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sevenPayCardSaleWithTheAppNotInstalled() throws Exception {
        PosActivity pos = start(Map.of("is_pos_payment_integration_enabled", "true", "card_payment_device_type", "7Pay",
                "card_payment_device_package_name", "hr.example.sevenpay"));
        // the id token the payment app needs was fetched a moment ago
        pos.getApp().getParamManager().saveOrUpdateParam(ParamManager.KEY_LAST_TOKEN_DATETIME, String.valueOf(System.currentTimeMillis()));
        click(pos.getWindow().getDecorView(), "Cappuccino");
        pay(pos, "Card");
        tap(pos.findViewById(R.id.button_fiskal_print));
        Intent started;
        do {
            started = shadowOf(pos).getNextStartedActivity();
        } while (started != null && !started.hasExtra("softpos_ecr"));
        assertNotNull("the POS screen got no answer", started);
        // the answer comes back to the POS screen, which is paused and resumed with it
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(pos), "controller");
        // The answer is delivered as a new intent between pause and resume, as when the activity
        // is brought back to the front.
        controller.pause();
        pos.onNewIntent(started);
        controller.resume();
        Host.idleFor(1000);
        // The generic integration error text is compared, and okDialog also closes that dialog.
        assertEquals(pos.getString(R.string.msg_card_integration_payment_error_generic), okDialog(pos));
        assertTrue(payments(pos).isEmpty());
    }

    /** The back office's data with these parameters and payment types (id, name); activation, login, a shift. */
    private PosActivity start(Map<String, String> parameters, String... paymentTypes) throws Exception {
        // Only parameters whose keys already exist in the data are changed; a key that is missing
        // from it is ignored without any error.
        JsonObject data = new Gson().fromJson(new FileReader(CloudBackOfficeServer.DATA_FILE), JsonObject.class);
        for (JsonElement parameter : data.getAsJsonArray("Parameters")) {
            String key = parameter.getAsJsonObject().get("Key").getAsString();
            if (parameters.containsKey(key)) parameter.getAsJsonObject().addProperty("Value", parameters.get(key));
        }
        // The pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException;
        // for example two pairs give i = 0 and i = 2 and add two types.
        for (int i = 0; i < paymentTypes.length; i += 2) {
            // The second existing payment type is copied as the template, so its other fields come
            // along with the new id and name.
            JsonObject type = data.getAsJsonArray("PaymentTypes").get(1).getAsJsonObject().deepCopy();
            type.addProperty("IntegrationId", paymentTypes[i]);
            type.addProperty("Name", paymentTypes[i + 1]);
            data.getAsJsonArray("PaymentTypes").add(type);
        }
        // Every test writes the same file, which each call to start overwrites before the server
        // reads it.
        String file = "target/cloud-data-payment.json";
        try (FileWriter out = new FileWriter(file)) {
            new Gson().toJson(data, out);
        }
        cloud = new CloudBackOfficeServer(CloudBackOfficeServer.DEFAULT_PORT, file);
        cloud.start();
        PosActivity pos = (PosActivity) Host.activateAndLogIn();
        Host.idleFor(1000);
        // no shift is open yet: a new receipt prompts for one and leads to the shift list, whose button opens it
        tap(pos.findViewById(R.id.button_new_receipt));
        ((AlertDialog) ((DialogFragment) pos.getSupportFragmentManager().findFragmentByTag("PosActivity")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads to the shift list, which Host.follow reaches; its fab opens
        // the shift and finishing it returns to the POS screen.
        Activity shifts = Host.follow(pos, 5);
        shifts.findViewById(R.id.fab).performClick();
        shifts.finish();
        return pos;
    }

    /**
     * Searches the view tree depth first and clicks the first shown TextView whose text equals the
     * given one; it returns false when none matches, and callers ignore that result.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            // Inside an AdapterView the row's own click would not reach the item listener, so the
            // click goes through performItemClick with the row's position and id.
            if (!(view.getParent() instanceof AdapterView)) return view.performClick();
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            return list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void pay(Activity pos, String paymentType) throws Exception {
        Spinner spinner = pos.findViewById(R.id.spinner_payment_type_f1);
        // Every matching entry is selected, so with duplicate names the last one wins; an unknown
        // name leaves the current selection as it is.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (paymentType.equals(((PaymentType) spinner.getAdapter().getItem(i)).getName())) spinner.setSelection(i);
        }
        Host.idleFor(300);
    }

    /** A tap after a user's pause (the screen ignores taps in quick succession). */
    private static void tap(View view) throws Exception {
        // Advancing the main looper two seconds first puts the tap past the screen's guard against
        // quick taps.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        view.performClick();
        Host.idleFor(1000);
    }

    /** The receipt list's newest receipt becomes current and the finish button cancels it. */
    private static void cancelNewest(PosActivity pos) throws Exception {
        ViewPager pager = pos.findViewById(R.id.viewpager);
        // Page 2 holds the receipt list and page 0 the finish button; the list's first child is
        // the newest receipt.
        pager.setCurrentItem(2);
        Host.idleFor(500);
        tap(((RecyclerView) pos.findViewById(R.id.recycler_view)).getChildAt(0));
        pager.setCurrentItem(0);
        Host.idleFor(500);
        tap(pos.findViewById(R.id.button_fiskal_print));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(1000);
    }

    /** The payment app's screen the POS started for a result with this request code. */
    private static Intent request(Activity pos, int requestCode) {
        ShadowActivity.IntentForResult started;
        do {
            // Each call consumes the queued starts it passes over, so a later call sees only
            // starts made after the match.
            started = shadowOf(pos).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != requestCode);
        assertNotNull("no request " + requestCode, started);
        return started.intent;
    }

    /** The payment app answers: the POS screen was paused behind it and resumes with the result. */
    private static void answer(Activity pos, Intent request, int resultCode, Intent result) throws Exception {
        // The controller is read from the shadow by reflection so the screen goes through pause
        // and resume around the result, as it would behind a real app.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(pos), "controller");
        controller.pause();
        shadowOf(pos).receiveResult(request, resultCode, result);
        controller.resume();
        Host.idleFor(2000);
    }

    /** The message of the dialog the screen shows, confirmed with OK. */
    private static String okDialog(PosActivity pos) throws Exception {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) pos.getSupportFragmentManager().findFragmentByTag(MessageDialogFragmentOk.TAG)).getDialog();
        // The message is read before OK is clicked, because clicking the positive button dismisses
        // the dialog.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(300);
        return message;
    }

    private static AlertDialog qrDialog(PosActivity pos) {
        return (AlertDialog) ((DialogFragment) pos.getSupportFragmentManager().findFragmentByTag(MobilePaymentQRCodeDialogFragment.TAG)).getDialog();
    }

    /** The customer scans the QR code the dialog shows and answers on the phone; the server's reply. */
    private static String customer(AlertDialog qrDialog, String action) throws Exception {
        // The QR bitmap is read pixel by pixel into ZXing; PURE_BARCODE tells it the image holds
        // only the code.
        Bitmap qr = ((BitmapDrawable) ((ImageView) qrDialog.findViewById(R.id.mobile_payment_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        // The decoded text is used as the URL with an action query appended, so it should carry no
        // query of its own; an error status makes getInputStream throw.
        HttpURLConnection phone = (HttpURLConnection) new URL(url + "?action=" + action).openConnection();
        phone.setRequestMethod("POST");
        try (InputStream in = phone.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static List<Payment> payments(PosActivity pos) {
        return pos.getApp().getDaoSession().getPaymentDao().loadAll();
    }
}
