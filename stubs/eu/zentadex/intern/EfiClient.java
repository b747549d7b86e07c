// Stand-in for the fiscal library's common client of the Albanian and Montenegrin fiscal services, not in
// the tree. Both speak one SOAP message set, each in its own namespace: an invoice (RegisterInvoiceRequest)
// is answered with its fiscal id FIC, a cash deposit or withdrawal (RegisterCashDepositRequest) with FCDC.
// Requests are signed (enveloped, over the element with Id "Request"). The issuer's invoice code IIC is the
// MD5 of the RSA-SHA256 signature (IICSignature) of TIN|IssueDateTime|InvOrdNum|BusinUnitCode|TCRCode|
// SoftCode|TotPrice.
package eu.zentadex.intern;

import eu.zentadex.exceptions.CommunicationException;
import eu.zentadex.exceptions.RequestMessageException;
import eu.zentadex.exceptions.ResponseMessageException;
import eu.zentadex.utils.SecurityParameters;
import eu.zentadex.utils.SignatureCredentials;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public abstract class EfiClient {

	private final String namespace;
	private final URL url;
	private final SecurityParameters params;
	private Integer connectTimeout;
	private Integer readTimeout;

	public static class Invoice {
		/** CASH or NONCASH. */
		public String typeOfInv = "CASH";
		public Date issueDateTime;
		public int invOrdNum;
		public String businUnitCode;
		public String tcrCode;
		public String softCode;
		public String operatorCode;
		public boolean issuerInVat;
		public String sellerTin;
		public String sellerName;
		public double totPrice;
		public String iic;
		public String iicSignature;
		/** Sent later than at the sale (no connection then). */
		public boolean subsequentDelivery;
		/** IIC and time of the invoice this one corrects (a cancellation), or null. */
		public String correctiveIicRef;
		public Date correctiveIssueDateTime;
		/** Payment method type (BANKNOTE, CARD, ...) and amount. */
		public final Map<String, Double> payMethods = new LinkedHashMap<>();
		public final List<Item> items = new ArrayList<>();
	}

	public static class Item {
		public String name;
		public String code;
		public String unit;
		public double quantity;
		public double unitPriceAfterVat;
		public double rebate;
		public double priceBeforeVat;
		public double vatRate;
		public double vatAmount;
		public double priceAfterVat;
	}

	protected EfiClient(String namespace, String urlProperty, URL url, SecurityParameters params) {
		this.namespace = namespace;
		this.url = SignedSoap.url(urlProperty, url);
		this.params = params;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/** The invoice number the service expects, from the invoice's parts. */
	protected abstract String invoiceNumber(Invoice invoice, int year);

	/** {IIC (upper-case hex MD5 of the signature), IICSignature (upper-case hex)}. */
	public static String[] iic(PrivateKey key, String tin, Date issueDateTime, int invOrdNum, String businUnitCode, String tcrCode,
			String softCode, double totPrice) throws Exception {
		String text = tin + "|" + SignedSoap.dateTime(issueDateTime) + "|" + invOrdNum + "|" + businUnitCode + "|" + tcrCode + "|"
				+ softCode + "|" + SignedSoap.amount(totPrice);
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key);
		signature.update(text.getBytes(StandardCharsets.UTF_8));
		byte[] signed = signature.sign();
		return new String[] { hex(MessageDigest.getInstance("MD5").digest(signed)), hex(signed) };
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/** Registers the invoice; returns its FIC. */
	public String registerInvoice(Invoice invoice, SignatureCredentials credentials)
			throws CommunicationException, RequestMessageException, ResponseMessageException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(invoice.issueDateTime);
		double withoutVat = 0;
		double vat = 0;
		StringBuilder items = new StringBuilder();
		Map<Double, double[]> sameTaxes = new TreeMap<>();
		for (Item item : invoice.items) {
			withoutVat += item.priceBeforeVat;
			vat += item.vatAmount;
			double[] sum = sameTaxes.computeIfAbsent(item.vatRate, r -> new double[3]);
			sum[0]++;
			sum[1] += item.priceBeforeVat;
			sum[2] += item.vatAmount;
			items.append("<I N=\"").append(SignedSoap.esc(item.name)).append("\" C=\"").append(SignedSoap.esc(item.code))
					.append("\" U=\"").append(SignedSoap.esc(item.unit)).append("\" Q=\"").append(String.format(Locale.US, "%.3f", item.quantity))
					.append("\" UPB=\"").append(SignedSoap.amount(item.quantity != 0 ? item.priceBeforeVat / item.quantity : 0))
					.append("\" UPA=\"").append(SignedSoap.amount(item.unitPriceAfterVat)).append("\" R=\"").append(SignedSoap.amount(item.rebate))
					.append("\" RR=\"true\" PB=\"").append(SignedSoap.amount(item.priceBeforeVat)).append("\" VR=\"").append(SignedSoap.amount(item.vatRate))
					.append("\" VA=\"").append(SignedSoap.amount(item.vatAmount)).append("\" PA=\"").append(SignedSoap.amount(item.priceAfterVat)).append("\"/>");
		}
		StringBuilder xml = new StringBuilder("<RegisterInvoiceRequest xmlns=\"").append(namespace).append("\" Id=\"Request\" Version=\"1\">")
				.append(header(invoice.subsequentDelivery))
				.append("<Invoice TypeOfInv=\"").append(invoice.typeOfInv).append("\" IsSimplifiedInv=\"false\" IssueDateTime=\"")
				.append(SignedSoap.dateTime(invoice.issueDateTime)).append("\" InvNum=\"").append(SignedSoap.esc(invoiceNumber(invoice, calendar.get(Calendar.YEAR))))
				.append("\" InvOrdNum=\"").append(invoice.invOrdNum).append("\" TCRCode=\"").append(SignedSoap.esc(invoice.tcrCode))
				.append("\" IsIssuerInVAT=\"").append(invoice.issuerInVat).append("\" TotPriceWoVAT=\"").append(SignedSoap.amount(withoutVat))
				.append("\" TotVATAmt=\"").append(SignedSoap.amount(vat)).append("\" TotPrice=\"").append(SignedSoap.amount(invoice.totPrice))
				.append("\" OperatorCode=\"").append(SignedSoap.esc(invoice.operatorCode)).append("\" BusinUnitCode=\"").append(SignedSoap.esc(invoice.businUnitCode))
				.append("\" SoftCode=\"").append(SignedSoap.esc(invoice.softCode)).append("\" IIC=\"").append(SignedSoap.esc(invoice.iic))
				.append("\" IICSignature=\"").append(SignedSoap.esc(invoice.iicSignature)).append("\" IsReverseCharge=\"false\">");
		if (invoice.correctiveIicRef != null) {
			xml.append("<CorrectiveInv IICRef=\"").append(SignedSoap.esc(invoice.correctiveIicRef)).append("\" IssueDateTime=\"")
					.append(SignedSoap.dateTime(invoice.correctiveIssueDateTime)).append("\" Type=\"CORRECTIVE\"/>");
		}
		xml.append("<PayMethods>");
		for (Map.Entry<String, Double> payMethod : invoice.payMethods.entrySet()) {
			xml.append("<PayMethod Type=\"").append(SignedSoap.esc(payMethod.getKey())).append("\" Amt=\"").append(SignedSoap.amount(payMethod.getValue())).append("\"/>");
		}
		xml.append("</PayMethods><Seller IDType=\"TIN\" IDNum=\"").append(SignedSoap.esc(invoice.sellerTin)).append("\" Name=\"")
				.append(SignedSoap.esc(invoice.sellerName)).append("\"/><Items>").append(items).append("</Items><SameTaxes>");
		for (Map.Entry<Double, double[]> tax : sameTaxes.entrySet()) {
			xml.append("<SameTax NumOfItems=\"").append((int) tax.getValue()[0]).append("\" PriceBefVAT=\"").append(SignedSoap.amount(tax.getValue()[1]))
					.append("\" VATRate=\"").append(SignedSoap.amount(tax.getKey())).append("\" VATAmt=\"").append(SignedSoap.amount(tax.getValue()[2])).append("\"/>");
		}
		xml.append("</SameTaxes></Invoice></RegisterInvoiceRequest>");
		return call(xml.toString(), "RegisterInvoice", "FIC", credentials);
	}

	/** Registers cash put in (INITIAL) or taken out (WITHDRAW); returns its FCDC. */
	public String registerCashDeposit(Date changeDateTime, String operation, double amount, String tcrCode, String issuerTin,
			boolean subsequentDelivery, SignatureCredentials credentials) throws CommunicationException, RequestMessageException, ResponseMessageException {
		String xml = "<RegisterCashDepositRequest xmlns=\"" + namespace + "\" Id=\"Request\" Version=\"1\">" + header(subsequentDelivery)
				+ "<CashDeposit ChangeDateTime=\"" + SignedSoap.dateTime(changeDateTime) + "\" Operation=\"" + SignedSoap.esc(operation)
				+ "\" CashAmt=\"" + SignedSoap.amount(amount) + "\" TCRCode=\"" + SignedSoap.esc(tcrCode) + "\" IssuerTIN=\""
				+ SignedSoap.esc(issuerTin) + "\"/></RegisterCashDepositRequest>";
		return call(xml, "RegisterCashDeposit", "FCDC", credentials);
	}

	private static String header(boolean subsequentDelivery) {
		return "<Header UUID=\"" + UUID.randomUUID() + "\" SendDateTime=\"" + SignedSoap.dateTime(new Date()) + "\""
				+ (subsequentDelivery ? " SubseqDelivType=\"NOINTERNET\"" : "") + "/>";
	}

	private String call(String request, String action, String resultElement, SignatureCredentials credentials)
			throws CommunicationException, RequestMessageException, ResponseMessageException {
		String signed;
		try {
			signed = SignedSoap.sign(SignedSoap.envelope(request), "Request", credentials);
		} catch (Exception e) {
			throw new RequestMessageException("Cannot sign the request: " + e.getMessage(), e);
		}
		String reply = SignedSoap.send(url, params, connectTimeout, readTimeout, signed, namespace + "/" + action);
		try {
			return SignedSoap.child(SignedSoap.reply(reply, params), resultElement).getTextContent().trim();
		} catch (IllegalArgumentException e) {
			throw new ResponseMessageException("No " + resultElement + " in the reply", e);
		}
	}
}
