// Stand-in for the fiscal library's helpers that find or strip the XML-DSig Signature element of a
// message, not in the tree.
package eu.zentadex.intern;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlSignatureValidator {

	private static final Pattern SIGNATURE = Pattern.compile("<(\\w+:)?Signature[\\s>].*?</(\\w+:)?Signature\\s*>", Pattern.DOTALL);
	private static final Pattern CERTIFICATE = Pattern.compile("<(\\w+:)?X509Certificate\\s*>(.*?)</(\\w+:)?X509Certificate\\s*>", Pattern.DOTALL);

	public static boolean hasSignature(String xml) {
		return xml != null && SIGNATURE.matcher(xml).find();
	}

	public static String removeSignature(String xml) {
		return SIGNATURE.matcher(xml).replaceAll("");
	}

	/** The signer's certificate from the first X509Certificate element, or null when there is none. */
	public static X509Certificate findCertificate(String xml) throws CertificateException {
		Matcher m = CERTIFICATE.matcher(xml);
		if (!m.find()) {
			return null;
		}
		// the text may carry its line breaks as character references (&#13;)
		byte[] der = Base64.decode(m.group(2).replaceAll("&#(13|x[dD]);|\\s", ""));
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}
}
