package eu.zentadex.hr.service;

import eu.zentadex.exceptions.ObjectConversionException;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * Static helpers for mapping objects to XML with the Simple framework and for wrapping or
 * unwrapping SOAP envelopes.
 */
public class SoapXml {

	/**
	 * Convert XML to object
	 * 
	 * @param xml
	 * @param cls
	 * @return
	 * @throws ObjectConversionException
	 */
	public static <T> T deserializeXml(String xml, Class<T> cls) throws ObjectConversionException {
		// Indent 0 asks the Format for output without indentation.
		Persister s = createPersister(0);
		
		try {
			return s.read(cls, xml);
		} catch (Exception ex) {
			// Every parse failure, runtime exceptions included, is rethrown as
			// ObjectConversionException with the cause kept.
			throw new ObjectConversionException("Cannot deserialize XML to object of type " + cls + ": " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Convert object to XML
	 * 
	 * @param obj
	 * @return
	 * @throws ObjectConversionException
	 */
	public static String serializeXml(Object obj) throws ObjectConversionException {
		return serializeXmlWithFormat(obj, 0);
	}

	/**
	 * Convert object to XML with indent
	 * 
	 * @param obj
	 * @param indent
	 * @return
	 * @throws ObjectConversionException
	 */
	public static String serializeXmlWithFormat(Object obj, int indent) throws ObjectConversionException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Persister s = createPersister(indent);
		
		try {
			// The same charset is used for writing and decoding, so non-ASCII text survives the
			// round trip.
			s.write(obj, out, "UTF-8");
			return out.toString("UTF-8");
		} catch (Exception ex) {
			throw new ObjectConversionException("Cannot serialize object " + obj + " to XML: " + ex.getMessage(), ex);
		}
		
	}
	
	/**
	 * Wrap XML body into a SOAP envelope
	 * 
	 * @param body
	 * @return
	 */
	public static String wrapInSoapEnvelope(String body) {
		// The body is inserted verbatim. It must already be well-formed XML and must not carry its
		// own XML declaration, because the declaration here has to come first.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + 
				body +
				"</soapenv:Body></soapenv:Envelope>";
	}
	
	private static Persister createPersister(int indent) {
		return new Persister(new AnnotationStrategy(), new Format(indent));
	}
	
	/**
	 * Extract content of the SOAP body
	 * 
	 * @param envelope
	 * @return
	 * @throws ObjectConversionException
	 */
	public static String extractSoapBody(String envelope) throws ObjectConversionException {
		
		// The greedy group runs to the last closing Body tag. The opening and closing prefixes are
		// matched independently, so soap and soapenv may be mixed. A Body tag with attributes does
		// not match.
		Pattern p = Pattern.compile("<(soapenv|soap):Body\\s*>(.*)</(soapenv|soap):Body\\s*>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(envelope);
		
		if (m.find()) {
			// Group 2 is the content; groups 1 and 3 are the prefixes.
			return m.group(2);
		} else {
			throw new ObjectConversionException("Cannot find a body of the SOAP message");
		}
	}
	
	/**
	 * Extract SOAP fault string, or null if there is none
	 * 
	 * @param envelope
	 * @return
	 */
	public static String extractFaultString(String envelope) {

		// Null gives null here, while extractSoapBody would throw on null.
		if (envelope == null) {
			return null;
		}
		
		// Only an unprefixed faultstring with no attributes is found. The greedy match spans from
		// the first opening tag to the last closing tag.
		Pattern p = Pattern.compile("<faultstring>(.*)</faultstring>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(envelope);
		
		return m.find() ? m.group(1) : null;
	}
}
