package eu.zentadex.hr.service;

import eu.zentadex.exceptions.CertificateValidationException;
import eu.zentadex.exceptions.CredentialsException;
import eu.zentadex.exceptions.ObjectConversionException;
import eu.zentadex.exceptions.SignatureException;
import eu.zentadex.intern.XmlSigner;
import eu.zentadex.utils.CertificateValidator;
import eu.zentadex.utils.SignatureCredentials;

/**
 * Static helpers for building and checking enveloped XML signatures. It has no instances, so the
 * constructor is private.
 */
public final class XmlSignatures {

	public static final String rsaSha256Uri = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
	public static final String rsaSha1Uri = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";

	private static final String sha256DigestUri = "http://www.w3.org/2001/04/xmlenc#sha256";
	private static final String sha1DigestUri = "http://www.w3.org/2000/09/xmldsig#sha1";
	
	private XmlSignatures()
	{
		// Empty on purpose
	}
	
	/**
	 * Maps a signature algorithm URI or short name (rsa-sha256, rsa-sha1) to its URI.
	 * Null or empty input yields RSA-SHA256.
	 * 
	 * @param requested
	 * @return
	 */
	public static String normalizeSignatureAlgorithm(String requested) {
		// The default stays RSA-SHA256, so null, empty and whitespace-only values end up here.
		// Whitespace-only input is trimmed to an empty string and does not match any branch below.
		String algorithm = rsaSha256Uri;
		
		if (requested != null && ! requested.isEmpty()) {
			String trimmed = requested.trim();
			
			// The full URI must match exactly, but the short name is compared case-insensitively.
			// For example, "RSA-SHA1" maps to the SHA-1 URI.
			if (rsaSha256Uri.equals(trimmed) || "rsa-sha256".equalsIgnoreCase(trimmed)) {
				algorithm = rsaSha256Uri;
			} else if (rsaSha1Uri.equals(trimmed) || "rsa-sha1".equalsIgnoreCase(trimmed)) {
				algorithm = rsaSha1Uri;
			} else {
				// The message shows the untrimmed input, so stray whitespace stays visible in the
				// error.
				throw new IllegalArgumentException("Unsupported signature algorithm: " + requested);
			}
		}
		
		return algorithm;
	}

	/**
	 * Builds an empty enveloped signature template referencing the element with the given id.
	 * The digest method follows the signature algorithm (SHA-1 for RSA-SHA1, otherwise SHA-256).
	 * 
	 * @param id
	 * @param algorithm
	 * @return
	 */
	static String buildSignatureTemplate(String id, String algorithm) {
		// The SHA-1 digest is used only when the exact RSA-SHA1 URI is passed. Any other value,
		// short names included, gets SHA-256, so callers should normalize first.
		String digestAlgorithm = rsaSha1Uri.equals(algorithm) ? sha1DigestUri : sha256DigestUri;
		
		// The id and algorithm are spliced in without XML escaping, so a quote or angle bracket in
		// either would break the template. The empty DigestValue, SignatureValue and X509 elements
		// are left for the signer to fill in.
		String signature = 
		    "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">" +
		    "<SignedInfo>" +
		    "<CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/>" +
			"<SignatureMethod Algorithm=\"" + algorithm + "\"/>" +
		    "<Reference URI=\"#" + id + "\">" +
		    "<Transforms>" +
		    "<Transform Algorithm=\"http://www.w3.org/2000/09/xmldsig#enveloped-signature\"/>" +
		    "<Transform Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/>" +
		    "</Transforms>" +
		    "<DigestMethod Algorithm=\"" + digestAlgorithm + "\"/>" +
		    "<DigestValue/>" +
		    "</Reference>" +
		    "</SignedInfo>" +
		    "<SignatureValue/>" +
		    "<KeyInfo>" +
		    "<X509Data>" +
		    "<X509Certificate/>" +
		    "<X509IssuerSerial>" +
		    "<X509IssuerName/>" +
		    "<X509SerialNumber/>" +
		    "</X509IssuerSerial>" +
		    "</X509Data>" +
		    "</KeyInfo>" +
		    "</Signature>";
		
		return signature;
	}
	
	/**
	 * Sign XML with an enveloped signature over the referenced element
	 * 
	 * @param input
	 * @param referenceId
	 * @param algorithm
	 * @param credentials
	 * @return
	 * @throws ObjectConversionException
	 * @throws CredentialsException
	 * @throws SignatureException
	 */
	public static String signXml(String input, String referenceId, String algorithm, SignatureCredentials credentials) throws ObjectConversionException, CredentialsException, SignatureException {
		// The template is built from the raw algorithm string; it is not normalized here.
		XmlSigner signer = new XmlSigner(input, buildSignatureTemplate(referenceId, algorithm));
		return signer.sign(credentials);
	}
	
	/**
	 * Validate XML
	 * 
	 * @param input
	 * @param validator
	 * @throws ObjectConversionException
	 * @throws SignatureException
	 * @throws CertificateValidationException
	 */
	public static void validateSignature(String input, CertificateValidator validator) throws ObjectConversionException, SignatureException, CertificateValidationException {		
		XmlSigner signer = new XmlSigner(input);
		signer.validate(validator);
	}
}
