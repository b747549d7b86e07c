// Stand-in for the fiscal library's Albanian fiscalization client, not in the tree: the service's SOAP
// messages (see EfiClient) in the Albanian namespace. The system property eu.zentadex.al.url, when set,
// points it at another service (a local stand-in).
package eu.zentadex.al.client;

import eu.zentadex.intern.EfiClient;
import eu.zentadex.utils.SecurityParameters;

import java.net.MalformedURLException;
import java.net.URL;

public class ZentadexClient extends EfiClient {

	public static final URL PRODUCTION_URL;
	public static final URL TEST_URL;
	static {
		try {
			PRODUCTION_URL = new URL("https://efiskalizimi-app.tatime.gov.al/FiscalizationService-v3");
			TEST_URL = new URL("https://efiskalizimi-app-test.tatime.gov.al/FiscalizationService-v3");
		} catch (MalformedURLException ex) {
			throw new RuntimeException(ex);
		}
	}

	public ZentadexClient(URL url, SecurityParameters params) {
		super("https://eFiskalizimi.tatime.gov.al/FiscalizationService/schema", "eu.zentadex.al.url", url, params);
	}

	/** Order number / year / device (TCR). */
	@Override
	protected String invoiceNumber(Invoice invoice, int year) {
		return invoice.invOrdNum + "/" + year + "/" + invoice.tcrCode;
	}
}
