package eu.zentadex.hr.client;

import eu.zentadex.exceptions.CommunicationException;
import eu.zentadex.exceptions.InternalServiceException;
import eu.zentadex.exceptions.RequestMessageException;
import eu.zentadex.exceptions.ResponseMessageException;
import eu.zentadex.hr.model.DohvatiRadnoVrijemeOdgovor;
import eu.zentadex.hr.model.DohvatiRadnoVrijemeZahtjev;
import eu.zentadex.hr.model.ObrisiRadnoVrijemeOdgovor;
import eu.zentadex.hr.model.ObrisiRadnoVrijemeZahtjev;
import eu.zentadex.hr.model.PoslovniProstor;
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
import eu.zentadex.hr.model.Racun;
import eu.zentadex.hr.model.RacunNapojnica;
import eu.zentadex.hr.model.RacunNapojnicaOdgovor;
import eu.zentadex.hr.model.RacunNapojnicaZahtjev;
import eu.zentadex.hr.model.RacunOdgovor;
import eu.zentadex.hr.model.RacunPNP;
import eu.zentadex.hr.model.RacunPP;
import eu.zentadex.hr.model.RacunZahtjev;
import eu.zentadex.hr.service.FiscalService;
import eu.zentadex.hr.service.FiscalServiceClient;
import eu.zentadex.intern.sig.SecurityProviderManager;
import eu.zentadex.utils.SecurityParameters;
import eu.zentadex.utils.SignatureCredentials;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * Public entry point for the fiscalization web service. Each call delegates to a FiscalService,
 * and overloads that take a model object wrap it in the matching request type first.
 */
public class FiskalizacijaClient {

	/**
	 * Guarded by the synchronized getVersion.
	 */
	private static String cachedVersion = null;
	
	public static final URL PRODUCTION_URL;
	public static final URL TEST_URL;
	static {
		// The security providers are initialised before any client is created, because this block
		// runs when the class loads.
		SecurityProviderManager.init();
		try {
			PRODUCTION_URL = new URL("https://cis.porezna-uprava.hr:8449/FiskalizacijaService");
			TEST_URL = new URL("https://cistest.apis-it.hr:8449/FiskalizacijaServiceTest");
		} catch (MalformedURLException ex) {
			// The URLs are constants, so this is not expected to happen. It is rethrown unchecked
			// because a static initializer cannot throw checked exceptions.
			throw new RuntimeException(ex);
		}
	}
	
	private FiscalService serviceClient;

	/**
	 * Initialise client for the production URL
	 * 
	 * @param params
	 */
	public FiskalizacijaClient(SecurityParameters params) {
		// Without an explicit URL, requests go to the production endpoint, not the test one.
		this(PRODUCTION_URL, params);
	}
	
	/**
	 * Initialise client with parameters
	 * 
	 * @param url
	 * @param params
	 */
	public FiskalizacijaClient(URL url, SecurityParameters params) {
		serviceClient = new FiscalServiceClient(url, params);
			
		// 3 seconds, in milliseconds, for both connecting and reading. The setters below can
		// change these values later.
		int timeout = 3 * 1000;
		serviceClient.setConnectTimeout(timeout);
		serviceClient.setReadTimeout(timeout);
	}

	/**
	 * No-op
	 */
	public static void init() {
		// Empty
	}

	/**
	 * Return library version read from version.properties, or "unknown".
	 * 
	 * @return
	 */
	public static synchronized String getVersion() {

		if (cachedVersion == null) {
			
			// Set before the read, so a missing resource, missing key or IOException leaves
			// "unknown". Because the value is never null afterwards, the resource is read only
			// once.
			cachedVersion = "unknown";
			
			// This is an absolute classpath path. A null stream means the resource is absent and
			// is not an error.
			try (InputStream in = FiskalizacijaClient.class.getResourceAsStream("/eu/zentadex/hr/client/version.properties");) {
				if (in != null) {
					Properties p = new Properties();
					p.load(in);
					cachedVersion = p.getProperty("version", cachedVersion);
				}
			} catch (IOException ex) {
				// Keep unknown
			}
			
		}
		
		return cachedVersion;
	}
	
	/**
	 * Dohvati radno vrijeme
	 * 
	 * @param request
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public DohvatiRadnoVrijemeOdgovor dohvatiRadnoVrijeme(DohvatiRadnoVrijemeZahtjev request, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		// Network, service-side and message errors are reported through the four checked
		// exceptions declared on each operation.
		return serviceClient.fetchWorkingTime(request, credentials);
	}

	/**
	 * Echo
	 * 
	 * @param text
	 * @return
	 * @throws CommunicationException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public String echo(String text) throws CommunicationException, RequestMessageException, ResponseMessageException {
		return serviceClient.echo(text);
	}
	
	/**
	 * These getters and setters pass straight through to the underlying service client.
	 */
	public Integer getConnectTimeout() {
		return serviceClient.getConnectTimeout();
	}

	public Integer getReadTimeout() {
		return serviceClient.getReadTimeout();
	}

	public SecurityParameters getSecurityParameters() {
		return serviceClient.getSecurityParameters();
	}

	public String getSignatureAlgorithm() {
		return serviceClient.getSignatureAlgorithm();
	}

	public URL getUrl() {
		return serviceClient.getUrl();
	}
	
	/**
	 * Obriši radno vrijeme
	 * 
	 * @param request
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public ObrisiRadnoVrijemeOdgovor obrisiRadnoVrijeme(ObrisiRadnoVrijemeZahtjev request, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		return serviceClient.deleteWorkingTime(request, credentials);
	}

	/**
	 * Obriši radno vrijeme
	 * 
	 * @param pp
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public ObrisiRadnoVrijemeOdgovor obrisiRadnoVrijeme(PoslovniProstor pp, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		// The convenience overloads build a new request around the given object. Request fields
		// other than the one passed in are left to that request's constructor.
		return serviceClient.deleteWorkingTime(new ObrisiRadnoVrijemeZahtjev(pp), credentials);
	}
	
	/**
	 * Prijave radnog vremena
	 * 
	 * @param pp
	 * @param signatureCredentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public PrijaviRadnoVrijemeOdgovor prijaviRadnoVrijeme(PoslovniProstor pp, SignatureCredentials signatureCredentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		
		return serviceClient.reportWorkingTime(new PrijaviRadnoVrijemeZahtjev(pp), signatureCredentials);
	}
	
	/**
	 * Prijave radnog vremena
	 * 
	 * @param request
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public PrijaviRadnoVrijemeOdgovor prijaviRadnoVrijeme(PrijaviRadnoVrijemeZahtjev request, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		return serviceClient.reportWorkingTime(request, credentials);
	}

	/**
	 * Prijave radnog vremena za poslovnice
	 * 
	 * @param request
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public PrijaviRadnoVrijemeZaPoslovniceOdgovor prijaviRadnoVrijemeZaPoslovnice(PrijaviRadnoVrijemeZaPoslovniceZahtjev request, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		return serviceClient.reportWorkingTimeForBranches(request, credentials);
	}
	
	/**
	 * Promijeni način plaćanja
	 * 
	 * @param request
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public PromijeniNacPlacOdgovor promijeniNacPlac(PromijeniNacPlacZahtjev request, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		return serviceClient.changePaymentMethod(request, credentials);
	}
	
	/**
	 * Promijeni način plaćanja
	 * 
	 * @param racun
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public PromijeniNacPlacOdgovor promijeniNacPlac(RacunPNP racun, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		return serviceClient.changePaymentMethod(new PromijeniNacPlacZahtjev(racun), credentials);
	}
	
	/**
	 * Promijeni podatke računa
	 * 
	 * @param request
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public PromijeniPodatkeRacunaOdgovor promijeniPodatkeRacuna(PromijeniPodatkeRacunaZahtjev request, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		return serviceClient.changeInvoiceData(request, credentials);
	}

	/**
	 * Promijeni podatke računa
	 * 
	 * @param racun
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public PromijeniPodatkeRacunaOdgovor promijeniPodatkeRacuna(RacunPP racun, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		return serviceClient.changeInvoiceData(new PromijeniPodatkeRacunaZahtjev(racun), credentials);
	}
	
	/**
	 * Provjera računa
	 * 
	 * @param request
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public ProvjeraOdgovor provjera(ProvjeraZahtjev request, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		return serviceClient.check(request, credentials);
	}

	/**
	 * Provjera računa
	 * 
	 * @param racun
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public ProvjeraOdgovor provjera(Racun racun, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		return serviceClient.check(new ProvjeraZahtjev(racun), credentials);
	}
	
	/**
	 * Zahtjev za slanje računa
	 * 
	 * @param racun
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public RacunOdgovor racuni(Racun racun, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		// Submits the invoice, creating the request from the invoice alone.
		return serviceClient.receipt(new RacunZahtjev(racun), credentials);
	}
	
	/**
	 * Zahtjev za slanje računa
	 * 
	 * @param request
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public RacunOdgovor racuni(RacunZahtjev request, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		return serviceClient.receipt(request, credentials);
	}
	
	/**
	 * Zahtjev za slanje računa napojnica
	 * 
	 * @param racun
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public RacunNapojnicaOdgovor racuniNapojnica(RacunNapojnica racun, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		return serviceClient.tipReceipt(new RacunNapojnicaZahtjev(racun), credentials);
	}

	/**
	 * Zahtjev za slanje računa napojnica
	 * 
	 * @param request
	 * @param credentials
	 * @return
	 * @throws CommunicationException
	 * @throws InternalServiceException
	 * @throws RequestMessageException
	 * @throws ResponseMessageException
	 */
	public RacunNapojnicaOdgovor racuniNapojnica(RacunNapojnicaZahtjev request, SignatureCredentials credentials) 
			throws CommunicationException, InternalServiceException, RequestMessageException, ResponseMessageException {
		return serviceClient.tipReceipt(request, credentials);
	}

	public void setConnectTimeout(Integer connectTimeout) {
		serviceClient.setConnectTimeout(connectTimeout);
	}

	public void setReadTimeout(Integer readTimeout) {
		serviceClient.setReadTimeout(readTimeout);
	}

	public void setSecurityParameters(SecurityParameters securityParameters) {
		serviceClient.setSecurityParameters(securityParameters);
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		serviceClient.setSignatureAlgorithm(signatureAlgorithm);
	}

	/**
	 * A malformed string is rethrown as unchecked IllegalArgumentException, and the current URL is
	 * left unchanged.
	 */
	public void setUrl(String u) throws IllegalArgumentException {
		try {
			serviceClient.setUrl(new URL(u));
		} catch (MalformedURLException ex) {
			throw new IllegalArgumentException(ex);
		}
	}
	
	public void setUrl(URL url) {
		serviceClient.setUrl(url);
	}
	
}
