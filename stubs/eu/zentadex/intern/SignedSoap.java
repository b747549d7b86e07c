// Stand-in for the fiscal library's internal handling of signed SOAP messages (CZ, AL, ME clients), not in
// the tree: the envelope, an enveloped XML-DSig signature (exc-c14n, RSA-SHA256, SHA-256) over the element
// with the given Id or over the whole document, the HTTPS POST (ServiceComm) and the reading of a reply:
// its signature checked against the trust store when the security parameters ask for it, a SOAP Fault
// turned into a refused request.
package eu.zentadex.intern;

import eu.zentadex.exceptions.CommunicationException;
import eu.zentadex.exceptions.HttpException;
import eu.zentadex.exceptions.RequestMessageException;
import eu.zentadex.exceptions.ResponseMessageException;
import eu.zentadex.utils.SecurityParameters;
import eu.zentadex.utils.SignatureCredentials;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class SignedSoap {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final Pattern FAULT = Pattern.compile("<faultstring>(.*?)</faultstring>", Pattern.DOTALL);

	private SignedSoap() {
	}

	public static String envelope(String body) {
		return "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	public static String fault(String code, String message) {
		return envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + esc(code + ": " + message)
				+ "</faultstring></soapenv:Fault>");
	}

	/** Signs the element whose Id attribute is id (the signature becomes its last child), or the whole document when id is null. */
	public static String sign(String xml, String id, SignatureCredentials credentials) throws Exception {
		String template = "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignedInfo>"
				+ "<CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/>"
				+ "<SignatureMethod Algorithm=\"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256\"/>"
				+ "<Reference URI=\"" + (id != null ? "#" + id : "") + "\"><Transforms>"
				+ "<Transform Algorithm=\"http://www.w3.org/2000/09/xmldsig#enveloped-signature\"/>"
				+ "<Transform Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/></Transforms>"
				+ "<DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"/><DigestValue/></Reference>"
				+ "</SignedInfo><SignatureValue/></Signature>";
		return new XmlSigner(xml, template).sign(credentials);
	}

	/** POSTs the message; an HTTP error whose body is a SOAP Fault is the service refusing the request. */
	public static String send(URL url, SecurityParameters params, Integer connectTimeout, Integer readTimeout, String xml, String soapAction)
			throws CommunicationException, RequestMessageException {
		Map<String, String> headers = new LinkedHashMap<>();
		headers.put("Content-Type", "text/xml; charset=utf-8");
		ServiceComm comm = new ServiceComm(url, params, headers);
		comm.setConnectTimeout(connectTimeout);
		comm.setReadTimeout(readTimeout);
		try {
			return comm.send(xml, soapAction);
		} catch (HttpException e) {
			String reply = e.getResponseDataAsString();
			Matcher m = FAULT.matcher(reply != null ? reply : "");
			if (m.find()) {
				throw new RequestMessageException(unescape(m.group(1)), null, null, e.getResponseData());
			}
			throw new CommunicationException(e);
		} catch (IOException e) {
			throw new CommunicationException(e);
		}
	}

	/** The first element of the reply's SOAP body, after checking the reply's signature when the parameters ask for it. */
	public static Element reply(String xml, SecurityParameters params) throws ResponseMessageException {
		try {
			if (params.isValidateSignature()) {
				new XmlSigner(xml).validate(params.getMessageCertificateValidator());
			}
			return child(child(parse(xml).getDocumentElement(), "Body"), null);
		} catch (Exception e) {
			throw new ResponseMessageException("Unusable reply: " + e.getMessage(), e);
		}
	}

	public static Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** The first child element of the given local name (any when null); an exception when there is none. */
	public static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("No element " + localName + " in " + parent.getLocalName());
	}

	public static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String unescape(String text) {
		return text.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
	}

	public static String amount(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** xs:dateTime with the offset, e.g. 2024-03-01T10:15:00+01:00. */
	public static String dateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(date);
	}

	/** The URL named by the system property when it is set (to point the client at a local stand-in), else the given one. */
	public static URL url(String property, URL url) {
		String override = System.getProperty(property);
		try {
			return override != null && !override.isEmpty() ? new URL(override) : url;
		} catch (IOException e) {
			throw new IllegalArgumentException("Bad URL in " + property + ": " + override, e);
		}
	}
}
