/*
 * Tests editing receipt items on the receipt items page, and entering a free item that has no
 * button. Before each test a back-office server is started and a user logged in. Items are added
 * with the item buttons. The helpers then find a row by its item name and fill the number prompt
 * that a tapped field opens. Assertions read both the receipt held by the POS screen and the texts
 * shown in the rows.
 */
package hr.fenmera.adeopos.jobs.sale;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.fragment.PosFragmentResourceButtons;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalReceiptItems;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import server.cloud.CloudBackOfficeServer;

import static org.junit.Assert.assertEquals;

/** Quantity, discount, +/-, remove on the receipt items page; the free item entry. */
@RunWith(RobolectricTestRunner.class)
public class ChangeItemsTest {

    private CloudBackOfficeServer cloud;
    private Activity pos;

    @Before
    public void setUp() throws Exception {
        cloud = Host.startCloud();
        pos = Host.activateAndLogIn();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Searches the items table on every call, matching the text of each row's name column, instead
     * of keeping a row view. Fails the test when no row matches.
     */
    private View row(String itemName) {
        ViewGroup table = Sale.page(pos, PosFragmentVerticalReceiptItems.class).requireView().findViewById(R.id.tableLayout_receipt_items_vertical);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            if (itemName.equals(((TextView) row.findViewById(R.id.tblrowelem_receipt_item_1)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + itemName);
    }

    /**
     * Clicking a field in the row opens a prompt dialog. The value is typed into its input and
     * confirmed, so the same validation runs as for a cashier.
     */
    private void enter(int field, String itemName, String value) {
        row(itemName).findViewById(field).performClick();
        Dialog prompt = Sale.dialog();
        Sale.type(prompt.getWindow().getDecorView(), R.id.editTextDialogUserInput, value);
        Sale.tap(prompt, pos.getString(R.string.confirm));
    }

    @Test
    public void quantityDiscountPlusMinusAndRemove() throws Exception {
        View buttons = Sale.page(pos, PosFragmentResourceButtons.class).requireView();
        Sale.tap(buttons, "Espresso");
        Sale.tap(buttons, "Sandwich");
        // Page 1 of the pager is the receipt items page, where the rows are looked up.
        Sale.swipeTo(pos, 1);

        row("Espresso").findViewById(R.id.tblrowelem_receipt_item_plus).performClick();
        assertEquals(2.0, Sale.receipt(pos).getReceiptItemList().get(0).getQty(), 0);
        enter(R.id.tblrowelem_receipt_item_qty, "Espresso", "3");
        // A discount above 100 % is refused with a toast, and the item's discount stays 0.
        enter(R.id.tblrowelem_receipt_item_discount_percent, "Espresso", "150");
        assertEquals(pos.getString(R.string.validation_discount_percent_range), ShadowToast.getTextOfLatestToast());
        assertEquals(0.0, Sale.receipt(pos).getReceiptItemList().get(0).getDiscountPercent(), 0);
        enter(R.id.tblrowelem_receipt_item_discount_percent, "Espresso", "10");
        // 4.32 is 3 espressos at 1.60 (4.80) less 10 %.
        assertEquals(4.32, Sale.receipt(pos).getReceiptItemList().get(0).getTotal(), 0.001);
        // The minus button lowers the quantity to 2, giving 3.20 less 10 % = 2.88. A long press on
        // the sandwich row then removes that item.
        row("Espresso").findViewById(R.id.tblrowelem_receipt_item_minus).performClick();
        row("Sandwich").performLongClick();

        List<ReceiptItem> items = Sale.receipt(pos).getReceiptItemList();
        assertEquals(1, items.size());
        assertEquals(2.0, items.get(0).getQty(), 0);
        assertEquals(2.88, Sale.receipt(pos).getTotal(), 0.001);
        // The row shows the quantity with three decimals and the item total with two.
        assertEquals("2.000", Sale.text(row("Espresso"), R.id.tblrowelem_receipt_item_qty));
        assertEquals("2.88", Sale.text(row("Espresso"), R.id.tblrowelem_receipt_item_6));
    }

    @Test
    public void freeItemEntry() throws Exception {
        // The floating button on the item buttons page opens the free item form.
        Sale.page(pos, PosFragmentResourceButtons.class).requireView().findViewById(R.id.fab).performClick();
        Dialog entry = Sale.dialog();
        View form = entry.getWindow().getDecorView();
        // Saving with no name entered shows a message and adds no item.
        Sale.tap(entry, pos.getString(R.string.save));
        assertEquals(pos.getString(R.string.msg_resource_name_empty), Sale.message());
        assertEquals(0, Sale.receipt(pos).getReceiptItemList().size());

        Sale.type(form, R.id.receipt_item_name, "Cake");
        Sale.type(form, R.id.receipt_item_price, "3.50");
        Sale.type(form, R.id.receipt_item_qty, "2");
        Sale.choose(form.findViewById(R.id.receipt_item_vat_tax), "PDV 13%");
        Sale.tap(entry, pos.getString(R.string.save));

        ReceiptItem cake = Sale.receipt(pos).getReceiptItemList().get(0);
        assertEquals("Cake", cake.getResourceName());
        assertEquals(7.0, cake.getTotal(), 0.001);
        // The VAT is contained in the price: 7.00 − 7.00 / 1.13 ≈ 0.81.
        assertEquals(0.81, cake.getVatTax(), 0.001);
        assertEquals(7.0, Sale.receipt(pos).getTotal(), 0.001);
    }
}
