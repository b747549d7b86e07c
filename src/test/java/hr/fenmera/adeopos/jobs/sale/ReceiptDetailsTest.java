/*
 * Tests the receipt details dialog opened from the main page, after openDetails has put a sandwich
 * and an espresso (6.1 in all) on the receipt. Each test starts its own back-office server; the
 * second sets the registration country to RS, because the document type row is hidden in the
 * first.
 */
package hr.fenmera.adeopos.jobs.sale;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.fragment.PosFragmentResourceButtons;
import hr.fenmera.adeopos.fragment.PosFragmentVerticalMain;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.model.DocumentType;
import server.cloud.CloudBackOfficeServer;

import static org.junit.Assert.assertEquals;

/** The receipt details dialog (partner, remark, extra discount; document type where the country has them). */
@RunWith(RobolectricTestRunner.class)
public class ReceiptDetailsTest {

    private CloudBackOfficeServer cloud;

    @After
    public void tearDown() {
        cloud.stop();
    }

    private Dialog openDetails(Activity pos) {
        View buttons = Sale.page(pos, PosFragmentResourceButtons.class).requireView();
        Sale.tap(buttons, "Sandwich");
        Sale.tap(buttons, "Espresso");
        Sale.tap(Sale.page(pos, PosFragmentVerticalMain.class).requireView(), "Details");
        return Sale.dialog();
    }

    @Test
    public void partnerRemarkAndExtraDiscount() throws Exception {
        cloud = Host.startCloud();
        Activity pos = Host.activateAndLogIn();
        Dialog details = openDetails(pos);
        View form = details.getWindow().getDecorView();
        // Without the country setting, the document type row is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.receipt_details_table_row_document_type).getVisibility());

        // The partner field opens a second dialog, where the partner is picked by its name.
        form.findViewById(R.id.receipt_details_partner).performClick();
        Sale.tap(Sale.dialog(), "Kava i Čaj d.o.o.");
        Sale.type(form, R.id.receipt_details_print_remark, "Table by the window");
        Sale.type(form, R.id.receipt_details_additional_discount_percent, "150");
        Sale.tap(details, pos.getString(R.string.save));
        // An extra discount of 150 % is refused with a message, and the total stays 6.1.
        assertEquals(pos.getString(R.string.validation_discount_percent_range), Sale.message());
        assertEquals(6.1, Sale.receipt(pos).getTotal(), 0.001);

        Sale.type(form, R.id.receipt_details_additional_discount_percent, "10");
        Sale.tap(details, pos.getString(R.string.save));

        Receipt receipt = Sale.receipt(pos);
        assertEquals("Kava i Čaj d.o.o.", receipt.getPartner().getPartnerName());
        assertEquals("Table by the window", receipt.getPrintRemark());
        assertEquals(10.0, receipt.getAdditionalDiscountPercent(), 0);
        // 5.49 is 6.1 less the 10 % extra discount. It shows both on the receipt and on the main
        // page.
        assertEquals(5.49, receipt.getTotal(), 0.001);
        assertEquals("5.49", Sale.text(Sale.page(pos, PosFragmentVerticalMain.class).requireView(), R.id.textView_total_small));
    }

    @Test
    public void documentTypeWhereTheCountryHasThem() throws Exception {
        cloud = Sale.cloud(Collections.singletonMap("rs_registration_country", "RS"));
        Activity pos = Host.activateAndLogIn();
        Dialog details = openDetails(pos);

        // With the RS setting the spinner offers document types. Choosing proforma and saving
        // stores it on the open receipt.
        Sale.choose(details.findViewById(R.id.receipt_details_document_type_spinner), pos.getString(R.string.document_type_label_proforma));
        Sale.tap(details, pos.getString(R.string.save));

        assertEquals(DocumentType.PROFORMA, Sale.receipt(pos).getDocumentTypeEnum());
    }
}
