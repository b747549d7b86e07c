/*
 * Tests holding a receipt and taking it up again, and linking receipts to tables in the horizontal
 * layout. Each test starts its own back-office server, because the table test needs the server to
 * allow order locations; tearDown stops whichever server was started. Stored receipts are read
 * through the POS screen's receipt manager and matched to the open receipt by integration id.
 */
package hr.fenmera.adeopos.jobs.sale;

import android.app.Activity;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.activity.TablesActivity;
import hr.fenmera.adeopos.fragment.PosFragmentHorizontalMain;
import hr.fenmera.adeopos.fragment.PosFragmentHorizontalTables;
import hr.fenmera.adeopos.fragment.PosFragmentReceiptList;
import hr.fenmera.adeopos.fragment.PosFragmentResourceButtons;
import hr.fenmera.adeopos.fragment.PosFragmentTableButtons;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalReceiptItems;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import server.cloud.CloudBackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A receipt saved as a draft (on hold) and taken up again; tables and a table's receipt. */
@RunWith(RobolectricTestRunner.class)
public class DraftAndTablesTest {

    /**
     * Integration id of the receipt state that a receipt saved with Save is expected to carry.
     */
    private static final String DRAFTED = "2ec66526-82e8-4548-b588-b2ad3c90aeaa";

    private CloudBackOfficeServer cloud;

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void draftIsKeptAndTakenUpAgain() throws Exception {
        cloud = Host.startCloud();
        Activity pos = Host.activateAndLogIn();
        IReceiptManager receipts = ((PosActivity) pos).getReceiptManager();
        Sale.openShift(pos);
        View buttons = Sale.page(pos, PosFragmentResourceButtons.class).requireView();
        View items = Sale.page(pos, PosFragmentVerticalReceiptItems.class).requireView();
        Sale.tap(buttons, "Cappuccino");
        // Save stores the open receipt in the DRAFTED state and leaves it open, so Sale.receipt
        // still returns it.
        Sale.tap(items, "Save");
        Receipt draft = Sale.receipt(pos);
        assertEquals(DRAFTED, receipts.getReceiptByIntegrationId(draft.getIntegrationId()).getReceiptState().getIntegrationId());

        Sale.tap(items, "New receipt");
        assertEquals(0, Sale.receipt(pos).getReceiptItemList().size());
        // Page 2 is the receipt list. The held receipt is picked there by its entry text and
        // becomes the open receipt again.
        Sale.swipeTo(pos, 2);
        Sale.tap(Sale.page(pos, PosFragmentReceiptList.class).requireView().findViewById(R.id.recycler_view), "Ana");
        assertEquals(draft.getIntegrationId(), Sale.receipt(pos).getIntegrationId());
        Sale.tap(buttons, "Espresso");
        Sale.tap(items, "Save");

        Receipt stored = receipts.getReceiptByIntegrationId(draft.getIntegrationId());
        assertEquals(2, stored.getReceiptItemList().size());
        // 3.8 is the held cappuccino plus a 1.60 espresso. Two items in one stored receipt show
        // that the same receipt got the second item, still in the DRAFTED state.
        assertEquals(3.8, stored.getTotal(), 0.001);
        assertEquals(DRAFTED, stored.getReceiptState().getIntegrationId());
    }

    @Test
    public void tablesAndATablesReceipt() throws Exception {
        cloud = Sale.cloud(Collections.singletonMap("is_order_location_allowed", "true"));
        // Both preferences are committed before logging in, so the POS screen starts in the
        // horizontal layout with the table pages.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_horizontal_layout", true).putBoolean("is_order_location_enabled", true).commit();
        Activity pos = Host.activateAndLogIn();
        IReceiptManager receipts = ((PosActivity) pos).getReceiptManager();
        Sale.openShift(pos);

        Sale.swipeTo(pos, 1);
        Sale.tap(Sale.page(pos, PosFragmentHorizontalTables.class).requireView(), "Define tables");
        // Define tables opens the tables activity. After its dialog is confirmed and it is closed,
        // the POS screen is paused and resumed before its table buttons are used.
        Activity tables = Host.follow(pos, 1);
        assertEquals(TablesActivity.class, tables.getClass());
        Sale.tap(Sale.dialog(), pos.getString(R.string.ok));
        Sale.close(tables);
        Sale.pauseAndResume(pos);

        View main = Sale.page(pos, PosFragmentHorizontalMain.class).requireView();
        Sale.tap(Sale.page(pos, PosFragmentTableButtons.class).requireView(), "1");
        // Tapping table 1 gives the open receipt that table's order location id. The id is kept
        // for the check on the merged receipt.
        long table = Sale.receipt(pos).getOrderLocationId();
        Sale.tap(Sale.page(pos, PosFragmentResourceButtons.class).requireView(), "Espresso");
        Sale.tap(main, "Save");
        Receipt tableReceipt = Sale.receipt(pos);
        Sale.tap(main, "New receipt");

        Sale.swipeTo(pos, 1);
        // Tapping the same table again reopens its saved receipt instead of starting a new one.
        Sale.tap(Sale.page(pos, PosFragmentTableButtons.class).requireView(), "1");
        assertEquals(tableReceipt.getIntegrationId(), Sale.receipt(pos).getIntegrationId());

        // another receipt put on the same table takes that table's items over
        Sale.tap(main, "New receipt");
        Sale.tap(Sale.page(pos, PosFragmentResourceButtons.class).requireView(), "Sandwich");
        Sale.tap(main, pos.getString(R.string.sct_choose_table));
        Sale.tap(Sale.dialog(), "1");

        Receipt merged = receipts.getReceiptByIntegrationId(Sale.receipt(pos).getIntegrationId());
        // The merged receipt carries the table's id and both items: 6.1 is the table's espresso
        // plus the new sandwich. The table's former receipt is no longer in storage, and the
        // choose-table button shows the table's name.
        assertEquals(table, (long) merged.getOrderLocationId());
        assertEquals(2, merged.getReceiptItemList().size());
        assertEquals(6.1, merged.getTotal(), 0.001);
        assertNull(receipts.getReceiptByIntegrationId(tableReceipt.getIntegrationId()));
        assertEquals("1", Sale.text(main, R.id.button_choose_table));
    }
}
