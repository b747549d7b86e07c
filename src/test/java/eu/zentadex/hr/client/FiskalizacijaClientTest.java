/*
 * Tests the fiscalization client against an in-process server that each test starts and stops.
 * setUp loads the server's BKS trust store and a PKCS12 client key, then builds the client with
 * both and the server's URL. One test sends a signed receipt and checks that the JIR comes back in
 * UUID form. The other signs with the right key but shows another certificate, and expects the
 * server's invalid-signature error.
 */
package eu.zentadex.hr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import eu.zentadex.exceptions.RequestMessageException;
import eu.zentadex.hr.model.BrojRacuna;
import eu.zentadex.hr.model.GreskaServisa;
import eu.zentadex.hr.model.NacinPlacanja;
import eu.zentadex.hr.model.OznakaSlijednosti;
import eu.zentadex.hr.model.Pdv;
import eu.zentadex.hr.model.Porez;
import eu.zentadex.hr.model.Racun;
import eu.zentadex.hr.model.RacunZahtjev;
import eu.zentadex.hr.model.Zaglavlje;
import eu.zentadex.hr.server.FiskalizacijaServer;
import eu.zentadex.utils.SecurityParameters;
import eu.zentadex.utils.SignatureCredentials;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FiskalizacijaClientTest {

    /**
     * One password opens the trust store, the key store and the key entry alike.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();

    private FiskalizacijaServer server;
    private KeyStore trustStore;
    private KeyStore.PrivateKeyEntry entry;
    private FiskalizacijaClient client;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed instead of a fixed port, so the client must take the address from
        // server.getUrl() below rather than assume one.
        server = new FiskalizacijaServer(0);
        server.start();
        FiskalizacijaClient.init(); // registers BouncyCastle, for the BKS trust store
        // The init call above must come before this line: without a registered provider for the
        // type, KeyStore.getInstance throws KeyStoreException.
        trustStore = KeyStore.getInstance("BKS");
        try (InputStream in = new FileInputStream(FiskalizacijaServer.TRUST_STORE)) {
            trustStore.load(in, PASSWORD);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/eu/zentadex/hr/fiskal-test.p12")) {
            keyStore.load(in, PASSWORD);
        }
        // The cast assumes the alias holds a private key with its chain; both tests sign with this
        // entry, the second with its key only.
        entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("fiskal", new KeyStore.PasswordProtection(PASSWORD));
        // as FiscalizationProviderFactory builds it for Croatia
        client = new FiskalizacijaClient(server.getUrl(), new SecurityParameters(keyStore, "changeit", trustStore, false));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a minimal receipt request. The method returns the request, and racun is never set on
     * it here, so the receipt fields reach the server only through the Racun constructor that
     * receives the request.
     */
    private static RacunZahtjev receipt() {
        RacunZahtjev request = new RacunZahtjev();
        request.setZaglavlje(new Zaglavlje());
        Racun racun = new Racun(request);
        racun.setOib("12345678901");
        racun.setUSustPdv(true);
        racun.setDatVrijeme(new Date());
        racun.setOznSlijed(OznakaSlijednosti.N);
        racun.setBrRac(new BrojRacuna("7/POS1/1"));
        Pdv pdv = new Pdv();
        // The figures agree with each other: 25 percent of 10 is 2.5, and 10 + 2.5 is the 12.5 set
        // as the total below.
        pdv.getList().add(new Porez(25, 10, 2.5));
        racun.setPdv(pdv);
        racun.setIznosUkupno(12.5);
        racun.setNacinPlac(NacinPlacanja.G);
        racun.setOibOper("98765432106");
        return request;
    }

    @Test
    public void signedReceiptComesBackWithJir() throws Exception {
        String jir = client.racuni(receipt(), new SignatureCredentials(entry)).getJir();

        // UUID.fromString throws IllegalArgumentException on text that is not a UUID. Its toString
        // gives the lowercase 8-4-4-4-12 form, so equality also rules out uppercase or other
        // spellings.
        assertEquals(jir, UUID.fromString(jir).toString());
    }

    @Test
    public void receiptWithBrokenSignatureGetsInvalidSignatureError() throws Exception {
        // signed with the test key, but the KeyInfo shows another certificate: the signature does not check out
        Certificate other = trustStore.getCertificate("cis-ca");
        // The chain holds only the other certificate, so the certificate sent with the signature
        // does not match the key that made it.
        SignatureCredentials broken = new SignatureCredentials(new KeyStore.PrivateKeyEntry(entry.getPrivateKey(), new Certificate[]{other}));
        try {
            client.racuni(receipt(), broken);
            // Reached only if racuni returns normally, which would mean the server accepted the
            // bad signature.
            fail("accepted");
        } catch (RequestMessageException e) {
            // The server's error code reaches the client inside the RequestMessageException as a
            // GreskaServisa value.
            assertEquals(GreskaServisa.NEISPRAVAN_POTPIS, e.getErrorResponse());
        }
    }
}
