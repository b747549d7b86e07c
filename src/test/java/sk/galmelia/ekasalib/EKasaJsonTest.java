/*
 * Checks the JSON passed between the app and the eKasa app. A receipt registration request must be
 * written to one exact string, while a registration reply and a status reply are read back into
 * their models. The request test pins key order, left-out nulls and the date form. The reply tests
 * pin which missing keys become null and that an unknown key is skipped. The registration reply is
 * also written out and read again, and it must equal itself, because the app keeps that text and
 * parses it later.
 */
package sk.galmelia.ekasalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import sk.galmelia.ekasalib.model.ItemData;
import sk.galmelia.ekasalib.model.ItemType;
import sk.galmelia.ekasalib.model.ProtectedStorageState;
import sk.galmelia.ekasalib.model.SpecialRegulationType;
import sk.galmelia.ekasalib.model.req.PaymentItem;
import sk.galmelia.ekasalib.model.req.ReceiptType;
import sk.galmelia.ekasalib.model.req.RegisterReceiptReq;
import sk.galmelia.ekasalib.model.resp.AuthenticationDataStatus;
import sk.galmelia.ekasalib.model.resp.PPEKKStatusResp;
import sk.galmelia.ekasalib.model.resp.RegisterReceiptResp;

// eKasa request and reply JSON through Moshi, with the hand-written and the checked-in adapters.
public class EKasaJsonTest {

    /**
     * The receipt total and payment amounts are texts written exactly as given, so the payment
     * keeps its comma form "12,75" while the receipt amount uses a dot.
     */
    @Test
    public void registerReceiptReqToJson() {
        // As JonnieFiscalizationProviderSk builds it: a discounted paper receipt line, a zero-rated
        // line, one payment, paper invoice number and date, rounding text.
        RegisterReceiptReq request = new RegisterReceiptReq(ReceiptType.CashReceipt, "12.75", true,
                Arrays.asList(
                        new ItemData("Coffee", ItemType.Positive, "3.00", "20.00", "7.50", "6.25", true, null, null, null, null, null),
                        new ItemData("- 10.0%", ItemType.Discount, "3.00", "20.00", "-0.75", "-0.75", true, null, null, null, null, null),
                        new ItemData("Book", ItemType.Positive, "1.00", "0.00", "6.00", "6.00", true, null, null, null, SpecialRegulationType.TaxExempt, null)),
                Collections.singletonList(new PaymentItem("Hotovosť", "12,75")),
                null, 15L, LocalDateTime.of(2024, 3, 1, 10, 15), null, null, "+0.02", null, null, null);

        // Pins key order as well as values. Keys whose value is null are left out, so only the
        // Book line carries specialRegulation, and the request's nulls around the paper fields and
        // the rounding text never appear. paperInvoiceNumber is written as a JSON number, and the
        // LocalDateTime as ISO-8601 text with its zero seconds.
        assertEquals("{\"receiptType\":\"CashReceipt\",\"amount\":\"12.75\",\"isPaper\":true,\"items\":["
                + "{\"name\":\"Coffee\",\"itemType\":\"Positive\",\"quantity\":\"3.00\",\"vatRate\":\"20.00\",\"price\":\"7.50\",\"itemTotal\":\"6.25\",\"vatIncluded\":true},"
                + "{\"name\":\"- 10.0%\",\"itemType\":\"Discount\",\"quantity\":\"3.00\",\"vatRate\":\"20.00\",\"price\":\"-0.75\",\"itemTotal\":\"-0.75\",\"vatIncluded\":true},"
                + "{\"name\":\"Book\",\"itemType\":\"Positive\",\"quantity\":\"1.00\",\"vatRate\":\"0.00\",\"price\":\"6.00\",\"itemTotal\":\"6.00\",\"vatIncluded\":true,\"specialRegulation\":\"TaxExempt\"}],"
                + "\"payments\":[{\"name\":\"Hotovosť\",\"amount\":\"12,75\"}],"
                + "\"paperInvoiceNumber\":15,\"paperInvoiceDate\":\"2024-03-01T10:15:00\",\"discountText\":\"+0.02\"}",
                request.toJsonString());
    }

    /**
     * The input also carries an unknown key, extra, which must not stop the parse.
     */
    @Test
    public void registerReceiptRespFromEKasaApp() {
        // An offline registration: no receiptId, so the adapter's defaults constructor fills it.
        String json = "{\"okp\":\"8A1B2C3D-4E5F6071-8293A4B5-C6D7E8F9-0A1B2C3D\",\"receiptData\":\"<receipt/>\","
                + "\"printError\":false,\"registrationId\":\"42\",\"createDate\":\"01.03.2024 10:15:30\","
                + "\"vatSummary\":{\"20.00\":{\"taxBase\":\"5.63\",\"taxAmount\":\"1.12\"}},\"extra\":1}";

        RegisterReceiptResp resp = RegisterReceiptResp.Companion.fromJsonString(json);

        assertNull(resp.getReceiptId());
        assertEquals("8A1B2C3D-4E5F6071-8293A4B5-C6D7E8F9-0A1B2C3D", resp.getOkp());
        assertFalse(resp.getPrintError());
        assertEquals("01.03.2024 10:15:30", resp.getCreateDate());
        // vatSummary is read as a map keyed by the VAT rate text, and each entry holds its base
        // and tax as texts.
        assertEquals("1.12", resp.getVatSummary().get("20.00").getTaxAmount());
        // The app keeps toJsonString() as the receipt's RS data and reads it back later.
        assertEquals(resp, RegisterReceiptResp.Companion.fromJsonString(resp.toJsonString()));
    }

    @Test
    public void statusRespFromEKasaApp() {
        // Enum values are given by constant name, and chduFreeSpace and additionalInfo are absent.
        String json = "{\"chduStatus\":\"OK\",\"identificationDataIsPresent\":true,\"authenticationDataStatus\":\"VALID\","
                + "\"printerWidthResolution\":384,\"daysForCertificateToExpire\":30,\"isNonVatPayer\":false}";

        PPEKKStatusResp status = PPEKKStatusResp.Companion.fromJsonString(json);

        assertEquals(ProtectedStorageState.OK, status.getChduStatus());
        assertEquals(AuthenticationDataStatus.VALID, status.getAuthenticationDataStatus());
        assertEquals(384, status.getPrinterWidthResolution());
        assertEquals(Integer.valueOf(30), status.getDaysForCertificateToExpire());
        assertEquals(Boolean.FALSE, status.isNonVatPayer());
        // Keys missing from the reply must come back as null, not as zero or empty defaults.
        assertNull(status.getChduFreeSpace());
        assertNull(status.getAdditionalInfo());
    }
}
