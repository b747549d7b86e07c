// Stand-in for the fiscal library's XML signer, not in the tree: an enveloped XML-DSig signature made
// with the JDK's javax.xml.crypto. The template names the canonicalization, signature and digest
// methods, the transforms and the reference (URI "" = the whole document, "#x" = the element whose Id
// attribute is x); the Signature goes in as the last child of the referenced element, with KeyInfo
// holding the signer's X509Certificate and X509IssuerSerial.
package eu.zentadex.intern;

import eu.zentadex.exceptions.CertificateValidationException;
import eu.zentadex.exceptions.CredentialsException;
import eu.zentadex.exceptions.ObjectConversionException;
import eu.zentadex.exceptions.SignatureException;
import eu.zentadex.utils.CertificateValidator;
import eu.zentadex.utils.SignatureCredentials;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlSigner {

	private final Document document;
	private final Element template;

	/** For validation. */
	public XmlSigner(String xml) throws ObjectConversionException {
		this(xml, null);
	}

	public XmlSigner(String xml, String signatureTemplate) throws ObjectConversionException {
		this.document = parse(xml);
		this.template = (signatureTemplate != null) ? parse(signatureTemplate).getDocumentElement() : null;
	}

	private static Document parse(String xml) throws ObjectConversionException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new ObjectConversionException("Cannot parse XML: " + e.getMessage(), e);
		}
	}

	private String templateValue(String element, String attribute) {
		Element e = (Element) template.getElementsByTagNameNS(XMLSignature.XMLNS, element).item(0);
		return e.getAttribute(attribute);
	}

	/** Marks every Id attribute as an XML ID so that "#x" references resolve; returns the element with Id x. */
	private Element markIds(String id, DOMSignContext signContext, DOMValidateContext validateContext) {
		Element found = null;
		NodeList all = document.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (e.hasAttributeNS(null, "Id")) {
				if (signContext != null) {
					signContext.setIdAttributeNS(e, null, "Id");
				} else {
					validateContext.setIdAttributeNS(e, null, "Id");
				}
				if (e.getAttributeNS(null, "Id").equals(id)) {
					found = e;
				}
			}
		}
		return found;
	}

	public String sign(SignatureCredentials credentials) throws CredentialsException, SignatureException {
		X509Certificate certificate;
		Key key;
		try {
			certificate = credentials.getCertificate();
			key = credentials.getPrivateKey();
		} catch (RuntimeException e) {
			throw new CredentialsException("Cannot read the signing key: " + e.getMessage(), e);
		}
		try {
			XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
			List<Transform> transforms = new ArrayList<>();
			NodeList ts = template.getElementsByTagNameNS(XMLSignature.XMLNS, "Transform");
			for (int i = 0; i < ts.getLength(); i++) {
				transforms.add(f.newTransform(((Element) ts.item(i)).getAttribute("Algorithm"), (TransformParameterSpec) null));
			}
			String uri = templateValue("Reference", "URI");
			Reference reference = f.newReference(uri, f.newDigestMethod(templateValue("DigestMethod", "Algorithm"), null), transforms, null, null);
			SignedInfo signedInfo = f.newSignedInfo(
					f.newCanonicalizationMethod(templateValue("CanonicalizationMethod", "Algorithm"), (C14NMethodParameterSpec) null),
					f.newSignatureMethod(templateValue("SignatureMethod", "Algorithm"), null),
					Collections.singletonList(reference));
			KeyInfoFactory kif = f.getKeyInfoFactory();
			List<Object> x509 = new ArrayList<>();
			x509.add(certificate);
			x509.add(kif.newX509IssuerSerial(certificate.getIssuerX500Principal().getName(), certificate.getSerialNumber()));
			KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(x509)));

			DOMSignContext context = new DOMSignContext(key, document.getDocumentElement());
			Element parent = markIds(uri.startsWith("#") ? uri.substring(1) : null, context, null);
			if (uri.startsWith("#")) {
				if (parent == null) {
					throw new SignatureException("No element with Id " + uri.substring(1));
				}
				context.setParent(parent);
			}
			f.newXMLSignature(signedInfo, keyInfo).sign(context);

			StringWriter out = new StringWriter();
			document.setXmlStandalone(true);
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
			return out.toString();
		} catch (SignatureException e) {
			throw e;
		} catch (Exception e) {
			throw new SignatureException("Cannot sign XML: " + e.getMessage(), e);
		}
	}

	/**
	 * Checks the (first) signature with the certificate in its KeyInfo, and that certificate with the
	 * validator (none: any certificate).
	 */
	public void validate(CertificateValidator validator) throws ObjectConversionException, SignatureException, CertificateValidationException {
		NodeList signatures = document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		if (signatures.getLength() == 0) {
			throw new ObjectConversionException("No signature found");
		}
		X509Certificate[] signer = new X509Certificate[1];
		DOMValidateContext context = new DOMValidateContext(new KeySelector() {
			@Override
			public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext ctx) throws KeySelectorException {
				if (keyInfo != null) {
					for (Object content : keyInfo.getContent()) {
						if (content instanceof X509Data) {
							for (Object o : ((X509Data) content).getContent()) {
								if (o instanceof X509Certificate) {
									signer[0] = (X509Certificate) o;
									return () -> signer[0].getPublicKey();
								}
							}
						}
					}
				}
				throw new KeySelectorException("No X509Certificate in KeyInfo");
			}
		}, signatures.item(0));
		markIds(null, null, context);
		Node method = ((Element) signatures.item(0)).getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureMethod").item(0);
		if (method != null && "http://www.w3.org/2000/09/xmldsig#rsa-sha1".equals(((Element) method).getAttribute("Algorithm"))) {
			// the JDK's secure validation refuses SHA-1, which the rsa-sha1 choice of the service uses
			context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		}
		boolean valid;
		try {
			valid = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context);
		} catch (Exception e) {
			throw new SignatureException("Cannot check signature: " + e.getMessage(), e);
		}
		if (!valid) {
			throw new SignatureException("Signature does not match the signed content");
		}
		if (validator != null) {
			validator.validate(signer[0]);
		}
	}
}
