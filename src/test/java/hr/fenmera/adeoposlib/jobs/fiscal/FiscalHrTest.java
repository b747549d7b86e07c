/*
 * Tests Croatian fiscalization and the signature-code check tool against a local CIS server and an
 * EFI server for Montenegro. Both servers start on free ports in setUp, and their URLs are set as
 * system properties for the program to use. One test removes the BouncyCastle provider, which is
 * process-wide, so tearDown re-adds it and clears the properties before stopping the servers. The
 * fiscalize helper does activation, country setup and a finished receipt in that order, and the
 * check-tool tests compare the code the tool shows with the one stored on that receipt.
 */
package hr.fenmera.adeoposlib.jobs.fiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.zentadex.hr.server.FiskalizacijaServer;
import eu.zentadex.me.server.EfiServer;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.SettingsSignatureCodeCheckActivity;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.model.BasicData;
import server.cloud.CloudBackOfficeServer;

/** Croatia and the ZKI/IIC check tool, against the CIS and the ME/AL tax service stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FiscalHrTest {

    /**
     * Password of the bundled PKCS#12, its key entry and the server's key store alike.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();

    private CloudBackOfficeServer cloud;
    private FiskalizacijaServer cis;
    private EfiServer efi;

    @Before
    public void setUp() throws Exception {
        cloud = Host.startCloud();
        // Port 0 lets the server pick a free port; the URL read back carries the one chosen.
        cis = new FiskalizacijaServer(0);
        cis.start();
        System.setProperty("eu.zentadex.hr.url", cis.getUrl().toString());
        efi = new EfiServer(0);
        efi.start();
        System.setProperty("eu.zentadex.me.url", efi.getUrl("/fs-v1"));
    }

    @After
    public void tearDown() {
        System.clearProperty("eu.zentadex.hr.url");
        System.clearProperty("eu.zentadex.me.url");
        // Providers are JVM-wide, so BouncyCastle is put back only if a test removed it and the
        // factory did not re-register it.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) Security.addProvider(new BouncyCastleProvider());
        cis.stop();
        efi.stop();
        cloud.stop();
    }

    /** Activation, login, an HR company with the test certificate (and the given parameters), a receipt finished. */
    private Receipt fiscalize(String... keyValues) throws Exception {
        Activity pos = Host.activateAndLogIn();
        Fiscal.useCountry(pos, "HR", keyValues);
        return Fiscal.finish(pos);
    }

    @Test
    public void finishedReceiptGetsZkiAndJirFromCis() throws Exception {
        // BKS trust stores need BouncyCastle, which a JVM (unlike the device) lacks: the factory must register it
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);

        Receipt receipt = fiscalize();

        // The JIR must be a canonical lowercase UUID, because only that form survives parsing and
        // formatting unchanged.
        assertEquals(receipt.getJir(), UUID.fromString(receipt.getJir()).toString());
        // The ZKI is 32 lowercase hex characters; the code itself is the failure message.
        assertTrue(receipt.getZk(), receipt.getZk().matches("[0-9a-f]{32}"));
        assertEquals("397ec52f-5fff-4c33-855e-5e6fc4c17f63", receipt.getReceiptState().getIntegrationId());
    }

    @Test
    public void refusedReceiptStaysUnsentWithProvidersMessage() throws Exception {
        // the company's key with another certificate: CIS finds the signature bad (s004) and refuses
        KeyStore own = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/eu/zentadex/hr/fiskal-test.p12")) {
            own.load(in, PASSWORD);
        }
        KeyStore other = KeyStore.getInstance("PKCS12");
        // The CIS server's key store supplies the certificate chain under alias cis.
        try (InputStream in = new FileInputStream(FiskalizacijaServer.KEY_STORE)) {
            other.load(in, PASSWORD);
        }
        KeyStore mixed = KeyStore.getInstance("PKCS12");
        // Loading from null creates an empty store to build the mismatched entry in.
        mixed.load(null, PASSWORD);
        // The company's key paired with the server's certificate chain, so the signature cannot be
        // checked against that certificate.
        mixed.setKeyEntry("fiskal", own.getKey("fiskal", PASSWORD), PASSWORD, other.getCertificateChain("cis"));
        ByteArrayOutputStream p12 = new ByteArrayOutputStream();
        mixed.store(p12, PASSWORD);

        // This pair is saved after useCountry's own certificate, so it replaces it.
        Receipt receipt = fiscalize("certificate_base64", Fiscal.base64(p12.toByteArray()));

        // A refused receipt gets no JIR, stays waiting and shows the retry question.
        assertNull(receipt.getJir());
        assertEquals("9abf3caf-d4a0-4166-b4fd-a85069cb7a41", receipt.getReceiptState().getIntegrationId());
        assertEquals("Fiscalization failed. Repeat now or later?", Fiscal.dialogMessage());
    }

    @Test
    public void checkToolGivesTheZkiOfTheReceipt() throws Exception {
        Receipt receipt = fiscalize();

        // The tool, given the test OIB and the number as order/PP1/1, must reproduce the stored
        // ZKI.
        assertEquals(receipt.getZk(), checkTool(receipt, R.id.settings_signature_code_check_oib, "12345678901", // the test environment's OIB
                R.id.settings_signature_code_check_receipt_number, receipt.getReceiptOrder() + "/PP1/1"));
    }

    /** The AL/ME form (Montenegro; Albania signs alike) gives the IIC of the receipt. */
    @Test
    public void checkToolGivesTheIicOfTheReceiptInMontenegro() throws Exception {
        Activity pos = Host.activateAndLogIn();
        // The ME setup also needs a software_rs_id parameter.
        Fiscal.useCountry(pos, "ME", "software_rs_id", "ss123ss123");
        Receipt receipt = Fiscal.finish(pos);
        BasicData data = Fiscal.app(pos).getBasicData();

        // The tax number, invoice order, business unit and cash register come from BasicData and
        // the receipt, so the IIC can be recomputed.
        assertEquals(receipt.getZk(), checkTool(receipt, R.id.settings_signature_code_check_taxNumber, data.getVatId(),
                R.id.settings_signature_code_check_invoice_number, receipt.getReceiptOrder(),
                R.id.settings_signature_code_check_business_unit, data.getOrgUnitCode(),
                R.id.settings_signature_code_check_cash_register, data.getPosNumber())); // the software number is filled in
    }

    /** The check tool with the receipt's date, time and total and the given fields (id, text, ...): the code it shows. */
    private static String checkTool(Receipt receipt, Object... fields) throws Exception {
        // The tool is launched by explicit class name in the application's package.
        Activity tool = Host.launch(new Intent().setClassName("hr.fenmera.adeopos", SettingsSignatureCodeCheckActivity.class.getName()));
        ((EditText) tool.findViewById(R.id.settings_signature_code_check_date)).setText(new SimpleDateFormat("dd.MM.yyyy").format(receipt.getDateTime()));
        ((EditText) tool.findViewById(R.id.settings_signature_code_check_time)).setText(new SimpleDateFormat("HH:mm:ss").format(receipt.getDateTime()));
        ((EditText) tool.findViewById(R.id.settings_signature_code_check_total)).setText(String.format(Locale.US, "%.2f", receipt.getTotal()));
        // fields alternate view id and value; each value is written as text into that field.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) tool.findViewById((int) fields[i])).setText(String.valueOf(fields[i + 1]));
        }
        tool.findViewById(R.id.settings_signature_code_check_generate).performClick();
        // The idle lets the result dialog show, and its message is the code returned.
        Host.idleFor(100);
        return Fiscal.dialogMessage();
    }
}
