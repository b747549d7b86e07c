// Stand-in for the Czech tax authority's EET SOAP service, which can't be had here. HTTPS on 127.0.0.1
// (see StandInServer). It checks a sale's (Trzba) XML signature, its control codes (PKP verified with the
// signer's certificate over dic|premise|register|number|time|total, BKP its SHA-1) and that the VAT parts
// add up to the total, and answers with an Odpoved naming the request's message id and BKP: a new FIK, or
// an error (Chyba: 4 signature, 5 control codes, 3 data) for a refused sale. Replies are signed.
// Alone (from the project root; port 8451 unless given):
// MAVEN_OPTS="--add-opens java.base/java.util=ALL-UNNAMED" mvn -B -o -q compile exec:java \
//     -Dexec.mainClass=eu.zentadex.cz.server.EetServer -Dexec.args=8451
// and point the client at it: -Deu.zentadex.cz.url=https://127.0.0.1:8451/eet/services/EETServiceSOAP/v3
package eu.zentadex.cz.server;

import com.sun.net.httpserver.HttpExchange;

import eu.zentadex.cz.model.Acknowledgement;
import eu.zentadex.cz.model.Error;
import eu.zentadex.cz.model.InvoiceResponse;
import eu.zentadex.cz.model.ResponseHeader;
import eu.zentadex.intern.SignedSoap;
import eu.zentadex.intern.StandInServer;
import eu.zentadex.intern.XmlSignatureValidator;
import eu.zentadex.intern.XmlSigner;
import eu.zentadex.intern.XmlUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import org.w3c.dom.Element;

public class EetServer extends StandInServer {

	/** Port 0: a free port. */
	public EetServer(int port) throws Exception {
		super(port, true, false);
	}

	public static void main(String[] args) throws Exception {
		EetServer server = new EetServer(args.length > 0 ? Integer.parseInt(args[0]) : 8451);
		server.start();
		System.out.println("EET service stand-in at " + server.getUrl("/eet/services/EETServiceSOAP/v3"));
	}

	@Override
	protected Reply handle(HttpExchange exchange, String body) throws Exception {
		Element sale = SignedSoap.child(SignedSoap.child(SignedSoap.parse(body).getDocumentElement(), "Body"), "Trzba");
		Element data = SignedSoap.child(sale, "Data");
		Element codes = SignedSoap.child(sale, "KontrolniKody");
		ResponseHeader header = new ResponseHeader();
		header.setMessageID(SignedSoap.child(sale, "Hlavicka").getAttribute("uuid_zpravy"));
		String bkp = SignedSoap.child(codes, "bkp").getTextContent().trim();
		header.setBkp(bkp);
		InvoiceResponse response = new InvoiceResponse();
		response.setHeader(header);
		Error error = null;
		try {
			new XmlSigner(body).validate(null);
			byte[] pkp = Base64.getDecoder().decode(SignedSoap.child(codes, "pkp").getTextContent().trim());
			String text = data.getAttribute("dic_popl") + "|" + data.getAttribute("id_provoz") + "|" + data.getAttribute("id_pokl") + "|"
					+ data.getAttribute("porad_cis") + "|" + data.getAttribute("dat_trzby") + "|" + data.getAttribute("celk_trzba");
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(XmlSignatureValidator.findCertificate(body).getPublicKey());
			signature.update(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sha1 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(pkp)) {
				sha1.append(String.format("%02X", b));
			}
			if (!signature.verify(pkp) || !bkp.replace("-", "").equalsIgnoreCase(sha1.toString())) {
				error = new Error(5, "PKP or BKP does not match the sale");
			} else {
				double parts = 0;
				boolean anyPart = false;
				for (String part : new String[] { "zakl_nepodl_dph", "zakl_dan1", "dan1", "zakl_dan2", "dan2", "zakl_dan3", "dan3" }) {
					if (!data.getAttribute(part).isEmpty()) {
						parts += Double.parseDouble(data.getAttribute(part));
						anyPart = true;
					}
				}
				if (anyPart && Math.abs(parts - Double.parseDouble(data.getAttribute("celk_trzba"))) > 0.01) {
					error = new Error(3, "VAT parts " + SignedSoap.amount(parts) + " do not add up to the total " + data.getAttribute("celk_trzba"));
				}
			}
		} catch (Exception e) {
			error = new Error(4, "Signature not valid: " + e.getMessage());
		}
		if (error == null) {
			header.setAckDateTime(new Date());
			Acknowledgement acknowledgement = new Acknowledgement();
			acknowledgement.setFik(UUID.randomUUID() + "-ff");
			acknowledgement.setTest(true);
			response.setAcknowledgement(acknowledgement);
		} else {
			header.setErrDateTime(new Date());
			response.setError(error);
		}
		String reply = SignedSoap.envelope(XmlUtils.objectToXml(response));
		return new Reply(200, "text/xml; charset=utf-8", SignedSoap.sign(reply, null, credentials));
	}
}
