/*
 * Rebuilds the protective code by hand and compares it with ZKGenerator's result. The receipt
 * fields are joined with no separators and signed with SHA1withRSA using the test key, and the MD5
 * of that signature is written as 32 hex digits. This works because RSA PKCS#1 v1.5 signing is
 * deterministic, so the test's signature and the generator's are the same bytes.
 */
package eu.zentadex.hr.client;

import static org.junit.Assert.assertEquals;

import eu.zentadex.hr.model.BrojRacuna;
import eu.zentadex.utils.SignatureCredentials;
import eu.zentadex.utils.Util;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class ZKGeneratorTest {

    @Test
    public void zkiIsMd5HexOfRsaSha1SignatureOfReceiptFields() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/eu/zentadex/hr/fiskal-test.p12")) {
            keyStore.load(in, password);
        }
        PrivateKey key = new SignatureCredentials((KeyStore.PrivateKeyEntry) keyStore.getEntry("fiskal",
                new KeyStore.PasswordProtection(password))).getPrivateKey();
        // The date is parsed with the same pattern its text takes in the signed string below, so
        // that string can spell the date out verbatim.
        Date dateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse("05.03.2024 09:07:05");
        BrojRacuna number = new BrojRacuna();
        number.setBrOznRac("123");
        number.setOznPosPr("POS1");
        number.setOznNapUr("2");

        // as JonnieFiscalizationProviderHr.getSignatureCode calls it
        String zki = ZKGenerator.zastitniKod(key, "12345678901", dateTime, number, Util.roundAmount(1234.5));

        Signature rsa = Signature.getInstance("SHA1withRSA");
        rsa.initSign(key);
        // The expected input is the tax number, the date and time, then "123", "POS1" and "2" from
        // the receipt number, then the amount. The test asserts that 1234.5 passed through
        // Util.roundAmount comes out as "1234.50".
        rsa.update("1234567890105.03.2024 09:07:05123POS121234.50".getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) reads the digest as a positive number, and %032x pads with zeros. A
        // digest whose first byte is zero therefore still gives 32 digits, as the code does.
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(rsa.sign())));
        assertEquals(expected, zki);
    }
}
