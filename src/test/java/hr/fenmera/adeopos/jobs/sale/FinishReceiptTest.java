/*
 * Tests finishing a receipt through the mock fiscal provider, and cancelling a finished receipt
 * with a storno receipt. Before each test a back-office server is started, a user logged in and
 * the print service run; printed() then reads printed text back from the log under the
 * PrinterDummyImpl tag. Each finish or cancel is followed by Sale.settle() before the stored
 * receipt is read through the receipt manager.
 */
package hr.fenmera.adeopos.jobs.sale;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.FiscalPeriodListActivity;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.fragment.PosFragmentReceiptList;
import hr.fenmera.adeopos.fragment.PosFragmentResourceButtons;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalMain;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import server.cloud.CloudBackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Finishing (fiscalizing) a receipt with the mock provider, and cancelling (storno) it. */
@RunWith(RobolectricTestRunner.class)
public class FinishReceiptTest {

    private CloudBackOfficeServer cloud;
    private Activity pos;
    private IReceiptManager receipts;

    @Before
    public void setUp() throws Exception {
        cloud = Host.startCloud();
        pos = Host.activateAndLogIn();
        receipts = ((PosActivity) pos).getReceiptManager();
        Sale.runPrintService(pos);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void finishStoresNumbersAndCodesPrintsAndStartsANewReceipt() throws Exception {
        View buttons = Sale.page(pos, PosFragmentResourceButtons.class).requireView();
        View main = Sale.page(pos, PosFragmentVerticalMain.class).requireView();
        Sale.tap(buttons, "Espresso");
        Sale.tap(buttons, "Sandwich");
        Receipt sold = Sale.receipt(pos);

        // no shift yet: the screen sends the cashier to the shifts screen
        Sale.tap(main, "Finish and print");
        // Confirming the message leads to the shift list. Its floating button opens a shift, and
        // closing that screen returns to the POS screen with a shift open.
        assertEquals(pos.getString(R.string.msg_period_open_required), Sale.message());
        Sale.tap(Sale.dialog(), pos.getString(R.string.ok));
        Activity shifts = Host.follow(pos, 1);
        assertEquals(FiscalPeriodListActivity.class, shifts.getClass());
        shifts.findViewById(R.id.fab).performClick();
        Sale.close(shifts);

        Sale.tap(main, "Finish and print");
        Sale.settle();

        Receipt finished = receipts.getReceiptByIntegrationId(sold.getIntegrationId());
        assertEquals("397ec52f-5fff-4c33-855e-5e6fc4c17f63", finished.getReceiptState().getIntegrationId());
        // As the first receipt it is numbered 1/PP1/1. The JIR is 36 characters long and the ZK is
        // 32 lowercase hex digits.
        assertEquals("1/PP1/1", finished.getReceiptNumber());
        assertEquals(36, finished.getJir().length());
        assertTrue(finished.getZk().matches("[0-9a-f]{32}"));
        // One cash payment covers the whole 6.1, which is a 1.60 espresso plus a 4.50 sandwich.
        Payment cash = finished.getPaymentList().get(0);
        assertEquals(1, finished.getPaymentList().size());
        assertEquals("2248f00a-3e9c-4ca9-b7c7-672a09edc99f", cash.getPaymentIntegrationId());
        assertEquals(6.1, cash.getAmount(), 0.001);
        // The first print has copy number 1, and the printer log must contain the receipt number.
        assertEquals(1, (int) finished.getCopyNumber());
        assertTrue(printed().contains("1/PP1/1"));

        // After finishing, the screen opens a fresh, empty receipt under a new integration id, and
        // the total shown drops to 0.00.
        Receipt next = Sale.receipt(pos);
        assertNotEquals(sold.getIntegrationId(), next.getIntegrationId());
        assertEquals(0, next.getReceiptItemList().size());
        assertEquals("0.00", Sale.text(main, R.id.textView_total_small));
    }

    @Test
    public void cancelAFinishedReceipt() throws Exception {
        Sale.openShift(pos);
        View main = Sale.page(pos, PosFragmentVerticalMain.class).requireView();
        Sale.tap(Sale.page(pos, PosFragmentResourceButtons.class).requireView(), "Sandwich");
        Receipt sold = Sale.receipt(pos);
        Sale.tap(main, "Finish and print");
        Sale.settle();

        // On the receipt list page (2) the finished receipt is opened by its entry text. Page 0 is
        // then shown again for the cancel action.
        Sale.swipeTo(pos, 2);
        Sale.tap(Sale.page(pos, PosFragmentReceiptList.class).requireView().findViewById(R.id.recycler_view), "1");
        Sale.swipeTo(pos, 0);
        Sale.tap(main, pos.getString(R.string.sct_cancel_print));
        Sale.tap(Sale.dialog(), pos.getString(R.string.btn_continue));
        Sale.settle();

        // Cancelling changes the original receipt's state and links it to a storno receipt
        // numbered next (2/PP1/1). The storno negates the original: quantity −1, total and payment
        // −4.5. It is fiscalized and printed like any receipt, and the open receipt is left empty.
        Receipt canceled = receipts.getReceiptByIntegrationId(sold.getIntegrationId());
        assertEquals("684a9aaa-93ec-4498-8157-6b5e1f16a9a6", canceled.getReceiptState().getIntegrationId());
        Receipt storno = canceled.getCanceledByReceipt();
        assertEquals("01e470ac-e03c-40df-9179-b05c912a3705", storno.getReceiptState().getIntegrationId());
        assertEquals("2/PP1/1", storno.getReceiptNumber());
        assertEquals(-4.5, storno.getTotal(), 0.001);
        assertEquals(-1.0, storno.getReceiptItemList().get(0).getQty(), 0);
        assertEquals(-4.5, storno.getNonDeletedPaymentList().get(0).getAmount(), 0.001);
        assertEquals(36, storno.getJir().length());
        assertTrue(printed().contains("2/PP1/1"));
        assertEquals(0, Sale.receipt(pos).getReceiptItemList().size());
    }

    /**
     * Joins every message logged under the PrinterDummyImpl tag, one per line, so a receipt number
     * can be searched for in the printed text.
     */
    private static String printed() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("PrinterDummyImpl")) {
            text.append(line.msg).append('\n');
        }
        return text.toString();
    }
}
