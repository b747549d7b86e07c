package eu.zentadex.hr.service;

import eu.zentadex.exceptions.CredentialsException;
import eu.zentadex.hr.model.BrojRacuna;
import eu.zentadex.hr.utils.DateUtil;
import eu.zentadex.utils.Util;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.Date;

/**
 * Computes the protective code (ZK) from invoice fields and the issuer's private key.
 */
public class ZkCalculator {

	// STZK version to use
	private static final String stzkMagic = "STZK:1";

	/**
	 * Seed prefix of fixed length (128 characters)
	 * 
	 * @return
	 */
	public static String getZkSeedPrefix() {
		// The literal is 128 characters long, so substring keeps all of it. It only fixes the
		// length if the literal is ever changed.
		String seed = "R5PRCt1iUTZUSnqd+0zn3XgIYFaHWfKPO9KDhGI5pEmTe+fIXngeDwW+nkgKOg1SJLHLyFeawplaPVGvlIe50ZUiyh4gnDgq00ix441KyyKTjaP5ElK9T63+bZKzGIkg";
		return seed.substring(0, 128);
	}
	
	/**
	 * The three parts of the invoice number are passed in the order OPP, OPR, OUR, which is the
	 * order they are concatenated.
	 */
	public static String calculateZk(PrivateKey key, String oib, Date datum, BrojRacuna brRac, double ukupanIznos) throws CredentialsException {
		
		String brRacunaOPP = brRac.getBrOznRac();
		String brRacunaOPR = brRac.getOznPosPr();
		String brRacunaOUR = brRac.getOznNapUr();


		return calculateZkFromFields(key, oib, datum, brRacunaOPP, brRacunaOPR, brRacunaOUR, ukupanIznos);
	}

	/**
	 * Signs the concatenated invoice fields with SHA1withRSA and returns the MD5 digest of the signature as hex.
	 * 
	 * @param key
	 * @param oib
	 * @param datum
	 * @param brRacunaOPP
	 * @param brRacunaOPR
	 * @param brRacunaOUR
	 * @param ukupanIznos
	 * @return
	 * @throws CredentialsException
	 */
	public static String calculateZkFromFields(PrivateKey key, String oib, Date datum, String brRacunaOPP, String brRacunaOPR, String brRacunaOUR, double ukupanIznos) throws CredentialsException {

		StringBuilder builder = new StringBuilder();

		// Prepend seed (string of fixed length) unless STZK version is 1
		if (!isStzkVersionOne()) {
			builder.append(getZkSeedPrefix());
		}
				
		builder.append(oib);
		// The 'T' is replaced by a space, so the signed text contains a date and time separated by
		// a space.
		builder.append(DateUtil.formatDateTime(datum).replace('T', ' '));
		builder.append(brRacunaOPP);
		builder.append(brRacunaOPR);
		builder.append(brRacunaOUR);
		// The amount is formatted by Util.formatAmount, so ZK depends on that exact text.
		// Different rounding gives a different code.
		builder.append(Util.formatAmount(Double.valueOf(ukupanIznos)));
		
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(key);
			sig.update(builder.toString().getBytes("UTF-8"));
			// The MD5 of the RSA signature is written as hex. The false flag is passed through to
			// Util.asHex.
			return Util.asHex(Util.md5Digest(sig.sign()), false);
		} catch (Exception e) {
			// Algorithm, key and encoding failures are all reported as CredentialsException.
			throw new CredentialsException("Cannot calculate ZK: " + e.getMessage(), e);
		}
	}
	
	private static boolean isStzkVersionOne() {
		
		boolean result = false;
		
		// Only "STZK:0" and "STZK:1" are accepted. Character 5 is the digit after the colon.
		if (!stzkMagic.matches("STZK:[01]")) {
			throw new IllegalArgumentException("Invalid STZK_MAGIC");
		} else {
			result = ( stzkMagic.charAt(5)  == '1' );
		}
		
		return result;
	}

}
