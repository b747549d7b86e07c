/*
 * Shares the steps the fiscal tests take through the running program. useCountry writes the
 * company's fiscal parameters and the bundled test certificate, then reloads BasicData and
 * rebuilds the fiscalization provider. openShift, sell and finish then make and finish a receipt
 * through the screens. until and dialogMessage poll the idled program for the outcome. useCountry
 * must come before finish, since the finish goes through the provider rebuilt from those
 * parameters.
 */
package hr.fenmera.adeoposlib.jobs.fiscal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.FiscalPeriodListActivity;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.IParamManager;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;

/** Steps the fiscal job tests share: the company's fiscal parameters, a shift, a sale, waiting. */
final class Fiscal {

    /**
     * Barcode of the espresso resource that sell and the tests look up.
     */
    static final String ESPRESSO = "3850123456781";

    private Fiscal() {
    }

    static AdeoPOSApplication app(Activity activity) {
        return (AdeoPOSApplication) activity.getApplication();
    }

    /**
     * Certificate bytes are stored as a Base64 text parameter.
     */
    static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Stores the company's country, registration on and the test PKCS#12 (password changeit) as activation/sync
     * store parameters, then any further key/value pairs; BasicData is reloaded and the provider rebuilt.
     */
    static void useCountry(Activity activity, String country, String... keyValues) throws Exception {
        IParamManager params = app(activity).getParamManager();
        params.saveOrUpdateParam("rs_registration_country", country);
        params.saveOrUpdateParam("rs_registration_enabled", "true");
        try (InputStream in = Fiscal.class.getResourceAsStream("/eu/zentadex/hr/fiskal-test.p12")) {
            params.saveOrUpdateParam("certificate_base64", base64(in.readAllBytes()));
        }
        params.saveOrUpdateParam("certificate_password", "changeit");
        // The extra arguments are read as key, value pairs; they are saved after the defaults, so
        // a repeated key such as certificate_base64 overrides them.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.saveOrUpdateParam(keyValues[i], keyValues[i + 1]);
        }
        app(activity).loadBasicData();
        // The provider is rebuilt after the reload, so it starts from the parameters just saved.
        app(activity).reinitFiscalizationProvider();
    }

    /** Opens a shift with the shifts screen's add button (finishing a receipt needs one). */
    static void openShift(Activity pos) throws Exception {
        // The shifts screen is launched and its add button clicked; the pos activity is only the
        // intent's context.
        Host.launch(new Intent(pos, FiscalPeriodListActivity.class)).findViewById(R.id.fab).performClick();
    }

    /** Adds the item of the barcode to the current receipt, as a click on its button does. */
    static Receipt sell(Activity pos, String barcode, double qty) {
        AdeoPOSApplication app = app(pos);
        Receipt receipt = app.getPosManager().getReceiptManager().resourceSelected(
                app.getPosManager().getResourceManager().find(new ResourceFilter().setBarcode(barcode)).get(0), qty);
        // The receipt-modified event is what a button click fires so the sale screen shows the
        // change.
        EventFireHelper.fireCurrentReceiptModifiedEvent(receipt, false);
        return receipt;
    }

    /** A shift, 2 espressos and Fiscalize; returns the receipt as stored once it has a JIR or a dialog shows. */
    static Receipt finish(Activity pos) throws Exception {
        openShift(pos);
        String id = sell(pos, ESPRESSO, 2).getIntegrationId();
        // button_fiskal_cancel is the Fiscalize button on a receipt that isn't yet fiscalized.
        pos.findViewById(R.id.button_fiskal_cancel).performClick();
        // The wait ends on success (JIR set) or on a dialog, so refusals return too; the receipt
        // must be stored first.
        until(() -> stored(pos, id) != null && (stored(pos, id).getJir() != null || dialogMessage() != null));
        return stored(pos, id);
    }

    static Receipt stored(Activity pos, String integrationId) {
        return app(pos).getPosManager().getReceiptManager().getReceiptByIntegrationId(integrationId);
    }

    /** Idles the program until the condition holds (at most 30 s). */
    static void until(BooleanSupplier done) throws Exception {
        // 300 rounds of 100 ms; on timeout it returns quietly, and the caller's assertions report
        // the failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Host.idleFor(100);
        }
    }

    /** The message of the newest dialog shown with androidx' AlertDialog, or null. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only androidx AlertDialogs are read; another dialog type, or no dialog, gives null.
        TextView message = dialog instanceof androidx.appcompat.app.AlertDialog ? dialog.findViewById(android.R.id.message) : null;
        return message != null ? message.getText().toString() : null;
    }
}
