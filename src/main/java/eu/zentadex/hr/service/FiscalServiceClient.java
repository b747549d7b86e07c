/*
 * Implements FiscalService over SOAP. Each operation prepares its request, then sendRequest
 * serializes it, wraps it in an envelope, signs it, posts it through the communicator and parses
 * the reply into the expected response class. It then turns service errors, HTTP failures and
 * signature problems into the declared exceptions. Some operations first fill a missing header or
 * compute the request's ZastKod from the credentials' private key. URL, timeouts and SSL context
 * live in the shared ServiceComm, while the signature algorithm and the security parameters that
 * decide response signature checks are kept here.
 */
package eu.zentadex.hr.service;

import eu.zentadex.exceptions.CertificateValidationException;
import eu.zentadex.exceptions.CommunicationException;
import eu.zentadex.exceptions.CredentialsException;
import eu.zentadex.exceptions.HttpException;
import eu.zentadex.exceptions.InternalServiceException;
import eu.zentadex.exceptions.ObjectConversionException;
import eu.zentadex.exceptions.RequestMessageException;
import eu.zentadex.exceptions.ResponseMessageException;
import eu.zentadex.exceptions.SignatureException;
import eu.zentadex.hr.model.DohvatiRadnoVrijemeOdgovor;
import eu.zentadex.hr.model.DohvatiRadnoVrijemeZahtjev;
import eu.zentadex.hr.model.Greska;
import eu.zentadex.hr.model.GreskaServisa;
import eu.zentadex.hr.model.Greske;
import eu.zentadex.hr.model.ObrisiRadnoVrijemeOdgovor;
import eu.zentadex.hr.model.ObrisiRadnoVrijemeZahtjev;
import eu.zentadex.hr.model.PrijaviRadnoVrijemeOdgovor;
import eu.zentadex.hr.model.PrijaviRadnoVrijemeZaPoslovniceOdgovor;
import eu.zentadex.hr.model.PrijaviRadnoVrijemeZaPoslovniceZahtjev;
import eu.zentadex.hr.model.PrijaviRadnoVrijemeZahtjev;
import eu.zentadex.hr.model.PromijeniNacPlacOdgovor;
import eu.zentadex.hr.model.PromijeniNacPlacZahtjev;
import eu.zentadex.hr.model.PromijeniPodatkeRacunaOdgovor;
import eu.zentadex.hr.model.PromijeniPodatkeRacunaZahtjev;
import eu.zentadex.hr.model.ProvjeraOdgovor;
import eu.zentadex.hr.model.ProvjeraZahtjev;
import eu.zentadex.hr.model.RacunNapojnicaOdgovor;
import eu.zentadex.hr.model.RacunNapojnicaZahtjev;
import eu.zentadex.hr.model.RacunOdgovor;
import eu.zentadex.hr.model.RacunZahtjev;
import eu.zentadex.hr.model.Zaglavlje;
import eu.zentadex.hr.model.exceptions.RestrictiveException;
import eu.zentadex.hr.model.internal.EchoRequest;
import eu.zentadex.hr.model.internal.EchoResponse;
import eu.zentadex.hr.model.internal.PotpisaniOdgovor;
import eu.zentadex.hr.model.internal.PotpisaniZahtjev;
import eu.zentadex.intern.XmlSignatureValidator;
import eu.zentadex.intern.ServiceComm;
import eu.zentadex.utils.SecurityParameters;
import eu.zentadex.utils.SignatureCredentials;

import java.io.IOException;
import java.net.URL;

public class FiscalServiceClient implements FiscalService {

	/**
	 * Communicator (HTTP)
	 */
	private ServiceComm serviceComm;

	/**
	 * System property read by each new instance to pick its default signature algorithm.
	 */
	public static final String SIGNATURE_ALGORITHM_PROPERTY = "eu.zentadex.hr.signatureAlgorithm";

	/**
	 * Normalized the same way as in setSignatureAlgorithm, so both paths store the same form.
	 */
	private String signatureAlgorithm = XmlSignatures.normalizeSignatureAlgorithm(System.getProperty(SIGNATURE_ALGORITHM_PROPERTY));

	private SecurityParameters securityParameters;

	/**
	 * Takes a prepared communicator; the security parameters are kept separately and, in this
	 * class, decide whether response signatures are validated.
	 */
	protected FiscalServiceClient(ServiceComm serviceComm, SecurityParameters securityParams) {
		this.setServiceComm(serviceComm);
		this.securityParameters = securityParams;
	}

	/**
	 * Constructor - create the client for given URL.
	 * 
	 * @param endpointURL
	 *            Endpoint URL
	 * @param securityParams
	 *            Security parameters for the connection and the response
	 *            validation
	 */
	public FiscalServiceClient(URL endpointURL, SecurityParameters securityParams) {
		// The same security parameters configure the communicator and the response validation.
		this(new ServiceComm(endpointURL, securityParams), securityParams);
	}

	/**
	 * Shared path for every signed operation. The signed SOAP string is stored on the request
	 * before sending, so it stays available even if the call later fails.
	 */
	@SuppressWarnings("unchecked")
	private <T extends PotpisaniOdgovor> T sendRequest(PotpisaniZahtjev request, Class<T> responseClass, SignatureCredentials signatureCredentials) throws CommunicationException,
			InternalServiceException, RequestMessageException, ResponseMessageException {

		String soapString;
		try {
			// Signing happens after wrapping and addresses the element by the request's id; any
			// render, credential or signature failure becomes RequestMessageException before
			// anything is sent.
			soapString = SoapXml.wrapInSoapEnvelope(SoapXml.serializeXml(request));
			soapString = XmlSignatures.signXml(soapString, request.getId(), signatureAlgorithm, signatureCredentials);
			request.setSoapString(soapString);
		} catch (ObjectConversionException e) {
			throw new RequestMessageException("Cannot render request: " + e.getMessage(), e);
		} catch (CredentialsException e) {
			throw new RequestMessageException("Cannot sign request: " + e.getMessage(), e);
		} catch (SignatureException e) {
			throw new RequestMessageException("Cannot sign request: " + e.getMessage(), e);
		}
		String responseString;
		byte[] responseData;
		HttpException httpException = null;

		// try to send, get result or an http exception
		try {
			responseString = serviceComm.send(soapString, request.getAction());
			// Raw bytes are kept so that the exceptions below can carry them alongside the parsed
			// reply.
			responseData = responseString.getBytes("UTF-8");
		} catch (HttpException e) {
			// An HTTP error is not thrown yet: its body is parsed like a normal reply so that
			// service error codes can be read from it.
			httpException = e;
			responseString = httpException.getResponseDataAsString();
			responseData = httpException.getResponseData();
		} catch (IOException e) {
			throw new CommunicationException("Error in communication with the service: " + e.getMessage(), e);
		}

		// get the response, even with HttpException - it still may be valid
		PotpisaniOdgovor odpoved = null;
		ObjectConversionException oce = null;
		try {
			// The signature element is removed and schemaLocation attributes are stripped before
			// mapping to responseClass; the signature itself is checked later on the untouched
			// responseString.
			String modifiedSoapBody = XmlSignatureValidator.removeSignature(SoapXml.extractSoapBody(responseString));
			odpoved = SoapXml.deserializeXml(modifiedSoapBody.replaceAll(" xsi:schemaLocation=\".*?\"", ""), responseClass);
			odpoved.setSoapString(responseString);
			try {
				// Failing to find a certificate is ignored, so a reply without one still
				// deserializes.
				odpoved.setCertifikat(XmlSignatureValidator.findCertificate(responseString));
			} catch (Exception e) {
				// the certificate is optional
			}
		} catch (ObjectConversionException e) {
			// A parse failure is held until the signature and HTTP checks have run.
			oce = e;
		}

		String separator = "";
		GreskaServisa serviceError = null;
		StringBuilder errorsSb = new StringBuilder();
		// Holds the builder as an Object, so string concatenation below prints the joined error
		// text.
		Object errors = errorsSb;
		Greske errArray = (odpoved != null) ? odpoved.getGreske() : null;
		if (errArray != null) {
			// Joins all errors with "; " and keeps the service error of the first one; with errors
			// A and B the text is "A; B" and serviceError comes from A.
			for (Greska err : errArray.getList()) {
				if (serviceError == null) {
					serviceError = err.getGreskaServisa();
				}
				errorsSb.append(separator).append(err.toString());
				separator = "; ";
			}
		}

		// Runs only when security parameters exist and ask for validation; every failure here
		// still carries the parsed reply and the raw bytes.
		if (securityParameters != null && securityParameters.isValidateSignature()) {
			if (XmlSignatureValidator.hasSignature(responseString)) {
				try {
					XmlSignatures.validateSignature(responseString, securityParameters.getMessageCertificateValidator());
				} catch (CertificateValidationException e) {
					throw new ResponseMessageException("Response certificate invalid: " + e.getMessage(), e, serviceError, odpoved, responseData);
				} catch (SignatureException e) {
					throw new ResponseMessageException("Response signature invalid: " + e.getMessage(), e, serviceError, odpoved, responseData);
				} catch (ObjectConversionException e) {
					throw new ResponseMessageException("Response signature invalid: "  + e.getMessage(), e, serviceError, odpoved, responseData);
				}
			} else if (httpException == null && oce == null ) {
				throw new ResponseMessageException("Unsigned response", null, serviceError, odpoved, responseData);
			}
		}

		// if there are errors, throw appropriate Exception

		// http exception is more important!
		if (httpException != null) {
			// Checked in order: system error, then restrictive error, then any other; when the
			// reply carried no service error, the HTTP exception's message is used instead.
			if (serviceError == GreskaServisa.SISTEMSKA_POGRESKA) {
				throw new InternalServiceException("Internal service error occurred: " + serviceError, serviceError, odpoved, responseData);
			} else if (serviceError == GreskaServisa.RESTRIKTIVNA_POGRESKA) {
				throw new RestrictiveException("Service returned error: " + errors, httpException, serviceError, odpoved, responseData);
			} else {
				throw new RequestMessageException("Service returned error: " + ((serviceError == null) ? httpException.getMessage() : errors), httpException, serviceError, odpoved, responseData);
			}
		} else if (oce != null) {
            // Reached only when the HTTP status was successful but the body could not be parsed.
            throw new ResponseMessageException("Could not parse response message: " + oce.getMessage(), oce, serviceError, odpoved, responseData);
        }

		// odpoved was deserialized as responseClass, so the unchecked cast matches.
		return (T) odpoved;

	}

	@Override
	public DohvatiRadnoVrijemeOdgovor fetchWorkingTime(DohvatiRadnoVrijemeZahtjev request, SignatureCredentials signatureCredentials) throws CommunicationException, InternalServiceException,
			RequestMessageException, ResponseMessageException {
		return sendRequest(request, DohvatiRadnoVrijemeOdgovor.class, signatureCredentials);
	}

	@Override
	public ObrisiRadnoVrijemeOdgovor deleteWorkingTime(ObrisiRadnoVrijemeZahtjev request, SignatureCredentials signatureCredentials) throws CommunicationException, InternalServiceException,
			RequestMessageException, ResponseMessageException {
		// A missing header is replaced with an empty one before sending.
		if (request.getZaglavlje() == null) {
			request.setZaglavlje(new Zaglavlje());
		}
		return sendRequest(request, ObrisiRadnoVrijemeOdgovor.class, signatureCredentials);
	}

	@Override
	public PrijaviRadnoVrijemeOdgovor reportWorkingTime(PrijaviRadnoVrijemeZahtjev request, SignatureCredentials signatureCredentials) throws CommunicationException, InternalServiceException,
			RequestMessageException, ResponseMessageException {
		return sendRequest(request, PrijaviRadnoVrijemeOdgovor.class, signatureCredentials);
	}

	@Override
	public PrijaviRadnoVrijemeZaPoslovniceOdgovor reportWorkingTimeForBranches(PrijaviRadnoVrijemeZaPoslovniceZahtjev request, SignatureCredentials signatureCredentials)
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		if (request.getZaglavlje() == null) {
			request.setZaglavlje(new Zaglavlje());
		}
		return sendRequest(request, PrijaviRadnoVrijemeZaPoslovniceOdgovor.class, signatureCredentials);
	}

	@Override
	public PromijeniNacPlacOdgovor changePaymentMethod(PromijeniNacPlacZahtjev request, SignatureCredentials signatureCredentials) throws CommunicationException, InternalServiceException,
			RequestMessageException, ResponseMessageException {
		// A request without ZastKod gets it computed from the credentials' private key; a
		// credentials failure stops the call before anything is signed or sent. The same step
		// repeats in the four operations below.
		if (!request.hasZastKod()) {
			try {
				request.setZastKod(signatureCredentials.getPrivateKey());
			} catch (CredentialsException e) {
				throw new RequestMessageException("Cannot calculate ZK: " + e.getMessage(), e);
			} 
		}
		return sendRequest(request, PromijeniNacPlacOdgovor.class, signatureCredentials);
	}

	@Override
	public PromijeniPodatkeRacunaOdgovor changeInvoiceData(PromijeniPodatkeRacunaZahtjev request, SignatureCredentials signatureCredentials) throws CommunicationException,
			InternalServiceException, RequestMessageException, ResponseMessageException {
		if (!request.hasZastKod()) {
			try {
				request.setZastKod(signatureCredentials.getPrivateKey());
			} catch (CredentialsException e) {
				throw new RequestMessageException("Cannot calculate ZK: " + e.getMessage(), e);
			} 
		}
		return sendRequest(request, PromijeniPodatkeRacunaOdgovor.class, signatureCredentials);
	}

	@Override
	public ProvjeraOdgovor check(ProvjeraZahtjev request, SignatureCredentials signatureCredentials) throws CommunicationException, InternalServiceException, RequestMessageException,
			ResponseMessageException {
		if (!request.hasZastKod()) {
			try {
				request.setZastKod(signatureCredentials.getPrivateKey());
			} catch (CredentialsException e) {
				throw new RequestMessageException("Cannot calculate ZK: " + e.getMessage(), e);
			} 
		}
		return sendRequest(request, ProvjeraOdgovor.class, signatureCredentials);
	}

	@Override
	public RacunNapojnicaOdgovor tipReceipt(RacunNapojnicaZahtjev request, SignatureCredentials signatureCredentials) throws CommunicationException, InternalServiceException,
			RequestMessageException, ResponseMessageException {
		if (!request.hasZastKod()) {
			try {
				request.setZastKod(signatureCredentials.getPrivateKey());
			} catch (CredentialsException e) {
				throw new RequestMessageException("Cannot calculate ZK: " + e.getMessage(), e);
			} 
		}
		return sendRequest(request, RacunNapojnicaOdgovor.class, signatureCredentials);
	}

	@Override
	public RacunOdgovor receipt(RacunZahtjev request, SignatureCredentials signatureCredentials) throws CommunicationException, InternalServiceException, RequestMessageException,
			ResponseMessageException {
		if (!request.hasZastKod()) {
			try {
				request.setZastKod(signatureCredentials.getPrivateKey());
			} catch (CredentialsException e) {
				throw new RequestMessageException("Cannot calculate ZK: " + e.getMessage(), e);
			} 
		}
		return sendRequest(request, RacunOdgovor.class, signatureCredentials);
	}



	@Override
	public URL getUrl() {
		return serviceComm.getUrl();
	}

	/**
	 * Sets the communicator.
	 * 
	 * @param serviceComm
	 */
	protected void setServiceComm(ServiceComm serviceComm) {
		this.serviceComm = serviceComm;
	}

    @Override
    public void setSecurityParameters(SecurityParameters securityParameters) {
        this.securityParameters = securityParameters;
        // Also replaces the communicator's SSL context, so the argument must not be null.
        serviceComm.setSSLContext(securityParameters.getSSLContext());
    }

    @Override
	public void setConnectTimeout(Integer connectTimeout) {
		// Timeouts and URL are held by the communicator, so they are set there and read back from
		// it by the getters.
		serviceComm.setConnectTimeout(connectTimeout);
	}

	@Override
	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = XmlSignatures.normalizeSignatureAlgorithm(signatureAlgorithm);
	}

	   @Override
	   public void setUrl(URL url) {
	        serviceComm.setUrl(url);
	    }

    @Override
    public SecurityParameters getSecurityParameters() {
        return securityParameters;
    }

    @Override
	public String echo(String s) throws CommunicationException, RequestMessageException, ResponseMessageException {
		EchoRequest req = new EchoRequest(s);
		String request;
		try {
			request = SoapXml.wrapInSoapEnvelope(SoapXml.serializeXml(req));
		} catch (ObjectConversionException e) {
			throw new RequestMessageException("Cannot render request: " + e.getMessage(), e);
		}
		try {
			String responseString = serviceComm.send(request, null);
			// Here schemaLocation attributes are stripped from the whole response before the body
			// is extracted; an HTTP error status becomes ResponseMessageException rather than
			// being parsed.
			String modifiedSoapBody = SoapXml.extractSoapBody(responseString.replaceAll(" xsi:schemaLocation=\".*?\"", ""));
			EchoResponse odpoved = SoapXml.deserializeXml(modifiedSoapBody, EchoResponse.class);
			return odpoved.getValue();
		} catch (ObjectConversionException e) {
			throw new ResponseMessageException("Cannot parse response: " + e.getMessage(), e);
		} catch (HttpException e) {
			throw new ResponseMessageException("Service returned error: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new CommunicationException(e);
		}
	}

	@Override
	public void setReadTimeout(Integer readTimeout) {
		serviceComm.setReadTimeout(readTimeout);
	}

	@Override
	public Integer getConnectTimeout() {
		return serviceComm.getConnectTimeout();
	}

	@Override
	public Integer getReadTimeout() {
		return serviceComm.getReadTimeout();
	}

	@Override
	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	/**
	 * Gives subclasses access to the communicator set through the constructor or setServiceComm.
	 */
	protected ServiceComm getServiceComm() {
		return serviceComm;
	}

}
