package eu.zentadex.hr.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides utilities for referencing and recovering the service messages
 * provided by the service. The messages can be displayed in different languages
 * according to the the {@link Locale} (default is locale of the JVM).
 * 
 */
public class ServiceMessages {

	private static final String BUNDLE_NAME = "i18n.message-codes";
	public static final Locale LOCALE_HR = new Locale("hr");
	private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{[^}]*\\}");

	/**
	 * Replaces placeholders in order with args; when args run out, the remaining placeholders are
	 * left as they are.
	 */
	private static String fillPlaceholders(String format, List<String> args) {
		Matcher m = Pattern.compile("\\{[^}]*\\}").matcher(format);
		StringBuilder sb = new StringBuilder();
		int i = 0, p = 0;
		while (m.find()) {
			sb.append(format, p, m.start());
			if (i < args.size()) {
				sb.append(args.get(i++));
			} else {
				sb.append(format.substring(m.start(), m.end()));
			}
			p = m.end();
		}
		sb.append(format.substring(p));
		return sb.toString();
	}
	
	/**
	 * Turns the pattern into a regex with each placeholder as a lazy group, so the message must
	 * match the whole pattern; otherwise the result is empty.
	 */
	private static List<String> extractArguments(String pattern, String message) {
		if (message == null) {
			return Collections.emptyList();
		}
		Matcher m = PLACEHOLDER_PATTERN.matcher(pattern);
		StringBuilder sb = new StringBuilder();
		int p = 0, i = 0;
		while (m.find()) {
			sb.append(Pattern.quote(pattern.substring(p, m.start())));
			sb.append("(.*?)");
			p = m.end();
			i++;
		}
		// Literal text is quoted so that regex characters in the message format are matched
		// literally.
		sb.append(Pattern.quote(pattern.substring(p)));
		Matcher m2 = Pattern.compile(sb.toString(), Pattern.DOTALL).matcher(message);
		if (m2.matches()) {
			List<String> arguments = new ArrayList<>(i);
			for (int j = 1; j <= m2.groupCount(); j++) {
				arguments.add(m2.group(j));
			}
			return arguments;
		}
		return Collections.emptyList();
	}

	/**
	 * Finds the most suitable locale for the current context, and if the error
	 * message with the provided error code exists in that locale, the method
	 * returns that message.
	 * <p>
	 * The method tries to find the provided message code in a {@link Locale}
	 * returned by {@link Locale#getDefault()}, if such message doesn't exist, a
	 * message from English {@link Locale} is returned.
	 * <p>
	 * If even English bundle cannot resolve the message, the method returns a
	 * message of type "Unknown error (code: [errorCode])".
	 * 
	 * 
	 * @param errorCode the error code for which the message should be found.
	 * @return message found in locale set as system local, or in case there is
	 *         no message for this locale, a message in English.
	 */
	public static String getText(String errorCode) {
		return getText(errorCode, Locale.getDefault());
	}

	/**
	 * Finds the message for the provided error code in the provided
	 * {@link Locale}. If such error code cannot be found in the provided
	 * bundle, the method tries to find it in English {@link Locale}. If that
	 * bundle cannot be used, a message of type "Unknown error (code:
	 * [errorCode])" is returned.
	 * 
	 * @param errorCode the error code for which the message should be found.
	 * @param locale the locale that should hold the error message.
	 * @return the error message in locale provided through 2nd parameter, or in
	 *         case there is no such message, a message in English.
	 */
	public static String getText(String errorCode, Locale locale) {
		if (errorCode == null || errorCode.isEmpty()) {
			return "";
		}
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
		// return if the error code is found in the bundle.
		if (bundle.containsKey(errorCode)) {
			return bundle.getString(errorCode);
		}
		// try with English if possible if this wasn't the locale used.
		if (!Locale.ENGLISH.equals(locale)) {
			bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.ENGLISH);
			if (bundle.containsKey(errorCode)) {
				return bundle.getString(errorCode);
			}
		}
		return "Unknown error (code: " + errorCode + ")";
	}

	/**
	 * Used to check if the message has no error while parsing.
	 * 
	 * @param messageCode
	 * 
	 * @return If message has a valid format and represents a success parsing.
	 */
	public static boolean isCodeOk(String messageCode) {
		// Codes starting with "p" and the code v100 count as success; a null code throws.
		return messageCode.startsWith("p") || "v100".equals(messageCode);
	}

	/**
	 * Returns all known error codes.
	 * 
	 * @return known error codes.
	 */
	public static Set<String> knownCodes() {
		return ResourceBundle.getBundle(BUNDLE_NAME, Locale.ENGLISH).keySet();
	}
	
	/**
	 * Parses the arguments out of a Croatian message and fills them into the message of the target
	 * locale; when a code is missing in either bundle, the given message is returned unchanged.
	 */
	public static String translate(String code, Locale to, String erroMsg) {
		ResourceBundle hr = ResourceBundle.getBundle(BUNDLE_NAME, LOCALE_HR); // HR is the source.
		ResourceBundle loc = ResourceBundle.getBundle(BUNDLE_NAME, to);
		
		// If one of the codes is missing, the translation is not possible. Return original message. 
		if (!hr.containsKey(code) || !loc.containsKey(code)) {
			return erroMsg;
		}
			
		String sourceMsgFormat = hr.getString(code);
		String targetMsgFormat = loc.getString(code);
	
		if (sourceMsgFormat.contains("{")) {
			List<String> args = extractArguments(sourceMsgFormat, erroMsg);
			// If the message does not match the Croatian format, the target format is returned
			// with its placeholders unfilled.
			if (!args.isEmpty()) {
				return fillPlaceholders(targetMsgFormat, args);
			}
		}
		
		return targetMsgFormat;
	}
}
