// Stand-in for the fiscal library's signer of the (older) SK SOAP client, not in the tree: the same
// enveloped RSA-SHA256 XML-DSig as XmlSigner, over the whole message.
package eu.zentadex.intern;

import eu.zentadex.exceptions.ObjectConversionException;

public class SoapMessageSigner extends XmlSigner {

	private static final String TEMPLATE = "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignedInfo>"
			+ "<CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/>"
			+ "<SignatureMethod Algorithm=\"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256\"/>"
			+ "<Reference URI=\"\"><Transforms>"
			+ "<Transform Algorithm=\"http://www.w3.org/2000/09/xmldsig#enveloped-signature\"/>"
			+ "<Transform Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/>"
			+ "</Transforms><DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"/></Reference>"
			+ "</SignedInfo></Signature>";

	public SoapMessageSigner(String xml) throws ObjectConversionException {
		super(xml, TEMPLATE);
	}
}
