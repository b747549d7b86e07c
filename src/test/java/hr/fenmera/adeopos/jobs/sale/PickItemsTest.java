/*
 * Drives the POS sale screen under Robolectric against a local back-office server and checks the
 * resulting receipt lines, totals and on-screen summary. Items are picked three ways: through the
 * group and item button grid, through the dialog of linked items that some items open, and through
 * the code keypad using plain codes, barcodes and a weight barcode. Each test starts its own
 * server into the shared cloud field and logs in before it touches any page.
 */
package hr.fenmera.adeopos.jobs.sale;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.fragment.PosFragmentResourceButtons;
import hr.fenmera.adeopos.fragment.PosFragmentResourceCodeEntry;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalMain;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import server.cloud.CloudBackOfficeServer;

import static org.junit.Assert.assertEquals;

/** Picking items by group and item buttons, and by code, barcode and weight barcode entry. */
@RunWith(RobolectricTestRunner.class)
public class PickItemsTest {

    /**
     * Each test assigns the server it started here, since tearDown stops whatever this field
     * holds.
     */
    private CloudBackOfficeServer cloud;

    /**
     * Runs after each test, even a failed one, so no server is left running into the next test.
     */
    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void groupAndItemButtonsFillTheReceipt() throws Exception {
        cloud = Host.startCloud();
        Activity pos = Host.activateAndLogIn();
        View buttons = Sale.page(pos, PosFragmentResourceButtons.class).requireView();

        // After the Drinks group is picked the grid holds four entries, so the group's items are
        // loaded before any item is tapped.
        Sale.tap(buttons, "Drinks");
        assertEquals(4, ((GridView) buttons.findViewById(R.id.resource_grid)).getCount());
        // Two taps on the same item give one receipt line with quantity 2, not two lines.
        Sale.tap(buttons, "Espresso");
        Sale.tap(buttons, "Espresso");
        Sale.tap(buttons, "Food");
        Sale.tap(buttons, "Sandwich");
        // Pasta bolognese opens a dialog of extras, and what is picked there is added once confirm
        // is tapped.
        Sale.tap(buttons, "Pasta bolognese");
        Dialog extras = Sale.dialog();
        Sale.tap(extras, "Mineral water 0.5 l");
        Sale.tap(extras, pos.getString(R.string.confirm));

        // Four lines are expected: Espresso with quantity 2, Sandwich, Pasta bolognese, and the
        // mineral water picked as an extra in last place.
        List<ReceiptItem> items = Sale.receipt(pos).getReceiptItemList();
        assertEquals(4, items.size());
        assertEquals("Mineral water 0.5 l", items.get(3).getResourceName());
        assertEquals("Espresso", items.get(0).getResourceName());
        assertEquals(2.0, items.get(0).getQty(), 0);
        // A total of 3.2 for two espressos means a unit price of 1.6, and the receipt total of
        // 19.5 covers all four lines.
        assertEquals(3.2, items.get(0).getTotal(), 0.001);
        assertEquals(19.5, Sale.receipt(pos).getTotal(), 0.001);
        // The compact receipt on the main page shows the newest line in row 0, and it prints the
        // total with two decimals.
        View main = Sale.page(pos, PosFragmentVerticalMain.class).requireView();
        assertEquals("Mineral water 0.5 l", Sale.text(main, R.id.table_small_resource_name0));
        assertEquals("19.50", Sale.text(main, R.id.textView_total_small));
    }

    /** An item that asks for its price keeps the notes picked with it (linked items priced 0 are notes). */
    @Test
    public void pricedItemKeepsTheNotesPicked() throws Exception {
        // The server's data file is read and edited in memory and then written as a copy, so the
        // shared file stays unchanged for the other tests.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(CloudBackOfficeServer.DATA_FILE))).getAsJsonObject();
        for (JsonElement resource : data.getAsJsonArray("Resources")) {
            JsonObject item = resource.getAsJsonObject();
            if ("Pasta bolognese".equals(item.get("Name").getAsString())) {
                // Pasta bolognese is set to ask for its price and gets one more linked item, and
                // Cheese gets price 0 so that it counts as a note.
                item.addProperty("IsFreeFormPriceChangeEnabled", true);
                item.getAsJsonArray("LinkedItemGuidList").add("7530bf84-4b03-55f3-abe9-76f0318c5e55");
            } else if ("Cheese".equals(item.get("Name").getAsString())) {
                item.addProperty("Price", 0);
            }
        }
        Files.writeString(Paths.get("target/cloud-data-notes.json"), data.toString());
        // Starts a server on the default port from the edited copy, stored in the cloud field so
        // that tearDown stops it.
        cloud = new CloudBackOfficeServer(CloudBackOfficeServer.DEFAULT_PORT, "target/cloud-data-notes.json");
        cloud.start();
        Activity pos = Host.activateAndLogIn();
        View buttons = Sale.page(pos, PosFragmentResourceButtons.class).requireView();

        Sale.tap(buttons, "Food");
        Sale.tap(buttons, "Pasta bolognese");
        Dialog dialog = Sale.dialog();
        Sale.tap(dialog, "Cheese");
        Sale.tap(dialog, pos.getString(R.string.confirm));

        ReceiptItem pasta = Sale.receipt(pos).getReceiptItemList().get(0);
        assertEquals("Pasta bolognese", pasta.getResourceName());
        assertEquals("Cheese", pasta.getNote());
    }

    @Test
    public void codeBarcodeAndWeightBarcodeEntry() throws Exception {
        // the back office turns code entry on
        cloud = Sale.cloud(Collections.singletonMap("use_code_entry", "1"));
        // commit writes the preference synchronously, so weight barcodes are enabled before the
        // app starts and logs in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_weight_barcode_enabled", true).commit();
        Activity pos = Host.activateAndLogIn();
        View keys = Sale.page(pos, PosFragmentResourceCodeEntry.class).requireView();
        EditText code = keys.findViewById(R.id.resource_code_entry);

        // Keying 0, 0, 3 on the keypad and pressing enter looks up an item by code, which yields
        // the first line, the mineral water.
        Sale.tap(keys, "0");
        Sale.tap(keys, "0");
        Sale.tap(keys, "3");
        keys.findViewById(R.id.keyboard_button_enter).performClick();
        // Setting the field text directly skips the keypad; this barcode resolves to Espresso.
        code.setText("3850123456781");
        keys.findViewById(R.id.keyboard_button_enter).performClick();
        // The weight barcode yields Cheese with quantity 1.25 and total 22.5, which is 18.0 per
        // unit, instead of quantity 1.
        code.setText("2855103012508");
        keys.findViewById(R.id.keyboard_button_enter).performClick();

        List<ReceiptItem> items = Sale.receipt(pos).getReceiptItemList();
        assertEquals(3, items.size());
        assertEquals("Mineral water 0.5 l", items.get(0).getResourceName());
        assertEquals("Espresso", items.get(1).getResourceName());
        assertEquals("Cheese", items.get(2).getResourceName());
        assertEquals(1.25, items.get(2).getQty(), 0);
        assertEquals(22.5, items.get(2).getTotal(), 0.001);
        assertEquals("", code.getText().toString());

        // An unknown code shows the not-found message and leaves the receipt at three lines.
        code.setText("999");
        keys.findViewById(R.id.keyboard_button_enter).performClick();
        assertEquals(pos.getString(R.string.msg_barcode_not_found_message), Sale.message());
        assertEquals(3, Sale.receipt(pos).getReceiptItemList().size());
    }
}
