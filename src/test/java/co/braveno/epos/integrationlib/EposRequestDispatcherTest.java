/*
 * Robolectric tests of the request dispatcher against payment app components registered only in
 * the shadow package manager. The first test sends a config and a sale and checks two things: the
 * config goes out as a broadcast to the app's receiver, and the sale starts its activity, each
 * carrying its model as JSON. The second test sends the library's own response intent and checks
 * that the listener receives exactly that model. The main looper is idled so that work queued on
 * it runs before the assertions.
 */
package co.braveno.epos.integrationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import co.braveno.epos.integrationlib.common.SentSuccessfully;
import co.braveno.epos.models.common.Currency;
import co.braveno.epos.models.mappers.HandlerApp;
import co.braveno.epos.models.mappers.IntentExtrasKt;
import co.braveno.epos.models.mappers.ResponseModelToIntentKt;
import co.braveno.epos.models.request.BaseRequestModel;
import co.braveno.epos.models.request.PayAppConfigRequest;
import co.braveno.epos.models.request.SalePayment;
import co.braveno.epos.models.response.ExtendedData;
import co.braveno.epos.models.response.ResponseModel;
import co.braveno.epos.models.response.SalePaymentResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

// The plain Application stands in until AdeoPOSApplication compiles.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EposRequestDispatcherTest {

    private static final Currency EUR = new Currency("EUR", "978", 2);

    @Test
    public void saleRequestStartsPayAppWithSalePaymentJson() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        HandlerApp payApp = HandlerApp.PAY_APP_V3;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The activity and the receiver are registered with the intent filters the dispatcher
        // targets, so its intents resolve to these components in the test.
        ComponentName payActivity = IntentExtrasKt.getForegroundRequestHandlerComponent(payApp);
        // Marked exported, as an activity of another package must be for it to be started.
        pm.addActivityIfNotPresent(payActivity).exported = true;
        pm.addIntentFilterForActivity(payActivity, new IntentFilter("co.braveno.terminal.FOREGROUND_REQUEST"));
        ComponentName payReceiver = IntentExtrasKt.getBackgroundRequestHandlerComponent(payApp);
        pm.addReceiverIfNotPresent(payReceiver);
        pm.addIntentFilterForReceiver(payReceiver, new IntentFilter("co.braveno.terminal.REQUEST"));
        EposRequestDispatcherApi dispatcher = EposRequestDispatcherApi.Companion.init(app, response -> {});
        // With an activity in front, the sale is expected as a started activity, while the config
        // still goes out as a broadcast.
        Robolectric.buildActivity(Activity.class).setup(); // the POS screen is in front
        shadowOf(Looper.getMainLooper()).idle();

        // as CardPaymentClientTeyaImpl.initPayment sends them
        PayAppConfigRequest config = new PayAppConfigRequest("config-1",
                PayAppConfigRequest.ReceiptHandlingMode.IncludedOnPaymentFlows,
                PayAppConfigRequest.ResultScreenMode.AlwaysShowOnPaymentFlow, false);
        SalePayment sale = new SalePayment("sale-1", new BigDecimal("12.50"), EUR, new BigDecimal("0.00"), null, null, null);
        // The config is sent first; both calls must report SentSuccessfully for the intent checks
        // below to mean anything.
        assertTrue(dispatcher.request(config) instanceof SentSuccessfully);
        assertTrue(dispatcher.request(sale) instanceof SentSuccessfully);

        // The broadcast is picked by request ID rather than by position, so other broadcasts sent
        // along the way do not break the lookup; get() fails the test if none matches.
        Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "config-1".equals(IntentExtrasKt.requestIdOf(i))).findFirst().get();
        assertEquals("co.braveno.terminal.REQUEST", broadcast.getAction());
        assertEquals(payReceiver, broadcast.getComponent());
        // decode reads the model back from its JSON extra, so the equality covers the whole
        // serialized content.
        assertEquals(config, decode(broadcast));

        // getNextStartedActivity returns the earliest started activity not yet taken, and the sale
        // is expected to be that one.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("co.braveno.terminal.FOREGROUND_REQUEST", started.getAction());
        assertEquals(payActivity, started.getComponent());
        assertEquals("sale-1", IntentExtrasKt.requestIdOf(started));
        assertEquals(app.getPackageName(), started.getStringExtra("co.braveno.terminal.extra.REQUESTING_PACKAGE"));
        assertEquals(sale, decode(started));
    }

    @Test
    public void approvedSaleResponseReachesListener() {
        Application app = ApplicationProvider.getApplicationContext();
        List<ResponseModel> received = new ArrayList<>();
        // The same owner string is given here and to toIntent below; the null third argument is
        // passed as is.
        EposRequestDispatcherApi.Companion.init(app, received::add, null, "response-test-owner");
        // A fully filled approved response, so the equality covers every field after the round
        // trip through the intent.
        SalePaymentResponse.Approved approved = new SalePaymentResponse.Approved("sale-2", 1700000000000L,
                new BigDecimal("12.50"), new BigDecimal("0.00"), EUR, "************1234", "sale-id-9", "ext-9", null,
                new ExtendedData("411111", "BRAND", "CONTACTLESS", "CREDIT", "HR", "A1B2C3", "A0000000031010", "00", false, null));

        // the pay app answers with the library's response intent
        app.sendBroadcast(ResponseModelToIntentKt.toIntent(approved, app.getPackageName(), "1.6.0", "response-test-owner"));
        // Delivers the broadcast, and the listener call queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one response, equal to the one sent, must reach the listener.
        assertEquals(Collections.singletonList(approved), received);
    }

    private static BaseRequestModel decode(Intent intent) {
        // Uses the library's own Json instance and the base serializer, so the decoded model keeps
        // its concrete subtype for the equality checks.
        return IntentExtrasKt.getEncodingJson().decodeFromString(BaseRequestModel.Companion.serializer(),
                intent.getStringExtra("co.braveno.terminal.extra.MODEL_DATA"));
    }
}
