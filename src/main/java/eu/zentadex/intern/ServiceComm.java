package eu.zentadex.intern;

import eu.zentadex.exceptions.HttpException;
import eu.zentadex.utils.SecurityParameters;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Implements HTTPS POST method using HttpsURLConnection.
 * 
 */
public class ServiceComm {

	private static final Map<String, String> DEFAULT_PROPS = new LinkedHashMap<>();

	private SSLContext sslContext;
	private SSLSocketFactory tlsSocketFactory;
	private Integer connectTimeout;
	private Integer readTimeout;
    private URL url;
    private Map<String, String> requestProperties;
	private SecurityParameters securityParameters;

	private File dumpDir;
	private Long timestamp;

	static {
		DEFAULT_PROPS.put("Accept", "text/xml, application/xml; q=0.9, */*, *; q=.1");
		DEFAULT_PROPS.put("Content-Type", "text/xml; charset=utf-8");
	}

	/**
	 * Creates a new object for the provided url. The object can be used
	 * repeatedly for several connections if necessary.
	 * 
	 * @param url {@link URL} of the service.
	 * @param securityParameters {@link SecurityParameters} of the service.
	 * @param requestProperties {@link Map} of extra request properties to add to request.
	 */
	public ServiceComm(URL url, SecurityParameters securityParameters, 
	                   Map<String, String> requestProperties) {

		// This copy of the defaults is replaced two lines below, so only the map passed in is
		// used.
		this.requestProperties = new LinkedHashMap<>(DEFAULT_PROPS);

		this.url = url;
		this.securityParameters = securityParameters;
		this.requestProperties = requestProperties;
		// Clearing the cached socket factory here makes it be rebuilt from the new context on the
		// next send.
		setSSLContext(this.securityParameters.getSSLContext());

		initDump();
	}
	
	
	/**
	 * Creates a new object for the provided url. The object can be used repeatedly for several connections if 
	 * necessary.
	 * 
	 * @param url {@link URL} of the service.
	 * @param securityParameters {@link SecurityParameters} of the service.
	 */
	public ServiceComm(URL url, SecurityParameters securityParameters) {
		// Without extra properties, the default Accept and Content-Type headers are sent.
		this(url, securityParameters, new LinkedHashMap<>(DEFAULT_PROPS));
	}
	
	/**
     * Returns web service target url. 
     * 
     * @return {@link URL} endpoint of the web service.
     */
    public URL getUrl() {
        return url;
    }


    /**
     * Sets web service target url. 
     * @param url {@link URL} endpoint to set.
     */
    public void setUrl(URL url) {
        this.url = url;
    }


    /**
	 * Returns the SSLContext used by this object to establish connections.
	 * 
	 * @return SSLContext object.
	 */
	public SSLContext getSSLContext() {
		return sslContext;
	}

	/**
	 * Sets the SSLContext object to be used for establishing a secure
	 * connection.
	 * 
	 * @param sslContext {@link SSLContext} object to use.
	 */
	public void setSSLContext(SSLContext sslContext) {
		this.sslContext = sslContext;
		this.tlsSocketFactory = null;
	}

	/**
	 * Returns the connection timeout in milliseconds for this service.
	 * 
	 * @return connection timeout value.
	 */
	public Integer getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * Sets the connection timeout in milliseconds to be used for this service.
	 * 
	 * @param connectTimeout connection timeout value in milliseconds, must be
	 *            non-negative.
	 */
	public void setConnectTimeout(Integer connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * Returns the read timeout in milliseconds for this service.
	 * 
	 * @return read timeout value.
	 */
	public Integer getReadTimeout() {
		return readTimeout;
	}

	/**
	 * Sets the read timeout in milliseconds to be used for this service.
	 * 
	 * @param readTimeout connection timeout value in milliseconds, must be
	 *            non-negative.
	 */
	public void setReadTimeout(Integer readTimeout) {
		this.readTimeout = readTimeout;
	}

    /**
     * Returns the map of request properties for the service request.
     * 
     * @return {@link Map} of request properties.
     */
    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }


    /**
     * Sets the {@link Map} of request properties. Properties explicitly needed for service
     * communication are written prior to setting these extra properties.
     * 
     * @param requestProperties to set.
     */
    public void setRequestProperties(Map<String, String> requestProperties) {
        this.requestProperties = requestProperties;
    }

    /**
     * Sends the provided xml to the configured web-service URL
     * using HTTPS POST and returns the response from the server as a string.
     * 
     * @param xml input xml data to send to the service.
     * @param soapAction an action defining the operation to call on the
     *            service. If <b>null</b> no SOAPAction header is sent.
     * @return response from the service as a string.
     * @throws HttpException 
     * @throws IOException 
     */
    public String send(String xml, String soapAction) throws HttpException, IOException {
        // Sends the headers held in this object; a setRequestProperties call replaces all of them,
        // the defaults included.
        return send(xml, soapAction, requestProperties);
    }
    
	/**
     * Sends the provided xml to the configured web-service URL using HTTPS POST and returns the
     * response from the server as a string.
     * 
     * @param xml input xml data to send to the service.
     * @param soapAction an action defining the operation to call on the service. If <b>null</b> no
     *            SOAPAction header is sent.
     * @param extraHeaders additional request properties to set on the connection.
     * @return response from the service as a string.
     * @throws HttpException 
     * @throws IOException 
     */
    public String send(String xml, String soapAction, Map<?, ?> extraHeaders) throws HttpException, IOException {

		// Ensure that the header is present or the service request will fail.
		xml = XmlUtils.ensureHeader(xml);

		// Prepare timer for measurement if requested. It will also measure
		// dump time (use just when needed).
		Timer tm = new Timer(timestamp != null);
		// Dumps are written only when initDump enabled them, keyed by a unique timestamp shared by
		// the request and response files.
		byte[] out;
		byte[] inbuffer = null;

		OutputStream ost = null;
		InputStream ist = null;
		HttpsURLConnection con = null;
		boolean success = false;

		try {
			out = xml.getBytes("UTF-8");
			Long ts = newTimestamp();
			if (ts != null) {
				write(out, new File(dumpDir, ts + "-req.xml"));
			}
			con = (HttpsURLConnection) url.openConnection();
			// The factory is built once on the first send and reused; protocols not starting with
			// "SSL" are wrapped in TLSSocketFactory.
			if (tlsSocketFactory == null) {
				try {
					if (sslContext.getProtocol().startsWith("SSL")) {
						tlsSocketFactory = sslContext.getSocketFactory();
					} else {
						tlsSocketFactory = new TLSSocketFactory(sslContext.getSocketFactory());
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			con.setSSLSocketFactory(tlsSocketFactory);
			if (securityParameters.getHostnameVerifier() != null) {
				con.setHostnameVerifier(securityParameters.getHostnameVerifier());
			}
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Content-Length", String.valueOf(out.length));
			if (soapAction != null) {
				con.setRequestProperty("SOAPAction", soapAction);
			}
			// Extra headers are applied after Content-Length and SOAPAction, so they can overwrite
			// them.
			for (Map.Entry<?, ?> e : extraHeaders.entrySet()) {
				con.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
			if (connectTimeout != null) {
				con.setConnectTimeout(connectTimeout);
			}
			if (readTimeout != null) {
				con.setReadTimeout(readTimeout);
			}

			tm.event("Connection init");
			ost = con.getOutputStream();
			ost.write(out);
			ost.flush();
			ost.close();
			con.connect();
			tm.event("Writing data");

			int statusCode = con.getResponseCode();
			String statusMessage = con.getResponseMessage();
			IOException cause = null;
			// if there is an IOException, the system will create special
			// stream reading from the error channel.
			try {
				ist = con.getInputStream();
			} catch (IOException e) {
				cause = e;
				ist = con.getErrorStream();
			}
			// if we have a response stream, read the response.
			if (ist != null) {
				inbuffer = IOUtil.read(ist);
				tm.event("Reading response");
				if (ts != null) {
					write(inbuffer, new File(dumpDir, ts + "-res.xml"));
				}
				ist.close();
			} else {
				tm.event("Server returned no body in response");
			}
			con.disconnect();
			// Marks the streams as already closed so the finally block does not close them a
			// second time.
			success = true;
			if (cause == null) {
				// If the server sent no body, inbuffer is still null here and building the String
				// fails.
				return new String(inbuffer, "UTF-8");
			}
			throw new HttpException(statusCode, statusMessage, inbuffer, cause);
		} finally {
			if (!success) {
				close(ost);
				close(ist);
				try {
					con.disconnect();
				} catch (Exception e) {}
			}
			tm.event("Conn closed");
		}
	}

    private static void close(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {}
	}
	
    /**
     * Dumping is enabled only by the eu.zentadex.dumpDir system property; the value "stdout" leaves
     * dumpDir null, which write treats as standard output.
     */
    private void initDump() {
		String dump = null;
		try {
			dump = System.getProperty("eu.zentadex.dumpDir");
		} catch (Exception e) {}
		if (dump == null) {
			return;
		}
		if (!dump.equalsIgnoreCase("stdout")) {
			// ensure directory
			dumpDir = new File(dump).getAbsoluteFile();
			if (!dumpDir.exists()) {
				if (!dumpDir.mkdirs()) {
					System.err.println("Zentadex-Core: Cannot create directory " + dumpDir);
					return;
				}
			}
			if (!dumpDir.isDirectory()) {
				System.err.println("Zentadex-Core: Specified dump directory is not a directory: " + dumpDir);
				return;
			}
			System.err.println("Zentadex-Core: Using dump directory " + dumpDir);
		} else {
			System.err.println("Zentadex-Core: Using STDOUT for dump directory");
		}
		// A non-null timestamp is what turns on dumping in newTimestamp.
		this.timestamp = 0L;
	}

    /**
     * Bumps the value by one when two calls land in the same millisecond, so dump file names stay
     * distinct within this object.
     */
    private synchronized Long newTimestamp() {
		if (timestamp == null) {
			return null;
		}
		long ms = System.currentTimeMillis();
		if (ms == timestamp) {
			ms = timestamp + 1;
		}
		timestamp = ms;
		return ms;
	}
    
    private static void write(byte[] b, File f) {
		try {
			if(f != null)
				IOUtil.write(b, f);
			else
				IOUtil.writeToStdio(b, f);
		} catch (Exception e) {
			// Dump failures are only reported, so a send never fails because of dumping.
			System.err.println("Cannot write to " + f + ": " + e);
		}
	}
}
