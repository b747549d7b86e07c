// Plumbing of the local tax service stand-ins (SI, CZ, AL/ME, RS; not a stand-in itself): a server on
// 127.0.0.1, HTTPS with the localhost/127.0.0.1 certificate of the HR stand-in (FiskalizacijaServer.KEY_STORE,
// which the clients' *_ca_*.bks trust stores hold) or plain HTTP, that certificate's key to sign replies with,
// and one handler for every request. With clientCertificate the TLS handshake demands a client certificate
// (any one: a stand-in has no registry of taxpayers' certificates to check it against).
package eu.zentadex.intern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import eu.zentadex.hr.server.FiskalizacijaServer;
import eu.zentadex.utils.SignatureCredentials;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public abstract class StandInServer {

	protected static final class Reply {
		final int status;
		final String contentType;
		final String body;

		public Reply(int status, String contentType, String body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	protected final SignatureCredentials credentials;
	private final HttpServer server;
	private final boolean https;

	/** Port 0: a free port. */
	protected StandInServer(int port, boolean https, boolean clientCertificate) throws Exception {
		char[] password = FiskalizacijaServer.PASSWORD.toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(FiskalizacijaServer.KEY_STORE)) {
			keyStore.load(in, password);
		}
		credentials = new SignatureCredentials((KeyStore.PrivateKeyEntry) keyStore.getEntry("cis", new KeyStore.PasswordProtection(password)));
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		this.https = https;
		if (https) {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			TrustManager anyClient = new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					chain[0].checkValidity();
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					throw new CertificateException("Server side only");
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), new TrustManager[] { anyClient }, null);
			HttpsServer httpsServer = HttpsServer.create(address, 0);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl) {
				@Override
				public void configure(HttpsParameters params) {
					SSLParameters sslParameters = getSSLContext().getDefaultSSLParameters();
					sslParameters.setNeedClientAuth(clientCertificate);
					params.setSSLParameters(sslParameters);
				}
			});
			server = httpsServer;
		} else {
			server = HttpServer.create(address, 0);
		}
		server.createContext("/", this::exchange);
	}

	/** The reply to one request (its body given). */
	protected abstract Reply handle(HttpExchange exchange, String body) throws Exception;

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl(String path) {
		return (https ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void exchange(HttpExchange exchange) {
		Reply reply;
		try {
			reply = handle(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			reply = new Reply(500, "text/plain; charset=utf-8", "Cannot handle the request: " + e);
		}
		try {
			byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
			exchange.sendResponseHeaders(reply.status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			exchange.close();
		}
	}
}
