/*
 * Builds the protective code (zaštitni kod) for an invoice. Each request-typed zastitniKod
 * overload reads the OIB, date-time, invoice number and total amount from the invoice held in its
 * request, turns the total into a double and passes everything to the five-argument overload. That
 * overload hands the work to ZkCalculator. All methods are static and keep no state.
 */
package eu.zentadex.hr.client;

import eu.zentadex.exceptions.CredentialsException;
import eu.zentadex.hr.model.BrojRacuna;
import eu.zentadex.hr.model.PromijeniNacPlacZahtjev;
import eu.zentadex.hr.model.PromijeniPodatkeRacunaZahtjev;
import eu.zentadex.hr.model.ProvjeraZahtjev;
import eu.zentadex.hr.model.RacunNapojnicaZahtjev;
import eu.zentadex.hr.model.RacunZahtjev;
import eu.zentadex.hr.service.ZkCalculator;

import java.security.PrivateKey;
import java.util.Date;

public class ZKGenerator {
	
	/**
	 * Seed prefix used in ZK calculation
	 * 
	 * @return
	 */
	protected static String getZkSeedPrefix() {
		// Delegates to ZkCalculator; calculateZkFromFields prepends this prefix only when its STZK
		// setting is not version 1.
		return ZkCalculator.getZkSeedPrefix();
	}

	/**
	 * A null request, nested RacunPNP or total amount throws NullPointerException before any
	 * signing starts.
	 */
	public static String zastitniKod(PromijeniNacPlacZahtjev request, PrivateKey key) throws CredentialsException {
		return zastitniKod(key, 
				request.getRacunPNP().getOib(), 
				request.getRacunPNP().getDatVrijeme(), 
				request.getRacunPNP().getBrRac(), 
				request.getRacunPNP().getIznosUkupno().doubleValue());
	}

	public static String zastitniKod(PromijeniPodatkeRacunaZahtjev request, PrivateKey key) throws CredentialsException {
		return zastitniKod(key, 
				request.getRacunPP().getOib(), 
				request.getRacunPP().getDatVrijeme(), 
				request.getRacunPP().getBrRac(), 
				request.getRacunPP().getIznosUkupno().doubleValue());
	}

	public static String zastitniKod(ProvjeraZahtjev request, PrivateKey key) throws CredentialsException {
		return zastitniKod(key, 
				request.getRacun().getOib(), 
				request.getRacun().getDatVrijeme(), 
				request.getRacun().getBrRac(), 
				request.getRacun().getIznosUkupno().doubleValue());
	}

	public static String zastitniKod(RacunNapojnicaZahtjev request, PrivateKey key) throws CredentialsException {
		return zastitniKod(key, 
				request.getRacunNapojnica().getOib(), 
				request.getRacunNapojnica().getDatVrijeme(), 
				request.getRacunNapojnica().getBrRac(), 
				request.getRacunNapojnica().getIznosUkupno().doubleValue());
	}

	public static String zastitniKod(RacunZahtjev request, PrivateKey key) throws CredentialsException {
		return zastitniKod(key, 
				request.getRacun().getOib(), 
				request.getRacun().getDatVrijeme(), 
				request.getRacun().getBrRac(), 
				request.getRacun().getIznosUkupno().doubleValue());
	}

	/**
	 * Generate security signature for invoice data
	 * 
	 * @param key
	 * @param oib
	 * @param datum
	 * @param brRac
	 * @param ukupanIznos
	 * @return
	 * @throws CredentialsException
	 */
	public static String zastitniKod(PrivateKey key, String oib, Date datum, BrojRacuna brRac, double ukupanIznos) throws CredentialsException {
		// ZkCalculator joins oib, the date-time with 'T' replaced by a space, the three
		// invoice-number parts and the formatted amount. It signs that UTF-8 text with SHA1withRSA
		// and returns the MD5 digest of the signature as hex. Any signing failure surfaces as
		// CredentialsException.
		return ZkCalculator.calculateZk(key, oib, datum, brRac, ukupanIznos);
	}
	
}
