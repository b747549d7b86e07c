package eu.zentadex.cz.model;

import eu.zentadex.model.ISignedResponse;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * Response to an InvoiceRequest.
 */
@Root(name = "Odpoved")
public class InvoiceResponse implements ISignedResponse {

	/**
	 * Every element is optional, so a parsed response may carry any mix of header,
	 * acknowledgement, warnings and error, or none of them.
	 */
	@Element(name = "Hlavicka", required = false)
	protected ResponseHeader header;

	@Element(name = "Potvrzeni", required = false)
	protected Acknowledgement acknowledgement;

	@ElementList(required = false, inline = true)
	protected List<Warning> warnings;

	@Element(name = "Chyba", required = false)
	protected Error error;

	/**
	 * Not part of the XML. It is filled in after parsing from the signed SOAP envelope, and it
	 * stays null when no certificate was found.
	 */
	@Transient
	protected X509Certificate certificate;

	@Transient
	protected String soapString;

	/**
	 * Returns the acknowledgment part.
	 */
	public Acknowledgement getAcknowledgement() {
		return acknowledgement;
	}

	/**
	 * The certificate that was used to sign the response.
	 */
	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Returns the error part.
	 */
	@Override
	public Error getError() {
		return error;
	}

	/**
	 * Returns the header part.
	 */
	public ResponseHeader getHeader() {
		return header;
	}

	/**
	 * Returns the error code received from the service.
	 */
	public ServiceError getServiceError() {
		// Null whenever no error element was parsed, so callers need no separate isError() check
		// before reading it.
		return isError() ? error.getServiceError() : null;
	}

	/**
	 * Returns the (raw) SOAP string of the response.
	 */
	public String getSoapString() {
		return soapString;
	}

	/**
	 * List of errors/warnings.
	 */
	public List<Warning> getWarnings() {
		// Created on first access so callers never see null. The field itself stays null until
		// then, so toString() may print warnings=null.
		if (warnings == null) {
			warnings = new ArrayList<>();
		}
		return warnings;
	}

	/**
	 * True if the response indicates an error.
	 */
	public boolean isError() {
		// Only the presence of the error element counts here; warnings alone do not make the
		// response an error.
		return error != null;
	}

	/**
	 * @param acknowledgement
	 *            the acknowledgement to set
	 */
	public void setAcknowledgement(Acknowledgement acknowledgement) {
		this.acknowledgement = acknowledgement;
	}

	/**
	 * The name is spelled this way, and callers bind to that spelling.
	 */
	public void setCerticate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * @param error
	 *            the error to set
	 */
	public void setError(Error error) {
		this.error = error;
	}

	/**
	 * @param header
	 *            the header to set
	 */
	public void setHeader(ResponseHeader header) {
		this.header = header;
	}

	/**
	 * Stores the (raw) SOAP string of the response.
	 */
	public void setSoapString(String soapString) {
		this.soapString = soapString;
	}

	@Override
	public String toString() {
		// The error, certificate and SOAP string are left out of the text.
		return "InvoiceResponse [header=" + header + ", acknowledgement=" + acknowledgement + ", warnings=" + warnings + "]";
	}

}
