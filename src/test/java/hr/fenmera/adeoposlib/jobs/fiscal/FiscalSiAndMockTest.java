/*
 * Runs the finish-a-receipt flow on an activated POS twice. The first run sets the country to
 * Slovenia, so fiscalization goes to a local FursServer whose URL is passed in a system property.
 * The second run keeps the cloud's default data, so the POS uses MockFiscalizationProvider. Both
 * paths must leave a canonical UUID in Jir, 32 lowercase hex digits in Zk and the same final state
 * integration id.
 */
package hr.fenmera.adeoposlib.jobs.fiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.zentadex.si.server.FursServer;
import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.provider.fiscalization.MockFiscalizationProvider;
import server.cloud.CloudBackOfficeServer;

/** Slovenia against the FURS stand-in, and the mock provider the factory gives while registration is off. */
@RunWith(RobolectricTestRunner.class)
public class FiscalSiAndMockTest {

    private CloudBackOfficeServer cloud;
    private FursServer furs;

    @Before
    public void setUp() throws Exception {
        cloud = Host.startCloud();
        furs = new FursServer(0);
        furs.start();
        // Set before each test starts the POS and cleared in tearDown, so no later test in the
        // same JVM sees this server's URL.
        System.setProperty("eu.zentadex.si.url", furs.getUrl("/v1/cash_registers"));
    }

    @After
    public void tearDown() {
        System.clearProperty("eu.zentadex.si.url");
        furs.stop();
        cloud.stop();
    }

    @Test
    public void slovenianReceiptGetsZoiAndEorFromFurs() throws Exception {
        Activity pos = Host.activateAndLogIn();
        Fiscal.useCountry(pos, "SI", "vat_id", "12345678"); // a Slovenian tax number

        Receipt receipt = Fiscal.finish(pos);

        // Round-tripping through UUID.fromString equals the original only when it is already in
        // lowercase 8-4-4-4-12 form; a non-UUID throws instead.
        assertEquals(receipt.getJir(), UUID.fromString(receipt.getJir()).toString());
        assertTrue(receipt.getZk(), receipt.getZk().matches("[0-9a-f]{32}"));
        assertEquals("397ec52f-5fff-4c33-855e-5e6fc4c17f63", receipt.getReceiptState().getIntegrationId());
    }

    @Test
    public void withRegistrationOffTheMockProviderFiscalizesLocally() throws Exception {
        Activity pos = Host.activateAndLogIn(); // the cloud's data: HR, rs_registration_enabled=false
        Host.idleFor(500); // the provider is built off the main thread after activation

        Receipt receipt = Fiscal.finish(pos);

        // The assertions after this match the Slovenian test, so the mock must give the same shape
        // of Jir and Zk and the same final state as the FURS path.
        assertTrue(Fiscal.app(pos).getPosManager().getReceiptManager().getFiscalizationProvider() instanceof MockFiscalizationProvider);
        assertEquals(receipt.getJir(), UUID.fromString(receipt.getJir()).toString());
        assertTrue(receipt.getZk(), receipt.getZk().matches("[0-9a-f]{32}"));
        assertEquals("397ec52f-5fff-4c33-855e-5e6fc4c17f63", receipt.getReceiptState().getIntegrationId());
    }
}
