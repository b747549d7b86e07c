// Stand-in for the fiscal library's Czech (EET) client, not in the tree. A sale goes as a signed SOAP
// Trzba message (enveloped XML-DSig over the element with Id "Trzba") carrying its control codes: PKP, the
// Base64 RSA-SHA256 signature of dic|premise|register|number|time|total, and BKP, the SHA-1 of the PKP in
// five groups of hex digits. The reply (Odpoved) holds the fiscal id FIK or an error (Chyba). The system
// property eu.zentadex.cz.url, when set, points the client at another service (a local stand-in).
package eu.zentadex.cz.client;

import eu.zentadex.cz.model.InvoiceResponse;
import eu.zentadex.exceptions.CommunicationException;
import eu.zentadex.exceptions.ObjectConversionException;
import eu.zentadex.exceptions.RequestMessageException;
import eu.zentadex.exceptions.ResponseMessageException;
import eu.zentadex.intern.SignedSoap;
import eu.zentadex.intern.XmlUtils;
import eu.zentadex.utils.SecurityParameters;
import eu.zentadex.utils.SignatureCredentials;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class ZentadexClient {

	public static final URL PRODUCTION_URL;
	public static final URL TEST_URL;
	static {
		try {
			PRODUCTION_URL = new URL("https://prod.eet.cz/eet/services/EETServiceSOAP/v3");
			TEST_URL = new URL("https://pg.eet.cz/eet/services/EETServiceSOAP/v3");
		} catch (MalformedURLException ex) {
			throw new RuntimeException(ex);
		}
	}

	private final URL url;
	private final SecurityParameters params;
	private Integer connectTimeout;
	private Integer readTimeout;

	public static class Sale {
		public String dic;
		public String premiseId;
		public String registerId;
		public String receiptNumber;
		public Date saleDateTime;
		public double total;
		/** VAT rate -> {base, VAT}; rate 0 is the part not subject to VAT. */
		public final Map<Double, double[]> vat = new TreeMap<>();
		public String pkp;
		public String bkp;
		/** False when the sale is sent again (its first sending failed). */
		public boolean firstSubmission = true;
	}

	public ZentadexClient(URL url, SecurityParameters params) {
		this.url = SignedSoap.url("eu.zentadex.cz.url", url);
		this.params = params;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/** {BKP, PKP}. */
	public static String[] controlCodes(PrivateKey key, String dic, String premiseId, String registerId, String receiptNumber,
			Date saleDateTime, double total) throws Exception {
		String text = dic + "|" + premiseId + "|" + registerId + "|" + receiptNumber + "|" + SignedSoap.dateTime(saleDateTime) + "|"
				+ SignedSoap.amount(total);
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key);
		signature.update(text.getBytes(StandardCharsets.UTF_8));
		byte[] pkp = signature.sign();
		StringBuilder bkp = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(pkp)) {
			if (bkp.length() > 0 && bkp.length() % 9 == 8) {
				bkp.append('-');
			}
			bkp.append(String.format("%02X", b));
		}
		return new String[] { bkp.toString(), Base64.getEncoder().encodeToString(pkp) };
	}

	/** Sends the sale; the reply holds the FIK (acknowledgement) or the service's error. */
	public InvoiceResponse send(Sale sale, SignatureCredentials credentials)
			throws CommunicationException, RequestMessageException, ResponseMessageException {
		StringBuilder data = new StringBuilder();
		for (Map.Entry<Double, double[]> vat : sale.vat.entrySet()) {
			double rate = vat.getKey();
			String n = rate >= 20 ? "1" : rate >= 12 ? "2" : "3";
			if (rate == 0) {
				data.append(" zakl_nepodl_dph=\"").append(SignedSoap.amount(vat.getValue()[0])).append('"');
			} else {
				data.append(" zakl_dan").append(n).append("=\"").append(SignedSoap.amount(vat.getValue()[0]))
						.append("\" dan").append(n).append("=\"").append(SignedSoap.amount(vat.getValue()[1])).append('"');
			}
		}
		String xml = "<Trzba xmlns=\"http://fs.mfcr.cz/eet/schema/v3\" Id=\"Trzba\">"
				+ "<Hlavicka uuid_zpravy=\"" + UUID.randomUUID() + "\" dat_odesl=\"" + SignedSoap.dateTime(new Date())
				+ "\" prvni_zaslani=\"" + sale.firstSubmission + "\" overeni=\"false\"/>"
				+ "<Data dic_popl=\"" + SignedSoap.esc(sale.dic) + "\" id_provoz=\"" + SignedSoap.esc(sale.premiseId) + "\" id_pokl=\""
				+ SignedSoap.esc(sale.registerId) + "\" porad_cis=\"" + SignedSoap.esc(sale.receiptNumber) + "\" dat_trzby=\""
				+ SignedSoap.dateTime(sale.saleDateTime) + "\" celk_trzba=\"" + SignedSoap.amount(sale.total) + "\"" + data + " rezim=\"0\"/>"
				+ "<KontrolniKody><pkp digest=\"SHA256\" cipher=\"RSA2048\" encoding=\"base64\">" + SignedSoap.esc(sale.pkp)
				+ "</pkp><bkp digest=\"SHA1\" encoding=\"base16\">" + SignedSoap.esc(sale.bkp) + "</bkp></KontrolniKody></Trzba>";
		String signed;
		try {
			signed = SignedSoap.sign(SignedSoap.envelope(xml), "Trzba", credentials);
		} catch (Exception e) {
			throw new RequestMessageException("Cannot sign the request: " + e.getMessage(), e);
		}
		String reply = SignedSoap.send(url, params, connectTimeout, readTimeout, signed, "http://fs.mfcr.cz/eet/OdeslaniTrzby");
		SignedSoap.reply(reply, params);
		try {
			InvoiceResponse response = XmlUtils.xmlToObject(XmlUtils.getSoapBody(reply), InvoiceResponse.class);
			response.setSoapString(reply);
			return response;
		} catch (ObjectConversionException e) {
			throw new ResponseMessageException("Cannot read the reply: " + e.getMessage(), e);
		}
	}
}
