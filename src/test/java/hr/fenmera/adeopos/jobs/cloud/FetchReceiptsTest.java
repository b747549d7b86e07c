/*
 * Sells a receipt, syncs it to the cloud, then deletes it locally. It then fetches it back through
 * the receipt list's cloud dialog: first with the dialog's default window, which finds nothing,
 * then with the start set to the receipt's minute, which brings it back.
 */
package hr.fenmera.adeopos.jobs.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import server.cloud.CloudBackOfficeServer;

/** Receipt list > Receipts from cloud fetches the receipts of a time window into the POS. */
@RunWith(RobolectricTestRunner.class)
public class FetchReceiptsTest {

    private CloudBackOfficeServer cloud;

    @After
    public void stopCloud() {
        if (cloud != null) cloud.stop();
    }

    @Test
    public void receiptOfTheChosenWindowComesBackFromTheCloud() throws Exception {
        cloud = Host.startCloud();
        Activity pos = Host.activateAndLogIn();
        AdeoPOSApplication app = Till.app(pos);
        Receipt receipt = Till.sell(pos, "Espresso");
        // The sync puts the receipt in the cloud before the local copy is removed.
        assertEquals(Collections.emptyList(), Till.sync(pos));
        // The items are deleted before the receipt, and without the receipt present locally the
        // fetch is the only way it can come back.
        app.getDaoSession().getReceiptItemDao().deleteInTx(receipt.getReceiptItemList());
        app.getDaoSession().getReceiptDao().delete(receipt);
        // Opens the filter panel, where the fetch button sits.
        pos.findViewById(R.id.btn_show_hide_filter).performClick();

        // the window the dialog opens with (midnight to midnight) holds no receipt
        openFetchDialog(pos).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String noData = app.getString(R.string.get_receipts_from_cloud_no_data_error);
        // Polls up to 50 times, 100 ms apart, for the no-data dialog, since the fetch runs in the
        // background.
        for (int i = 0; i < 50 && Till.dialog(noData) == null; i++) {
            Host.idleFor(100);
        }
        assertNotNull(Till.dialog(noData));

        AlertDialog fetch = openFetchDialog(pos);
        fetch.findViewById(R.id.start_time_picker).performClick();
        ShadowLooper.idleMainLooper();
        Calendar issued = Calendar.getInstance();
        issued.setTime(receipt.getDateTime());
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting the start picker to the receipt's hour and minute makes the window contain the
        // receipt's time.
        picker.updateTime(issued.get(Calendar.HOUR_OF_DAY), issued.get(Calendar.MINUTE)); // the end follows a minute later
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        fetch.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Receipt fetched = null;
        for (int i = 0; i < 50 && fetched == null; i++) {
            Host.idleFor(100);
            // Looked up by integration id, which is kept across upload and fetch; the local row id
            // was lost with the delete.
            fetched = app.getRepositoryProvider().getReceiptRepository().find(receipt.getIntegrationId());
        }
        assertEquals(receipt.getReceiptNumber(), fetched.getReceiptNumber());
        assertEquals("Espresso", fetched.getReceiptItemList().get(0).getResourceName());
        // The fetch timestamp marks the receipt as one that came from the cloud.
        assertNotNull(fetched.getFetchedDateTime());
    }

    private static AlertDialog openFetchDialog(Activity pos) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the button's double-tap guard
        pos.findViewById(R.id.btn_get_receipts_from_cloud).performClick();
        ShadowLooper.idleMainLooper();
        // Returns null if no showing dialog has the title text, and the caller then fails on the
        // null.
        return Till.dialog(pos.getString(R.string.get_receipt_from_cloud));
    }
}
