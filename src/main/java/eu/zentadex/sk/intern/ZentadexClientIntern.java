package eu.zentadex.sk.intern;

import eu.zentadex.exceptions.CertificateValidationException;
import eu.zentadex.exceptions.CommunicationException;
import eu.zentadex.exceptions.CredentialsException;
import eu.zentadex.exceptions.HttpException;
import eu.zentadex.exceptions.InternalServiceException;
import eu.zentadex.exceptions.ObjectConversionException;
import eu.zentadex.exceptions.RequestMessageException;
import eu.zentadex.exceptions.ResponseMessageException;
import eu.zentadex.exceptions.SignatureException;
import eu.zentadex.intern.SoapMessageSigner;
import eu.zentadex.intern.ServiceComm;
import eu.zentadex.intern.XmlUtils;
import eu.zentadex.sk.client.SoftwareInfo;
import eu.zentadex.sk.model.Fault;
import eu.zentadex.sk.model.RegisterLocationRequest;
import eu.zentadex.sk.model.RegisterLocationResponse;
import eu.zentadex.sk.model.RegisterReceiptRequest;
import eu.zentadex.sk.model.RegisterReceiptResponse;
import eu.zentadex.sk.model.ServiceError;
import eu.zentadex.sk.model.internal.Request;
import eu.zentadex.sk.model.internal.SignedResponse;
import eu.zentadex.utils.SecurityParameters;
import eu.zentadex.utils.SignatureCredentials;
import eu.zentadex.utils.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client for the receipt and location registration service: builds and signs the request, posts
 * it, then classifies the reply into a parsed response or one of the checked exceptions.
 */
public class ZentadexClientIntern {
    
    private SoftwareInfo softwareInfo;
    private String swId;
    private ServiceComm serviceComm;
    private SecurityParameters securityParameters;

	/**
	 * The headers ask for a SOAP 1.2 body in UTF-8, which send() relies on when it converts the
	 * response to bytes.
	 */
	public ZentadexClientIntern(URL url, SecurityParameters securityParameters) {
        Map<String, String> props = new LinkedHashMap<>();
        props.put("Accept", "application/soap+xml, application/xml, text/xml; q=0.9, */*, *; q=.1");
        props.put("Content-Type", "application/soap+xml; charset=utf-8");
        props.put("Accept-Language", "en;q=1, *;q=0.1");

		this.serviceComm = new ServiceComm(url, securityParameters, props);
        this.securityParameters = securityParameters;
	}

	protected ServiceComm getServiceComm() {
		return serviceComm;
	}

	protected void setServiceComm(ServiceComm serviceComm) {
		this.serviceComm = serviceComm;
	}

	public URL getUrl() {
		return serviceComm.getUrl();
	}

	public void setUrl(URL url) {
		serviceComm.setUrl(url);
	}

    public SecurityParameters getSecurityParameters() {
        return securityParameters;
    }

    public void setSecurityParameters(SecurityParameters securityParameters) {
        // Both fields must change together; the signature checks in send() read securityParameters
        // while the connection uses the SSL context held by serviceComm.
        this.securityParameters = securityParameters;
        this.serviceComm.setSSLContext(securityParameters.getSSLContext());
    }

    public SoftwareInfo getSoftwareInfo() {
		return softwareInfo;
	}

	public void setSoftwareInfo(SoftwareInfo softwareInfo) {
		// Clearing the cached swId forces getSwId() to hash the new software info on the next
		// call.
		this.swId = null;
		this.softwareInfo = softwareInfo;
	}

	/**
	 * Returns the uppercase hex SHA-1 of the five software fields joined by '|', so the result is
	 * always 40 characters. When softwareInfo is null, fixed placeholder values are stored in it
	 * and hashed.
	 */
	public String getSwId() {
		// zacachovaj vypocitane swId, ak je potrebne
		if (swId != null) {
			return swId;
		}

		// Ak je zadany softwareInfo, SwId sa da doma vypocitat
		if (softwareInfo == null) {
			// doplnkovo vypocitame dummy
			softwareInfo = new SoftwareInfo("Názov spoločnosti a.s.", "Názov PPEKK", "Názov CHDÚ", "v1.2.33", "v3.2.11");
		}
	
        // Field order and the '|' separator are part of the hash input; changing either gives a
        // different swId for the same software.
        String swStr = softwareInfo.getManufacturerCompanyName() + '|'
                        + softwareInfo.getPpekkName()+ '|' + softwareInfo.getChduName() + '|'
                        + softwareInfo.getPpekkVersion() + '|' + softwareInfo.getChduVersion();

        try {
          this.swId = Util.asHex(Util.sha1Digest(swStr.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);	// java by mal poznat utf8 vzdy
		}
		return this.swId;
	}

	public Integer getConnectTimeout() {
		return serviceComm.getConnectTimeout();
	}

	public void setConnectTimeout(Integer connectTimeout) {
		serviceComm.setConnectTimeout(connectTimeout);
	}

	public Integer getReadTimeout() {
		return serviceComm.getReadTimeout();
	}

	public void setReadTimeout(Integer readTimeout) {
		serviceComm.setReadTimeout(readTimeout);
	}

	/**
	 * Posles registraciu uctenky
	 * @param request - poziadavok na registraciu uctenky
	 * @param credentials - prihlasovave udaje
	 * @return Navratova sprava
	 * @throws CommunicationException Problemy v pripojeni na internet
	 * @throws InternalServiceException Interna chyba na strane sluzby
	 * @throws RequestMessageException Chyba v poziadavku (iny, nez syntakticka)
	 * @throws ResponseMessageException Chyba v sprave zo sluzby (syntax, podpis, certifikat).
	 */
    public RegisterReceiptResponse registerReceipt(RegisterReceiptRequest request, SignatureCredentials credentials)
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
        // The validation code is computed from the private key only when the caller did not set
        // one, so a preset code is never overwritten.
        if (request.isValidationCodeMissing()) {
        	try {
            	request.setValidationCode(credentials.getPrivateKey());
			} catch (CredentialsException e) {
				throw new RequestMessageException("Cannot calculate Validation Code: " + e.getMessage(), e);
			}
		}
		return send(request, RegisterReceiptResponse.class, credentials);
	}

	/**
	 * Posles registraciu lokacie
	 * @param request - poziadavok na registraciu lokacie
	 * @param credentials - prihlasovave udaje
	 * @return Navratova sprava
	 * @throws CommunicationException Problemy v pripojeni na internet
	 * @throws InternalServiceException Interna chyba na strane sluzby
	 * @throws RequestMessageException Chyba v poziadavku (iny, nez syntakticka)
	 * @throws ResponseMessageException Chyba v sprave zo sluzby (syntax, podpis, certifikat).
	 */
    public RegisterLocationResponse registerLocation(RegisterLocationRequest request, SignatureCredentials credentials)
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		return send(request, RegisterLocationResponse.class, credentials);
	}

    /**
     * @param request Vstupna sprava na poslanie na server
     * @param responseClass Trieda navratovej spravy
     * @param credentials prihlasovacie udaje
	 * @param <T> Typ navratovej spravy
     * @return Navratova SOAP sprava
     * @throws CommunicationException
     * @throws InternalServiceException
     * @throws RequestMessageException
     * @throws ResponseMessageException
     */
    private <T extends SignedResponse> T send(Request request, Class<T> responseClass, SignatureCredentials credentials)
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
        // A swId already in the header wins over the client's own value.
        if (request.getHeader().getSwId() == null) {
            request.getHeader().setSwId(getSwId());
        }

		// priprav poziadavok
		String signedRequest;
        try {
    		// The request is serialized and wrapped before signing; the signed string is stored on
    		// the request so the caller can see exactly what was sent.
    		String rawXml = XmlUtilsSK.formXmlMessage(XmlUtilsSK.objectToXml(request));
			SoapMessageSigner asic = new SoapMessageSigner(rawXml);
			signedRequest = asic.sign(credentials);
            request.setSoapString(signedRequest);
		} catch (ObjectConversionException e) {
			throw new RequestMessageException("Cannot render request: " + e.getMessage(), e);
		} catch (CredentialsException e) {
			throw new RequestMessageException("Cannot sign request: " + e.getMessage(), e);
		} catch (SignatureException e) {
			throw new RequestMessageException("Cannot sign request: " + e.getMessage(), e);
		}

        // odosli poziadavok, pripadne HttpException ma v sebe navratovu spravu
		String response;
		byte[] responseData;
		HttpException fault = null;
		// An HTTP error status does not end processing, because the error body can hold a SOAP
		// fault; both the string and the byte form are taken from the exception so later
		// exceptions carry the same data.
		try {
			response = serviceComm.send(signedRequest, request.getSoapAction());
			responseData = response.getBytes("UTF-8");

		} catch (HttpException httpException) {
			fault = httpException;
			// synchronizuj string a binarne data
			response = httpException.getResponseDataAsString();
			responseData = httpException.getResponseData();
			
		} catch (IOException e) {
			// Resi vynimky na urovni komunikacie
			throw new CommunicationException("Error in communication with the service: " + e.getMessage(), e);
		}

		// dekoduj XML data do objektu
		T responseMessage = null;
		ObjectConversionException objectParseException = null;
		ServiceError serviceError = null;
		String body = null;
		try {
			// Namespace prefixes are removed before mapping, because the mapping works on
			// unprefixed element names.
			body = XmlUtils.getSoapBody(response);
			body = XmlUtils.removeNSPrefixes(body);
			responseMessage = XmlUtilsSK.xmlToObject(body, responseClass);
			responseMessage.setSoapString(response);

		} catch (ObjectConversionException e) {
			// When the body is not the expected response type, it is parsed as a Fault. If that
			// also fails, UNKNOWN_ERROR is used, so serviceError is non-null whenever parsing
			// failed.
			objectParseException = e;

			// nepodarilo sa zobrazit, skus vyrobit objekt Fault
			try {
				// body can still be null here if getSoapBody itself failed; that case ends in
				// UNKNOWN_ERROR through e2.
				Fault faultObject = XmlUtilsSK.xmlToObject(body, Fault.class);
				serviceError = faultObject.getServiceError();

			} catch (ObjectConversionException e2) {
				// nie je to ani Fault, chyba je neznama
				serviceError = ServiceError.UNKNOWN_ERROR;
			}
		}

		// analyzuj podpis spravy, pripadne vynimky vysli
		boolean signatureMissing = true;
		// This check runs before any service error is reported, so an invalid signature or
		// certificate takes precedence over a fault reply. A missing signature only throws below,
		// when a real response object was parsed.
		try {
			SoapMessageSigner responseAsic = new SoapMessageSigner(response);
			if (securityParameters.isValidateSignature()) {
				responseAsic.validate(securityParameters.getMessageCertificateValidator());
			}
			// This is reached even when validation is switched off, so a signature only has to be
			// present, not verified.
			signatureMissing = false;
		} catch (ObjectConversionException ignored) {
			// podpis sa nenasiel, priznak chybajuceho podpisu riesime dole
		} catch (CertificateValidationException e) {
			throw new ResponseMessageException(
				"Response certificate invalid: " + e.getMessage(), e,
				serviceError, responseMessage, responseData);
		} catch (SignatureException e) {
			throw new ResponseMessageException(
				"Response signature invalid: " + e.getMessage(), e,
				serviceError, responseMessage, responseData);
		}

		// Unsigned fault replies pass this check. Only a parsed success response must carry a
		// signature.
		if (responseMessage != null && signatureMissing) {
			throw new ResponseMessageException("Signature in response required, but not found",
				new SignatureException("No signature"), null, responseMessage, responseData);
		}

		if (fault != null) {
			// HTTP 5xx with a recognised error is reported as a service-side failure. Any other
			// HTTP error counts as a request error, with the HTTP message used when no
			// serviceError exists.
			if (serviceError != null && fault.getResponseCode() >= 500) {
				throw new InternalServiceException(
					"Internal service error " + fault.getResponseCode() + " occurred: " + serviceError, 
					serviceError, responseMessage, responseData);
			}
			throw new RequestMessageException(
				"Service returned error " + fault.getResponseCode() + ": "
					+ (serviceError != null ? serviceError : fault.getMessage()),
				fault, serviceError, responseMessage, responseData);
		}
		
		// An HTTP 200 reply whose body was a fault still fails here, because parsing the expected
		// type failed.
		if (serviceError != null) {
			throw new RequestMessageException("Service returned error: " + serviceError, serviceError, responseMessage, responseData);
		}

		// Unreachable in practice: serviceError is always set when parsing failed, so the check
		// above throws first.
		if (objectParseException != null) {
			// iba taka odpoved, ktora nie je objekt, nie je OK
			throw new ResponseMessageException("Could not parse response message: " + objectParseException.getMessage(), objectParseException,
				serviceError, responseMessage, responseData);
		}

		// navratova sprava bola uspesne parsnuta

		return responseMessage;
	}

}
