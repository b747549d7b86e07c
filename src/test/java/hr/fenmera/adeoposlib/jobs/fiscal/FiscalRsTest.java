/*
 * Tests Serbian fiscalization against an E-SDC server started on a free port with PIN 1234.
 * serbianTill activates, gives the espresso's VAT the SDC label, sets the country and the E-SDC
 * URL, and opens a shift. Only after that can a sale be fiscalized or canceled. The tests press
 * Fiscalize, answer the PIN dialog, then poll the stored receipt through Fiscal.until. The cancel
 * helper steps through the choice dialog the receipt list's Cancel opens.
 */
package hr.fenmera.adeoposlib.jobs.fiscal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.manager.IResourceManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.repository.ITaxRepository;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;
import hr.fenmera.fd.rs.model.InvoiceResult;
import rs.sdc.server.SdcServer;
import server.cloud.CloudBackOfficeServer;

/** Serbia: the E-SDC stand-in (PIN 1234) through hr.fenmera.fd.rs. */
@RunWith(RobolectricTestRunner.class)
public class FiscalRsTest {

    private CloudBackOfficeServer cloud;
    private SdcServer esdc;

    @Before
    public void setUp() throws Exception {
        cloud = Host.startCloud();
        // Port 0 picks a free port; the PIN set here is what enterPin types.
        esdc = new SdcServer(0, false, "1234");
        esdc.start();
    }

    @After
    public void tearDown() {
        esdc.stop();
        cloud.stop();
    }

    /** The PIN entry dialog once it shows, else null. */
    private static AlertDialog pinEntry() {
        // Only an AlertDialog holding the PIN field counts; anything else gives null, so until
        // keeps waiting.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.pin_entry_pin) != null
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Activation, login, a Serbian company on the E-SDC stand-in, its espresso taxed with the SDC's VAT label, a shift. */
    private Activity serbianTill() throws Exception {
        Activity pos = Host.activateAndLogIn();
        // a Serbian company's VAT carries the SDC's tax label and is among the resource's taxes, as sync stores them
        ITaxRepository taxes = Fiscal.app(pos).getRepositoryProvider().getTaxRepository();
        // The VAT tax is fetched by its integration id, given its SDC label and saved back.
        Tax vat = taxes.find("b97edc6e-c58f-5aa4-81f5-9bd12ee5a77c");
        vat.setRsCode("Ђ");
        taxes.saveOrUpdate(vat);
        IResourceManager resources = Fiscal.app(pos).getPosManager().getResourceManager();
        // The espresso's taxes are replaced by this VAT alone, so its invoice carries one tax
        // item.
        resources.updateResourceTaxes(resources.find(new ResourceFilter().setBarcode(Fiscal.ESPRESSO)).get(0), Collections.singletonList(vat));
        // The country is set after the tax change, so the BasicData reload and the rebuilt
        // provider come after it.
        Fiscal.useCountry(pos, "RS", "rs_esdc_url", esdc.getUrl("/"));
        Fiscal.openShift(pos);
        return pos;
    }

    /** Enters the E-SDC's PIN once its dialog shows. */
    private static void enterPin() throws Exception {
        Fiscal.until(() -> pinEntry() != null);
        AlertDialog pinEntry = pinEntry();
        ((EditText) pinEntry.findViewById(R.id.pin_entry_pin)).setText("1234");
        // The positive button submits the PIN, after which the invoice is sent again.
        pinEntry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void invoiceSentAfterPinEntryGetsTheSdcResultStored() throws Exception {
        Activity pos = serbianTill();
        String id = Fiscal.sell(pos, Fiscal.ESPRESSO, 2).getIntegrationId();
        pos.findViewById(R.id.button_fiskal_cancel).performClick();

        // the E-SDC's card is locked (1500): the PIN is asked for, then the invoice goes again
        enterPin();
        // The test waits until the SDC result is stored on the receipt.
        Fiscal.until(() -> Fiscal.stored(pos, id).getRsData() != null);

        Receipt receipt = Fiscal.stored(pos, id);
        InvoiceResult result = receipt.getRsDataAsObject(InvoiceResult.class);
        // The fiscal number stored is the SDC's invoice number.
        assertEquals(result.getInvoiceNumber(), receipt.getReceiptFiscalNumber());
        assertEquals("1/1ПП", receipt.getJir());
        assertEquals("Ђ", result.getTaxItems().get(0).getLabel());
        // Two espressos at 1.60 gross 3.20 with 20 % VAT included, so the tax is 3.20 x 20 / 120,
        // about 0.5333.
        assertEquals(3.20 * 20 / 120, result.getTaxItems().get(0).getAmount(), 0.0001);
        assertEquals("397ec52f-5fff-4c33-855e-5e6fc4c17f63", receipt.getReceiptState().getIntegrationId());
    }

    /** Fiscalize/Cancel after a user's pause (the button ignores taps in quick succession). */
    private static void tapFiscalCancel(Activity pos) {
        // Two seconds of main-looper idle pass before the tap, so it isn't ignored as a quick
        // repeat.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pos.findViewById(R.id.button_fiskal_cancel).performClick();
    }

    /** An espresso sold as an advance to the partner (a Serbian cancellation needs one), with the receipt discount entered as the receipt details do, then Fiscalize; returns its id. */
    private static String advance(Activity pos, double discountPercent) {
        Receipt receipt = Fiscal.sell(pos, Fiscal.ESPRESSO, 1);
        BasicData basicData = Fiscal.app(pos).getBasicData();
        // The receipt discount is set, then the item is recalculated with it before the receipt
        // totals are recalculated.
        receipt.setAdditionalDiscountPercent(discountPercent);
        receipt.getReceiptItemList().get(0).recalculate(discountPercent, basicData.getMathType(), basicData.getNumOfDecimalsInMathRound());
        receipt.recalculate(basicData.getMathType(), basicData.isInVatSystem(), basicData.getNumOfDecimalsInMathRound());
        receipt.setDocumentType(DocumentType.ADVANCE);
        // The first active partner found is attached, since an advance needs one to be canceled.
        receipt.setPartner(Fiscal.app(pos).getPosManager().getPartnerManager().searchActivePartners(1).get(0));
        tapFiscalCancel(pos);
        // The id is returned without waiting, so the caller decides when the SDC answer must be
        // in.
        return receipt.getIntegrationId();
    }

    /** Once the SDC has registered it, picks the receipt as the receipt list does, Cancel, the option; returns the cancel document. */
    private static Receipt cancel(Activity pos, String id, int option) throws Exception {
        // Cancel is only offered once the receipt has a JIR from the SDC.
        Fiscal.until(() -> Fiscal.stored(pos, id) != null && Fiscal.stored(pos, id).getJir() != null);
        IReceiptManager receipts = Fiscal.app(pos).getPosManager().getReceiptManager();
        // The receipt becomes current and the event is fired with true, as when it is picked from
        // the list.
        EventFireHelper.fireCurrentReceiptModifiedEvent(receipts.setCurrentReceipt(Fiscal.stored(pos, id)), true);
        tapFiscalCancel(pos);
        Host.idleFor(100); // the dialog sets up its Continue once shown
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // option indexes the dialog's list, such as 0 for Cancellation and 2 for Advance
        // cancellation.
        choice.getListView().setItemChecked(option, true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends once the original is linked to its cancel document, which is then loaded
        // by that id.
        Fiscal.until(() -> Fiscal.stored(pos, id).getCanceledByReceiptId() != null);
        return receipts.getReceiptById(Fiscal.stored(pos, id).getCanceledByReceiptId());
    }

    @Test
    public void plainCancellationAfterAnAdvanceCancellationIsStoredAsCancellation() throws Exception {
        Activity pos = serbianTill();
        // an advance may hold only the advance resources, known by name
        IResourceManager resources = Fiscal.app(pos).getPosManager().getResourceManager();
        Resource espresso = resources.find(new ResourceFilter().setBarcode(Fiscal.ESPRESSO)).get(0);
        // The espresso is renamed to an advance resource name, so it may stand on an advance.
        espresso.setName("10: Аванс (Ђ)");
        resources.saveOrUpdate(espresso);

        String first = advance(pos, 10);
        // The PIN is asked for on the first invoice only; the later sales go through without it.
        enterPin();
        Receipt advanceCancellation = cancel(pos, first, 2); // "Advance cancellation"
        // A second advance, with no discount, is canceled plainly after the advance cancellation.
        Receipt cancellation = cancel(pos, advance(pos, 0), 0); // "Cancellation"

        assertEquals("397ec52f-5fff-4c33-855e-5e6fc4c17f63", advanceCancellation.getReceiptState().getIntegrationId());
        // the advance's 10 % receipt discount is taken back with it
        assertEquals(-Fiscal.stored(pos, first).getTotal(), advanceCancellation.getTotal(), 0.001);
        // The plain cancellation ends in a different receipt state from the registered one above.
        assertEquals("01e470ac-e03c-40df-9179-b05c912a3705", cancellation.getReceiptState().getIntegrationId());
    }
}
