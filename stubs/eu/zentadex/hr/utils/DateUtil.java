// Stand-in for the fiscal library's HR date formats, not in the tree: date and time as
// dd.MM.yyyy'T'HH:mm:ss, date as dd.MM.yyyy (local time).
package eu.zentadex.hr.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final String DATE_TIME = "dd.MM.yyyy'T'HH:mm:ss";
	private static final String DATE = "dd.MM.yyyy";

	public static String formatDateTime(Date date) {
		return new SimpleDateFormat(DATE_TIME).format(date);
	}

	public static Date parseDateTime(String text) throws IllegalArgumentException {
		return parse(text, DATE_TIME);
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE).format(date);
	}

	public static Date parseDate(String text) throws IllegalArgumentException {
		return parse(text, DATE);
	}

	private static Date parse(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException | NullPointerException e) {
			throw new IllegalArgumentException("Not a date (" + pattern + "): " + text, e);
		}
	}
}
