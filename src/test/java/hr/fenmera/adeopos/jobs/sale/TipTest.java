/*
 * Checks tips in two ways. In setUp each test starts the server, logs in, opens a shift and rings
 * up pasta bolognese, confirming the dialog that tap opens; the activity and the main page's view
 * are kept for the tests. One test finishes the receipt and then adds a tip from the receipt
 * list's action menu. The other enters the tip in the details dialog before finishing. Both then
 * find the tip as a separate document linked to the sold receipt and check it with assertTip;
 * tearDown stops the server.
 */
package hr.fenmera.adeopos.jobs.sale;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.fragment.PosFragmentReceiptList;
import hr.fenmera.adeopos.fragment.PosFragmentResourceButtons;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalMain;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;
import server.cloud.CloudBackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Croatia: a tip for a finished receipt, or entered with the receipt, saved and fiscalized. */
@RunWith(RobolectricTestRunner.class)
public class TipTest {

    private CloudBackOfficeServer cloud;
    private Activity pos;
    private View main;

    @Before
    public void setUp() throws Exception {
        cloud = Host.startCloud();
        pos = Host.activateAndLogIn();
        Sale.openShift(pos);
        main = Sale.page(pos, PosFragmentVerticalMain.class).requireView();
        Sale.tap(Sale.page(pos, PosFragmentResourceButtons.class).requireView(), "Pasta bolognese");
        Sale.tap(Sale.dialog(), pos.getString(R.string.confirm));
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * The tip dialog must be the latest dialog; the amount is typed as text and Save is tapped by
     * its label.
     */
    private void enterTip(String amount) {
        Dialog tip = Sale.dialog();
        Sale.type(tip.getWindow().getDecorView(), R.id.tip_amount, amount);
        Sale.tap(tip, pos.getString(R.string.save));
    }

    /** The tip document of the receipt, fiscalized. */
    private void assertTip(Receipt receipt, double amount) {
        // Tip documents are found by filtering on additional data equal to the sold receipt's
        // integration id; exactly one must exist, so a duplicate tip also fails.
        List<Receipt> tips = ((PosActivity) pos).getReceiptManager().getFilteredDocuments(new ReceiptFilter().setAdditionalData(receipt.getIntegrationId()), null, true);
        assertEquals(1, tips.size());
        Receipt tip = tips.get(0);
        assertEquals(DocumentType.TIP, tip.getDocumentTypeEnum());
        // The tip's state must carry this fixed integration id, the same one the sold receipt is
        // checked against in the second test.
        assertEquals("397ec52f-5fff-4c33-855e-5e6fc4c17f63", tip.getReceiptState().getIntegrationId());
        assertEquals(amount, tip.getTotal(), 0.001);
        // The tip is paid in cash, with the first payment equal to the tip total.
        assertEquals("Cash", tip.getPaymentType().getName());
        assertEquals(amount, tip.getPaymentList().get(0).getAmount(), 0.001);
    }

    @Test
    public void tipForAFinishedReceipt() throws Exception {
        Receipt sold = Sale.receipt(pos);
        Sale.tap(main, "Finish and print");
        Sale.settle();
        Sale.swipeTo(pos, 2);
        // The finished receipt shows as the row with number 1, and tapping it selects it for the
        // receipt action.
        Sale.tap(Sale.page(pos, PosFragmentReceiptList.class).requireView().findViewById(R.id.recycler_view), "1");

        shadowOf(pos).clickMenuItem(R.id.receipt_action_add_tip);
        enterTip("2");
        Sale.settle();

        assertTip(sold, 2.0);
        // The current receipt is a fresh one with no items, so the tip was not added to it as an
        // item.
        assertEquals(0, Sale.receipt(pos).getReceiptItemList().size());
    }

    @Test
    public void tipEnteredWithTheReceipt() throws Exception {
        Receipt sold = Sale.receipt(pos);
        Sale.tap(main, "Details");
        Dialog details = Sale.dialog();
        // The tip button is clicked directly, so the tip dialog opens on top while the details
        // dialog stays open.
        details.findViewById(R.id.btn_tip).performClick();
        enterTip("1.50");
        // Once saved, the button shows the amount with two decimals and the currency: entering
        // 1.50 gives "1.50 EUR".
        assertEquals("1.50 EUR", Sale.text(details.getWindow().getDecorView(), R.id.btn_tip));
        Sale.tap(details, pos.getString(R.string.save));
        Sale.tap(main, "Finish and print");
        Sale.settle();

        // The sold receipt itself must reach the same state as its tip document.
        assertEquals("397ec52f-5fff-4c33-855e-5e6fc4c17f63", ((PosActivity) pos).getReceiptManager()
                .getReceiptByIntegrationId(sold.getIntegrationId()).getReceiptState().getIntegrationId());
        assertTip(sold, 1.5);
    }
}
