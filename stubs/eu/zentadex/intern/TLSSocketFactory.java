// Stand-in for the fiscal library's socket factory wrapper, not in the tree: sockets it makes speak only
// TLS 1.2 and 1.3 (those of them the platform has).
package eu.zentadex.intern;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory delegate;

	public TLSSocketFactory(SSLSocketFactory delegate) {
		this.delegate = delegate;
	}

	private Socket tls(Socket socket) {
		if (socket instanceof SSLSocket) {
			SSLSocket ssl = (SSLSocket) socket;
			List<String> protocols = new ArrayList<>();
			for (String p : ssl.getSupportedProtocols()) {
				if (p.equals("TLSv1.2") || p.equals("TLSv1.3")) {
					protocols.add(p);
				}
			}
			ssl.setEnabledProtocols(protocols.toArray(new String[0]));
		}
		return socket;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return tls(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket() throws IOException {
		return tls(delegate.createSocket());
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return tls(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return tls(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return tls(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return tls(delegate.createSocket(address, port, localAddress, localPort));
	}
}
