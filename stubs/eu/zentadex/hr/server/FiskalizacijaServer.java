// Stand-in for the Croatian tax authority's fiscalization SOAP service (CIS), which can't be had here.
// HTTPS on 127.0.0.1 with the certificate for localhost/127.0.0.1 in cis-localhost.p12 (the client's trust
// store with it: cis-ca-test.bks, BKS; password of both: changeit). It checks the request's XML signature
// and answers from the request, signing its replies with the same key: a receipt (RacunZahtjev) gets a
// new JIR, a tip (NapojnicaZahtjev) message p002, a data change (PromijeniPodatkeRacunaZahtjev) p005, an
// echo its text; a bad signature gets HTTP 500 with Greske/Greska s004, a malformed request s001.
// Alone (from the project root; port 8449 unless given; Simple XML needs java.util opened on JDK 17):
// MAVEN_OPTS="--add-opens java.base/java.util=ALL-UNNAMED" mvn -B -o -q compile exec:java \
//     -Dexec.mainClass=eu.zentadex.hr.server.FiskalizacijaServer -Dexec.args=8449
package eu.zentadex.hr.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import eu.zentadex.hr.model.GenericOdgovorAbstract;
import eu.zentadex.hr.model.Greska;
import eu.zentadex.hr.model.Greske;
import eu.zentadex.hr.model.PorukaOdgovora;
import eu.zentadex.hr.model.PromijeniPodatkeRacunaOdgovor;
import eu.zentadex.hr.model.RacunNapojnicaOdgovor;
import eu.zentadex.hr.model.RacunOdgovor;
import eu.zentadex.hr.model.Zaglavlje;
import eu.zentadex.hr.model.internal.PotpisaniOdgovor;
import eu.zentadex.hr.service.SoapXml;
import eu.zentadex.hr.service.XmlSignatures;
import eu.zentadex.hr.utils.ServiceMessages;
import eu.zentadex.utils.SignatureCredentials;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class FiskalizacijaServer {

	public static final String KEY_STORE = "stubs/eu/zentadex/hr/server/cis-localhost.p12";
	public static final String TRUST_STORE = "stubs/eu/zentadex/hr/server/cis-ca-test.bks";
	public static final String PASSWORD = "changeit";

	private final HttpsServer server;
	private final SignatureCredentials credentials;

	/** Port 0: a free port. */
	public FiskalizacijaServer(int port) throws Exception {
		char[] password = PASSWORD.toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			keyStore.load(in, password);
		}
		credentials = new SignatureCredentials((KeyStore.PrivateKeyEntry) keyStore.getEntry("cis", new KeyStore.PasswordProtection(password)));
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws Exception {
		FiskalizacijaServer server = new FiskalizacijaServer(args.length > 0 ? Integer.parseInt(args[0]) : 8449);
		server.start();
		System.out.println("Fiscalization service stand-in at " + server.getUrl() + " (client trust store " + TRUST_STORE + ")");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public URL getUrl() throws Exception {
		return new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/FiskalizacijaServiceTest");
	}

	private void handle(HttpExchange exchange) {
		int status = 200;
		String reply;
		String signedId = null;
		try {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Element operation = firstChild(firstChild(parse(request).getDocumentElement(), "Body"), null);
			String name = operation.getLocalName();
			if (name.equals("EchoRequest")) {
				reply = "<EchoResponse xmlns=\"http://www.apis-it.hr/fin/2012/types/f73\">"
						+ operation.getTextContent().replace("&", "&amp;").replace("<", "&lt;") + "</EchoResponse>";
			} else {
				Zaglavlje header = new Zaglavlje();
				header.setIdPoruke(UUID.fromString(firstChild(firstChild(operation, "Zaglavlje"), "IdPoruke").getTextContent().trim()));
				Greske errors = null;
				try {
					// Only the XML signature is checked here. The real CIS service also requires a
					// fiscalization certificate that it recognizes, and it checks the request's
					// content, such as whether the OIB matches the certificate, before it issues a
					// JIR.
					XmlSignatures.validateSignature(request, null);
				} catch (Exception e) {
					errors = error("s004");
				}
				PotpisaniOdgovor answer;
				if (name.equals("RacunZahtjev")) {
					RacunOdgovor r = new RacunOdgovor();
					r.setZaglavlje(header);
					r.setGreske(errors);
					r.setJir(errors == null ? UUID.randomUUID().toString() : null);
					answer = r;
				} else {
					GenericOdgovorAbstract r;
					String code;
					if (name.equals("NapojnicaZahtjev")) {
						r = new RacunNapojnicaOdgovor();
						code = "p002";
					} else if (name.equals("PromijeniPodatkeRacunaZahtjev")) {
						r = new PromijeniPodatkeRacunaOdgovor();
						code = "p005";
					} else {
						throw new IllegalArgumentException("Unknown operation " + name);
					}
					r.setZaglavlje(header);
					r.setGreske(errors);
					if (errors == null) {
						PorukaOdgovora message = new PorukaOdgovora();
						message.setSifraPoruke(code);
						message.setPoruka(ServiceMessages.getText(code, ServiceMessages.LOCALE_HR));
						r.setPorukaOdgovora(message);
					}
					answer = r;
				}
				signedId = name.replace("Zahtjev", "Odgovor");
				answer.setId(signedId);
				status = (errors == null) ? 200 : 500;
				reply = SoapXml.serializeXml(answer);
			}
		} catch (Exception e) {
			status = 500;
			signedId = null;
			reply = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>s001: "
					+ ServiceMessages.getText("s001", ServiceMessages.LOCALE_HR) + "</faultstring></soapenv:Fault>";
		}
		try {
			String envelope = SoapXml.wrapInSoapEnvelope(reply);
			if (signedId != null) {
				envelope = XmlSignatures.signXml(envelope, signedId, XmlSignatures.rsaSha256Uri, credentials);
			}
			byte[] body = envelope.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			exchange.close();
		}
	}

	private static Greske error(String code) {
		Greske errors = new Greske();
		errors.getList().add(new Greska(code, ServiceMessages.getText(code, ServiceMessages.LOCALE_HR)));
		return errors;
	}

	private static org.w3c.dom.Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** The first child element (of the given local name, or any when null). */
	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("No element " + localName + " in " + parent.getLocalName());
	}
}
