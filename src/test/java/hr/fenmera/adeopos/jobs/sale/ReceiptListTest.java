/*
 * Drives a whole sale session to check the receipt list page. It starts the back-office server,
 * logs in and opens a shift, then rings up twenty-one saved espresso receipts and one finished
 * sandwich receipt, so the list holds more than one page. It then filters with nothing narrowed
 * and checks that the first page loads, and that the second page loads on scroll. Next it filters
 * by receipt number to select the finished receipt and changes its payment type to card through
 * the receipt action menu. The cloud field is shared with tearDown, which stops the server after
 * the run.
 */
package hr.fenmera.adeopos.jobs.sale;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.fragment.PosFragmentReceiptList;
import hr.fenmera.adeopos.fragment.PosFragmentResourceButtons;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalMain;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalReceiptItems;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import server.cloud.CloudBackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receipt list pages, filters, selects, and a receipt action (change of payment type). */
@RunWith(RobolectricTestRunner.class)
public class ReceiptListTest {

    /**
     * Kept as a field so tearDown can stop the server this test started, whether the test passes
     * or fails.
     */
    private CloudBackOfficeServer cloud;

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void pagesFiltersSelectsAndChangesThePaymentType() throws Exception {
        cloud = Host.startCloud();
        Activity pos = Host.activateAndLogIn();
        Sale.openShift(pos);
        View buttons = Sale.page(pos, PosFragmentResourceButtons.class).requireView();
        View items = Sale.page(pos, PosFragmentVerticalReceiptItems.class).requireView();
        // Each pass rings one espresso, saves the receipt and starts a new one. After 21 passes
        // plus the finished receipt there are 22 receipts, two more than the page of 20 the list
        // loads at once.
        for (int i = 0; i < 21; i++) {
            Sale.tap(buttons, "Espresso");
            Sale.tap(items, "Save");
            Sale.tap(items, "New receipt");
        }
        Sale.tap(buttons, "Sandwich");
        // Captured before finishing, because finishing leaves an empty receipt as the current one;
        // its integration id is what the later selection is checked against.
        Receipt sold = Sale.receipt(pos);
        Sale.tap(Sale.page(pos, PosFragmentVerticalMain.class).requireView(), "Finish and print");
        Sale.settle();

        // Page 2 is the receipt list; swipeTo also lays the pager out so the list's rows exist.
        Sale.swipeTo(pos, 2);
        View list = Sale.page(pos, PosFragmentReceiptList.class).requireView();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The filter panel is opened first because tapIn skips views that are not visible, and the
        // Filter button sits in that panel.
        list.findViewById(R.id.btn_show_hide_filter).performClick();
        Sale.tap(list, "Filter"); // nothing narrowed: the list is loaded again, a page of 20 at a time
        Sale.settle();
        assertEquals(20 + 1 + 1, rows.getAdapter().getItemCount()); // a page, the sum footer, the loading row
        list.findViewById(R.id.btn_show_hide_filter).performClick();
        // Scrolling to position 21 and laying out again binds the loading row, which fetches the
        // next page; settle waits for that answer.
        rows.scrollToPosition(21);
        Sale.layOut(pos.getWindow().getDecorView());
        Sale.settle();
        // All 22 receipts plus the sum footer make 23; no loading row remains because nothing is
        // left to load.
        assertEquals(22 + 1, rows.getAdapter().getItemCount());

        list.findViewById(R.id.btn_show_hide_filter).performClick();
        // The number filter is typed straight into the field; the following Filter tap reloads the
        // list with it.
        Sale.type(list, R.id.receipt_number_filter, "1");
        Sale.tap(list, "Filter");
        Sale.settle();
        list.findViewById(R.id.btn_show_hide_filter).performClick();
        Sale.layOut(pos.getWindow().getDecorView());
        // One matching receipt plus the sum footer gives 2 items.
        assertEquals(1 + 1, rows.getAdapter().getItemCount());
        // Tapping the row that shows 1 makes it the current receipt, and the next assertion checks
        // it is the finished sandwich receipt.
        Sale.tap(rows, "1");
        assertEquals(sold.getIntegrationId(), Sale.receipt(pos).getIntegrationId());

        // The action runs on the receipt just selected and opens a dialog listing payment types,
        // followed by a confirmation dialog.
        shadowOf(pos).clickMenuItem(R.id.receipt_action_change_payment_type);
        Sale.tap(Sale.dialog(), "Card");
        Sale.tap(Sale.dialog(), pos.getString(R.string.confirm));
        Sale.settle();

        // Read again through the receipt manager by integration id, so the assertions see the
        // stored result rather than the object captured before the change.
        Receipt changed = ((PosActivity) pos).getReceiptManager().getReceiptByIntegrationId(sold.getIntegrationId());
        assertEquals("Card", changed.getPaymentType().getName());
        Payment card = changed.getNonDeletedPaymentList().get(0);
        // Exactly one non-deleted payment must remain, so the change replaces the old payment
        // instead of adding a second one.
        assertEquals(1, changed.getNonDeletedPaymentList().size());
        assertEquals("1f5cdb7e-3a6c-4aa3-b9f9-36564ee6574a", card.getPaymentIntegrationId());
        assertEquals(4.5, card.getAmount(), 0.001);
        // The receipt must be flagged for a payments sync so the changed payment is sent on.
        assertTrue(changed.getSyncPaymentsRequired());
        // The success text is read from the message view of the last dialog shown.
        assertEquals(pos.getString(R.string.change_payment_type_success_message), Sale.message());
    }
}
