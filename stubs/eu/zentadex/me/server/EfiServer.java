// Stand-in for the Montenegrin and the Albanian tax authorities' fiscalization SOAP services (one message
// set, each in its own namespace; a reply is in the namespace of its request), which can't be had here.
// HTTPS on 127.0.0.1 (see StandInServer). It checks a request's XML signature, then for an invoice
// (RegisterInvoiceRequest) the issuer code (IICSignature verified with the signer's certificate, IIC its
// MD5) and the totals (items, VAT, payments against TotPrice) and answers with a new FIC; a cash deposit
// (RegisterCashDepositRequest) gets a new FCDC. Replies are signed; a refused request gets HTTP 500 with a
// SOAP Fault "code: message" (11 signature, 39 IIC, 50 missing or bad field, 58 totals).
// Alone (from the project root; port 8450 unless given; start a second one for the other country):
// mvn -B -o -q compile exec:java -Dexec.mainClass=eu.zentadex.me.server.EfiServer -Dexec.args=8450
// and point the client at it: -Deu.zentadex.me.url=https://127.0.0.1:8450/fs-v1 (AL: eu.zentadex.al.url).
package eu.zentadex.me.server;

import com.sun.net.httpserver.HttpExchange;

import eu.zentadex.intern.SignedSoap;
import eu.zentadex.intern.StandInServer;
import eu.zentadex.intern.XmlSignatureValidator;
import eu.zentadex.intern.XmlSigner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Date;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EfiServer extends StandInServer {

	private static final String XML = "text/xml; charset=utf-8";

	/** Port 0: a free port. */
	public EfiServer(int port) throws Exception {
		super(port, true, false);
	}

	public static void main(String[] args) throws Exception {
		EfiServer server = new EfiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8450);
		server.start();
		System.out.println("ME/AL fiscalization service stand-in at " + server.getUrl("/fs-v1"));
	}

	private static final class Refused extends Exception {
		final String code;

		Refused(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	@Override
	protected Reply handle(HttpExchange exchange, String body) throws Exception {
		try {
			Element request = SignedSoap.child(SignedSoap.child(SignedSoap.parse(body).getDocumentElement(), "Body"), null);
			try {
				new XmlSigner(body).validate(null);
			} catch (Exception e) {
				throw new Refused("11", "Signature not valid: " + e.getMessage());
			}
			String name = request.getLocalName();
			String result;
			String value = UUID.randomUUID().toString();
			if (name.equals("RegisterInvoiceRequest")) {
				checkInvoice(SignedSoap.child(request, "Invoice"), body);
				result = "FIC";
			} else if (name.equals("RegisterCashDepositRequest")) {
				Element deposit = SignedSoap.child(request, "CashDeposit");
				attribute(deposit, "ChangeDateTime");
				attribute(deposit, "TCRCode");
				attribute(deposit, "IssuerTIN");
				if (!attribute(deposit, "Operation").matches("INITIAL|WITHDRAW") || amount(deposit, "CashAmt") < 0) {
					throw new Refused("50", "Bad operation or amount");
				}
				result = "FCDC";
			} else {
				throw new Refused("50", "Unknown request " + name);
			}
			String responseName = name.replace("Request", "Response");
			String reply = "<" + responseName + " xmlns=\"" + request.getNamespaceURI() + "\" Id=\"Response\" Version=\"1\"><Header UUID=\""
					+ UUID.randomUUID() + "\" RequestUUID=\"" + SignedSoap.esc(attribute(SignedSoap.child(request, "Header"), "UUID"))
					+ "\" SendDateTime=\"" + SignedSoap.dateTime(new Date()) + "\"/><" + result + ">" + value + "</" + result + "></" + responseName + ">";
			return new Reply(200, XML, SignedSoap.sign(SignedSoap.envelope(reply), "Response", credentials));
		} catch (Refused e) {
			return new Reply(500, XML, SignedSoap.fault(e.code, e.getMessage()));
		} catch (IllegalArgumentException e) {
			return new Reply(500, XML, SignedSoap.fault("50", e.getMessage()));
		}
	}

	private static void checkInvoice(Element invoice, String body) throws Exception {
		String text = attribute(SignedSoap.child(invoice, "Seller"), "IDNum") + "|" + attribute(invoice, "IssueDateTime") + "|"
				+ attribute(invoice, "InvOrdNum") + "|" + attribute(invoice, "BusinUnitCode") + "|" + attribute(invoice, "TCRCode") + "|"
				+ attribute(invoice, "SoftCode") + "|" + attribute(invoice, "TotPrice");
		byte[] iicSignature = hex(attribute(invoice, "IICSignature"));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(XmlSignatureValidator.findCertificate(body).getPublicKey());
		signature.update(text.getBytes(StandardCharsets.UTF_8));
		if (!signature.verify(iicSignature)
				|| !MessageDigest.isEqual(hex(attribute(invoice, "IIC")), MessageDigest.getInstance("MD5").digest(iicSignature))) {
			throw new Refused("39", "IIC does not match the invoice");
		}
		double total = amount(invoice, "TotPrice");
		double[] sums = new double[4];
		for (Node n = SignedSoap.child(invoice, "Items").getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				sums[0] += amount((Element) n, "PA");
				sums[1] += amount((Element) n, "PB");
				sums[2] += amount((Element) n, "VA");
			}
		}
		for (Node n = SignedSoap.child(invoice, "PayMethods").getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				sums[3] += amount((Element) n, "Amt");
			}
		}
		if (Math.abs(sums[0] - total) > 0.01 || Math.abs(sums[1] - amount(invoice, "TotPriceWoVAT")) > 0.01
				|| Math.abs(sums[2] - amount(invoice, "TotVATAmt")) > 0.01 || Math.abs(sums[3] - total) > 0.01) {
			throw new Refused("58", "Totals do not add up: items " + sums[0] + ", payments " + sums[3] + ", invoice " + total);
		}
	}

	private static String attribute(Element element, String name) throws Refused {
		String value = element.getAttribute(name);
		if (value.isEmpty()) {
			throw new Refused("50", "Missing " + element.getLocalName() + "/@" + name);
		}
		return value;
	}

	private static double amount(Element element, String name) throws Refused {
		try {
			return Double.parseDouble(attribute(element, name));
		} catch (NumberFormatException e) {
			throw new Refused("50", "Not an amount: " + element.getLocalName() + "/@" + name);
		}
	}

	private static byte[] hex(String hex) throws Refused {
		if (!hex.matches("([0-9A-Fa-f]{2})+")) {
			throw new Refused("39", "Not hexadecimal: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
