// Stand-in for the fiscal library's Slovenian (FURS) client, not in the tree. An invoice goes as JSON in a
// JWS (RS256, the signer's certificate in the x5c header) POSTed as {"token": ...} to <url>/invoices; the
// reply is a JWS too, its payload InvoiceResponse with the unique invoice id (EOR) or an Error. The
// protected id ZOI is the MD5 of the RSA-SHA256 signature of tax number, issue time, invoice number,
// premise, device and amount. The system property eu.zentadex.si.url, when set, points the client at
// another service (a local stand-in).
package eu.zentadex.si.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.zentadex.exceptions.CommunicationException;
import eu.zentadex.exceptions.RequestMessageException;
import eu.zentadex.exceptions.ResponseMessageException;
import eu.zentadex.intern.SignedSoap;
import eu.zentadex.utils.SecurityParameters;
import eu.zentadex.utils.SignatureCredentials;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class ZentadexClient {

	public static final URL PRODUCTION_URL;
	public static final URL TEST_URL;
	static {
		try {
			PRODUCTION_URL = new URL("https://blagajne.fu.gov.si:9003/v1/cash_registers");
			TEST_URL = new URL("https://blagajne-test.fu.gov.si:9002/v1/cash_registers");
		} catch (MalformedURLException ex) {
			throw new RuntimeException(ex);
		}
	}

	private static final Gson GSON = new Gson();

	private final URL url;
	private final SecurityParameters params;
	private int connectTimeout = 3000;
	private int readTimeout = 3000;

	public static class Invoice {
		public String taxNumber;
		public Date issueDateTime;
		public String businessPremiseId;
		public String electronicDeviceId;
		public String invoiceNumber;
		public double invoiceAmount;
		public double paymentAmount;
		/** VAT rate -> {taxable amount, VAT}. */
		public final Map<Double, double[]> vat = new TreeMap<>();
		public double exemptVatTaxableAmount;
		public String operatorTaxNumber;
		public String protectedId;
		public boolean subsequentSubmit;
		/** Number (premise, device, number) and time of the invoice this one corrects, or null. */
		public String[] referenceInvoice;
		public Date referenceInvoiceIssueDateTime;
	}

	public ZentadexClient(URL url, SecurityParameters params) {
		this.url = SignedSoap.url("eu.zentadex.si.url", url);
		this.params = params;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	private static String time(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
	}

	/** ZOI: hex MD5 of the signature of the invoice's key data. */
	public static String protectedId(PrivateKey key, String taxNumber, Date issueDateTime, String invoiceNumber, String businessPremiseId,
			String electronicDeviceId, double invoiceAmount) throws Exception {
		String text = taxNumber + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(issueDateTime) + invoiceNumber
				+ businessPremiseId + electronicDeviceId + SignedSoap.amount(invoiceAmount);
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key);
		signature.update(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(signature.sign())) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** Registers the invoice; returns its EOR. */
	public String invoice(Invoice invoice, SignatureCredentials credentials)
			throws CommunicationException, RequestMessageException, ResponseMessageException {
		JsonObject identifier = new JsonObject();
		identifier.addProperty("BusinessPremiseID", invoice.businessPremiseId);
		identifier.addProperty("ElectronicDeviceID", invoice.electronicDeviceId);
		identifier.addProperty("InvoiceNumber", invoice.invoiceNumber);
		JsonArray vat = new JsonArray();
		for (Map.Entry<Double, double[]> rate : invoice.vat.entrySet()) {
			JsonObject v = new JsonObject();
			v.addProperty("TaxRate", rate.getKey());
			v.addProperty("TaxableAmount", round(rate.getValue()[0]));
			v.addProperty("TaxAmount", round(rate.getValue()[1]));
			vat.add(v);
		}
		JsonObject taxes = new JsonObject();
		taxes.add("VAT", vat);
		if (invoice.exemptVatTaxableAmount != 0) {
			taxes.addProperty("ExemptVATTaxableAmount", round(invoice.exemptVatTaxableAmount));
		}
		JsonArray taxesPerSeller = new JsonArray();
		taxesPerSeller.add(taxes);
		JsonObject body = new JsonObject();
		body.addProperty("TaxNumber", Long.valueOf(invoice.taxNumber));
		body.addProperty("IssueDateTime", time(invoice.issueDateTime));
		body.addProperty("NumberingStructure", "B");
		body.add("InvoiceIdentifier", identifier);
		body.addProperty("InvoiceAmount", round(invoice.invoiceAmount));
		body.addProperty("PaymentAmount", round(invoice.paymentAmount));
		body.add("TaxesPerSeller", taxesPerSeller);
		if (invoice.operatorTaxNumber != null && !invoice.operatorTaxNumber.isEmpty()) {
			body.addProperty("OperatorTaxNumber", Long.valueOf(invoice.operatorTaxNumber));
		}
		body.addProperty("ProtectedID", invoice.protectedId);
		body.addProperty("SubsequentSubmit", invoice.subsequentSubmit);
		if (invoice.referenceInvoice != null) {
			JsonObject ref = new JsonObject();
			JsonObject refId = new JsonObject();
			refId.addProperty("BusinessPremiseID", invoice.referenceInvoice[0]);
			refId.addProperty("ElectronicDeviceID", invoice.referenceInvoice[1]);
			refId.addProperty("InvoiceNumber", invoice.referenceInvoice[2]);
			ref.add("ReferenceInvoiceIdentifier", refId);
			ref.addProperty("ReferenceInvoiceIssueDateTime", time(invoice.referenceInvoiceIssueDateTime));
			JsonArray refs = new JsonArray();
			refs.add(ref);
			body.add("ReferenceInvoice", refs);
		}
		JsonObject header = new JsonObject();
		header.addProperty("MessageID", UUID.randomUUID().toString());
		header.addProperty("DateTime", time(new Date()));
		JsonObject request = new JsonObject();
		request.add("Header", header);
		request.add("Invoice", body);
		JsonObject payload = new JsonObject();
		payload.add("InvoiceRequest", request);

		JsonObject token = new JsonObject();
		try {
			token.addProperty("token", jws(payload, credentials));
		} catch (Exception e) {
			throw new RequestMessageException("Cannot sign the request: " + e.getMessage(), e);
		}
		JsonObject response = verify(post(token.toString()), params.isValidateSignature() ? params : null)
				.getAsJsonObject("InvoiceResponse");
		if (response == null) {
			throw new ResponseMessageException("No InvoiceResponse in the reply", null);
		}
		if (response.has("Error")) {
			JsonObject error = response.getAsJsonObject("Error");
			throw new RequestMessageException(error.get("ErrorCode").getAsString() + ": " + error.get("ErrorMessage").getAsString(), null, null, null);
		}
		return response.get("UniqueInvoiceID").getAsString();
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	/** Compact JWS: RS256, the signer's certificate in x5c. */
	public static String jws(JsonObject payload, SignatureCredentials credentials) throws Exception {
		X509Certificate certificate = credentials.getCertificate();
		JsonObject header = new JsonObject();
		header.addProperty("alg", "RS256");
		header.addProperty("subject_name", certificate.getSubjectX500Principal().getName());
		header.addProperty("issuer_name", certificate.getIssuerX500Principal().getName());
		header.addProperty("serial", certificate.getSerialNumber().toString());
		JsonArray x5c = new JsonArray();
		x5c.add(Base64.getEncoder().encodeToString(certificate.getEncoded()));
		header.add("x5c", x5c);
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		String signingInput = b64.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
				+ b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(credentials.getPrivateKey());
		signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
		return signingInput + "." + b64.encodeToString(signature.sign());
	}

	/**
	 * The payload of a JWS whose RS256 signature matches the certificate in its x5c header; that certificate
	 * must pass the parameters' validator (none: not checked).
	 */
	public static JsonObject verify(String token, SecurityParameters params) throws ResponseMessageException {
		try {
			String[] parts = token.split("\\.");
			Base64.Decoder b64 = Base64.getUrlDecoder();
			JsonObject header = GSON.fromJson(new String(b64.decode(parts[0]), StandardCharsets.UTF_8), JsonObject.class);
			X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(Base64.getDecoder().decode(header.getAsJsonArray("x5c").get(0).getAsString())));
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(certificate.getPublicKey());
			signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
			if (!signature.verify(b64.decode(parts[2]))) {
				throw new SecurityException("JWS signature does not match");
			}
			if (params != null) {
				params.getMessageCertificateValidator().validate(certificate);
			}
			return GSON.fromJson(new String(b64.decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
		} catch (Exception e) {
			throw new ResponseMessageException("Unusable signed message: " + e.getMessage(), e);
		}
	}

	/** POSTs {"token": ...} to <url>/invoices; returns the token of the reply. */
	private String post(String body) throws CommunicationException, ResponseMessageException {
		HttpsURLConnection connection = null;
		try {
			connection = (HttpsURLConnection) new URL(url + "/invoices").openConnection();
			connection.setSSLSocketFactory(params.getSSLContext().getSocketFactory());
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				String reply = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : "";
				JsonElement token = reply.isEmpty() ? null : GSON.fromJson(reply, JsonObject.class).get("token");
				if (token == null) {
					throw new CommunicationException("HTTP " + status + " without a signed reply", null);
				}
				return token.getAsString();
			}
		} catch (IOException | RuntimeException e) {
			if (e instanceof com.google.gson.JsonParseException) {
				throw new ResponseMessageException("Reply is not JSON: " + e.getMessage(), e);
			}
			throw new CommunicationException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
