package hr.fenmera.adeoposlib.jobs.fiscal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.manager.IResourceManager;
import hr.fenmera.adeoposlib.repository.ITaxRepository;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;
import hr.fenmera.fd.rs.model.InvoiceResult;
import rs.sdc.server.SdcServer;
import server.cloud.CloudBackOfficeServer;

/** J22 Serbia: the E-SDC stand-in (PIN 1234) through hr.fenmera.fd.rs. */
@RunWith(RobolectricTestRunner.class)
public class FiscalRsTest {

    private CloudBackOfficeServer cloud;
    private SdcServer esdc;

    @Before
    public void setUp() throws Exception {
        cloud = Host.startCloud();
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
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.pin_entry_pin) != null
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void invoiceSentAfterPinEntryGetsTheSdcResultStored() throws Exception {
        Activity pos = Host.activateAndLogIn();
        // a Serbian company's VAT carries the SDC's tax label and is among the resource's taxes, as sync stores them
        ITaxRepository taxes = Fiscal.app(pos).getRepositoryProvider().getTaxRepository();
        Tax vat = taxes.find("b97edc6e-c58f-5aa4-81f5-9bd12ee5a77c");
        vat.setRsCode("Ђ");
        taxes.saveOrUpdate(vat);
        IResourceManager resources = Fiscal.app(pos).getPosManager().getResourceManager();
        resources.updateResourceTaxes(resources.find(new ResourceFilter().setBarcode(Fiscal.ESPRESSO)).get(0), Collections.singletonList(vat));
        Fiscal.useCountry(pos, "RS", "rs_esdc_url", esdc.getUrl("/"));
        Fiscal.openShift(pos);
        String id = Fiscal.sell(pos, Fiscal.ESPRESSO, 2).getIntegrationId();
        pos.findViewById(R.id.button_fiskal_cancel).performClick();

        // the E-SDC's card is locked (1500): the PIN is asked for, then the invoice goes again
        Fiscal.until(() -> pinEntry() != null);
        AlertDialog pinEntry = pinEntry();
        ((EditText) pinEntry.findViewById(R.id.pin_entry_pin)).setText("1234");
        pinEntry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fiscal.until(() -> Fiscal.stored(pos, id).getRsData() != null);

        Receipt receipt = Fiscal.stored(pos, id);
        InvoiceResult result = receipt.getRsDataAsObject(InvoiceResult.class);
        assertEquals(result.getInvoiceNumber(), receipt.getReceiptFiscalNumber());
        assertEquals("1/1ПП", receipt.getJir());
        assertEquals("Ђ", result.getTaxItems().get(0).getLabel());
        assertEquals(3.20 * 20 / 120, result.getTaxItems().get(0).getAmount(), 0.0001);
        assertEquals("397ec52f-5fff-4c33-855e-5e6fc4c17f63", receipt.getReceiptState().getIntegrationId());
    }
}
