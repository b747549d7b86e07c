/*
 * Declares the fiscalization client: one method per service operation, each taking a request plus
 * the credentials used to sign it and returning the matching response type, along with accessors
 * for the endpoint URL, timeouts, signature algorithm and security parameters. FiscalServiceClient
 * implements it and keeps these settings between calls.
 */
package eu.zentadex.hr.service;

import eu.zentadex.exceptions.CommunicationException;
import eu.zentadex.exceptions.InternalServiceException;
import eu.zentadex.exceptions.RequestMessageException;
import eu.zentadex.exceptions.ResponseMessageException;
import eu.zentadex.hr.model.DohvatiRadnoVrijemeOdgovor;
import eu.zentadex.hr.model.DohvatiRadnoVrijemeZahtjev;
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
import eu.zentadex.utils.SecurityParameters;
import eu.zentadex.utils.SignatureCredentials;

import java.net.URL;

/**
 * Client of the fiscalization service.
 */
public interface FiscalService {

	/**
	 * In FiscalServiceClient, RequestMessageException means the request could not be built or
	 * signed, or the service rejected it. CommunicationException means an I/O failure.
	 * InternalServiceException means a system error came with an HTTP failure.
	 * ResponseMessageException means the reply could not be parsed or its signature failed.
	 */
	DohvatiRadnoVrijemeOdgovor fetchWorkingTime(DohvatiRadnoVrijemeZahtjev request, SignatureCredentials credentials) throws CommunicationException, InternalServiceException,
			RequestMessageException, ResponseMessageException;

	/**
	 * The implementation adds an empty header when the request has none;
	 * reportWorkingTimeForBranches does the same.
	 */
	ObrisiRadnoVrijemeOdgovor deleteWorkingTime(ObrisiRadnoVrijemeZahtjev request, SignatureCredentials credentials) throws CommunicationException, InternalServiceException,
			RequestMessageException, ResponseMessageException;

	PrijaviRadnoVrijemeOdgovor reportWorkingTime(PrijaviRadnoVrijemeZahtjev request, SignatureCredentials credentials) throws CommunicationException, InternalServiceException,
			RequestMessageException, ResponseMessageException;

	PrijaviRadnoVrijemeZaPoslovniceOdgovor reportWorkingTimeForBranches(PrijaviRadnoVrijemeZaPoslovniceZahtjev request, SignatureCredentials credentials) throws CommunicationException,
			InternalServiceException, RequestMessageException, ResponseMessageException;

	/**
	 * The implementation computes a missing ZastKod from the credentials' private key before
	 * signing; changeInvoiceData, check, tipReceipt and receipt do the same.
	 */
	PromijeniNacPlacOdgovor changePaymentMethod(PromijeniNacPlacZahtjev request, SignatureCredentials credentials) throws CommunicationException, InternalServiceException,
			RequestMessageException, ResponseMessageException;

	PromijeniPodatkeRacunaOdgovor changeInvoiceData(PromijeniPodatkeRacunaZahtjev request, SignatureCredentials credentials) throws CommunicationException, InternalServiceException,
			RequestMessageException, ResponseMessageException;

	ProvjeraOdgovor check(ProvjeraZahtjev request, SignatureCredentials credentials) throws CommunicationException, InternalServiceException, RequestMessageException,
			ResponseMessageException;

	RacunNapojnicaOdgovor tipReceipt(RacunNapojnicaZahtjev request, SignatureCredentials credentials) throws CommunicationException, InternalServiceException, RequestMessageException,
			ResponseMessageException;

	RacunOdgovor receipt(RacunZahtjev request, SignatureCredentials credentials) throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException;

	URL getUrl();

	/**
	 * In FiscalServiceClient this also replaces the SSL context of the connection, and the new
	 * parameters decide whether response signatures are validated.
	 */
	void setSecurityParameters(SecurityParameters securityParameters);

	void setConnectTimeout(Integer connectTimeout);

	/**
	 * The implementation normalizes the value before storing it, and getSignatureAlgorithm returns
	 * that normalized form.
	 */
	void setSignatureAlgorithm(String algorithm);

	void setUrl(URL url);

	SecurityParameters getSecurityParameters();

	/**
	 * Test method - sends the value to the service and returns the value it echoes back.
	 */
	String echo(String x) throws CommunicationException, RequestMessageException, ResponseMessageException;

	/**
	 * Timeouts are held by the HTTP communicator; the getters read them back from it.
	 */
	void setReadTimeout(Integer readTimeout);

	Integer getConnectTimeout();

	Integer getReadTimeout();

	String getSignatureAlgorithm();

}
