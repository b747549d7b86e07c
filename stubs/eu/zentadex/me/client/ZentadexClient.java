// Stand-in for the fiscal library's Montenegrin fiscalization client, not in the tree: the service's
// SOAP messages (see EfiClient) in the Montenegrin namespace. The system property eu.zentadex.me.url,
// when set, points it at another service (a local stand-in).
package eu.zentadex.me.client;

import eu.zentadex.intern.EfiClient;
import eu.zentadex.utils.SecurityParameters;

import java.net.MalformedURLException;
import java.net.URL;

public class ZentadexClient extends EfiClient {

	public static final URL PRODUCTION_URL;
	public static final URL TEST_URL;
	static {
		try {
			PRODUCTION_URL = new URL("https://efi.tax.gov.me/fs-v1");
			TEST_URL = new URL("https://efitest.tax.gov.me/fs-v1");
		} catch (MalformedURLException ex) {
			throw new RuntimeException(ex);
		}
	}

	public ZentadexClient(URL url, SecurityParameters params) {
		super("https://efi.tax.gov.me/fs/schema", "eu.zentadex.me.url", url, params);
	}

	/** Business unit / order number / year / device (TCR). */
	@Override
	protected String invoiceNumber(Invoice invoice, int year) {
		return invoice.businUnitCode + "/" + invoice.invOrdNum + "/" + year + "/" + invoice.tcrCode;
	}
}
