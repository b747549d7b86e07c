package eu.zentadex.hr.service;

import eu.zentadex.utils.Util;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility for building the receipt verification URL.
 */
public class ReceiptUrlBuilder {

	/**
	 * Format https://porezna.gov.hr/rn?{jir|zki}=xxx&datv=yyy&izn=zzz
	 * yyy...format YYYYMMDD_HHmm
	 * zzz...format <cents>
	 * @param jir Use NULL if not known.
	 * @param zki Use NULL if jir is known.
	 * @param amount The amount which should be printed on the receipt
	 * @param date Issue date of the receipt/invoice.
	 * 
	 * @throws IllegalArgumentException If both jir and zki are null, or the date is null.
	 */
	public static String buildReceiptUrl(String jir, String zki, double amount, Date date) throws IllegalArgumentException {
		// JIR takes precedence when both values are given, and ZKI is used only when JIR is null.
		if (jir == null && zki == null) {
            throw new IllegalArgumentException("Both JIR and ZKI cannot be null");
        }
		if (date == null) {
		    throw new IllegalArgumentException("The timestamp cannot be null");
		}
		String base = "https://porezna.gov.hr/rn?"
				+ ((jir != null) ? "jir=" + jir : "zki=" + zki) + "&datv={0}&izn={1}";
		// The pattern uses the JVM default time zone, so the minute shown depends on where the
		// code runs.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
		// The amount is turned into whole cents after rounding, e.g. 12.345 becomes 1235 if
		// roundAmount rounds half up to two places.
		String amountStr = String.valueOf(Math.round(Util.roundAmount(Double.valueOf(amount)).doubleValue() * 100.0));
		// MessageFormat applies here only to the two placeholders. A single quote inside jir or
		// zki would be treated as quoting and could change the output.
		return MessageFormat.format(base, dateFormat.format(date), amountStr);
	}

}
