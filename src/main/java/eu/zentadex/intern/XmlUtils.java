package eu.zentadex.intern;

import eu.zentadex.exceptions.ObjectConversionException;

import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * Utility class to fulfill XML manipulation needs within the project.
 * <p>
 * Manipulations include SOAP envelope extraction, object serialization and
 * deserialization to and from XML.
 * <p>
 * This class is used for internal use in the Zentadex-Core library and its
 * accessibility from the outside should be avoided in general.
 * 
 */
public class XmlUtils {

    // PATTERNS
    private static final Pattern PATTERN_FAULTSTRING = Pattern.compile("<faultstring>(.*)</faultstring>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Group 3 holds everything between the opening and closing Body tags, with any namespace
     * prefix and attributes on the tag.
     */
    private static final Pattern PATTERN_SOAP_BODY = Pattern.compile("<(\\w+[^: >]*):Body(\\s+[^>]*)?>(.*)</(\\w+[^: >]*):Body\\s*>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    private XmlUtils() {}

    /**
     * Extracts the error from the provided SOAP response if it is a SOAP fault
     * message and there was some error represented through a faultstring tag.
     * Otherwise, returns null.
     * 
     * @param xml XML data from service
     * @return error written in faultstring
     */
    public static String getSoapError(String xml) {
        if (xml == null) {
            return null;
        }
        Matcher m = PATTERN_FAULTSTRING.matcher(xml);
        if (m.find()) {
            // The pattern is greedy and multiline, so with several faultstring elements the text
            // runs to the last closing tag.
            return m.group(1);
        } else {
            return null;
        }
    }

    /**
     * Unescape all special coded percentage escape sequences in the given XML.
     * 
     * @param xml {@link String} to unescape.
     * 
     * @return Unescaped xml content as a {@link String}.
     */
    public static String unescapePercentage(String xml) {
        if (xml == null) {
            return null;
        }
        // Reverses escapePercentage before parsing, so that &#37; in the text turns back into a
        // percent sign.
        return xml.replace("&#37;", "%");
    }

    /**
     * Converts the provided xml to an object of type provided through
     * <code>clazz</code> parameter.
     * 
     * @param xml xml to convert to an object.
     * @param clazz class to convert the xml representation to.
     * @return object of type <code>clazz</code> from the provided xml.
     * @throws ObjectConversionException in case xml doesn't represent the
     *             requested class or if the class properties are missing the
     *             proper annotations.
     */
    public static <T> T xmlToObject(String xml, Class<T> clazz) throws ObjectConversionException {
        xml = unescapePercentage(xml);

        // An indent of 0 means no pretty printing; AnnotationStrategy lets Convert annotations
        // such as the adapters take part.
        Persister serializer = createPersister(0);
        try {
            return serializer.read(clazz, xml);
        } catch (Exception ex) {
            throw new ObjectConversionException("Cannot deserialize XML to object of type " + clazz + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Converts the provided object to the xml in UTF-8 charset.
     * 
     * @param object object to serialize to xml
     * @param indent number of spaces to use for indent
     * @return xml representation of the object
     * @throws ObjectConversionException
     */
    public static String objectToXml(Object object, int indent) throws ObjectConversionException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Persister serializer = createPersister(indent);
        try {
            serializer.write(object, baos, "UTF-8");
            return baos.toString("UTF-8");
        } catch (Exception ex) {
            throw new ObjectConversionException("Cannot serialize object " + object + " to XML: " + ex.getMessage(), ex);
        }
    }

    /**
     * Converts the provided object to the xml in UTF-8 charset. The XML will not
     * be beautified (indentation set to 0).
     * 
     * @param object object to serialize to xml
     * @return xml representation of the object
     * @throws ObjectConversionException
     */
    public static String objectToXml(Object object) throws ObjectConversionException {
        // Only this overload escapes percent signs; the overload that takes an indent returns them
        // raw.
        return escapePercentage(objectToXml(object, 0));
    }

    private static Persister createPersister(int indent) {
        return new Persister(new AnnotationStrategy(), new Format(indent));
    }

    /**
     * Returns a SOAP envelope as a string which wraps the provided body (which
     * should be a well formed xml) and is in the arguments list.
     * 
     * @param body body of the SOAP request as a string (it should be a well
     *            formed xml).
     * @return SOAP envelope containing provided <code>body</code> in the
     *         Envelope -> Body tags.
     */
    public static String wrapIntoSoap(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    /**
     * Returns true if the given XML representation of the message starts with
     * the XML header tag.
     * 
     * @param xml XML which should have its header checked.
     */
    public static boolean hasXmlHeader(String xml) {
        // Matches only the exact prefix "<?xml ", so a header after leading whitespace or a BOM
        // counts as missing.
        return xml.startsWith("<?xml ");
    }

    /**
     * Ensures that the given XML representation of the message starts with the
     * XML header tag, appending the default header to the xml document if it
     * doesn't already have one.
     * 
     * @param xml XML which should have its header ensured.
     * @return XML starting with correct header.
     */
    public static String ensureHeader(String xml) {
        if (hasXmlHeader(xml)) {
            return xml;
        }
        return XML_HEADER + '\n' + xml;
    }

    /**
     * Clears the SOAP part of the response and returns response body. If no
     * SOAP body can be found, an exception is thrown.
     * 
     * @param xml response xml with SOAP
     * @return Body of SOAP response
     * @throws ObjectConversionException
     */
    public static String getSoapBody(String xml) throws ObjectConversionException {
        if (xml == null) {
            return null;
        }
        Matcher m = PATTERN_SOAP_BODY.matcher(xml);
        if (m.find()) {
            return m.group(3);
        } else {
            throw new ObjectConversionException(MessageFormat.format("Cannot find SOAP body of the message: [{0}]", xml));
        }
    }

    /**
     * Removes the given namespace prefix in a given xml.
     * 
     * @param xml an input xml with namespace prefixes.
     * @param prefix the namespace prefix to remove.
     * @return an xml without the given namespace prefix.
     * @deprecated Use removeNSPrefixes method instead.
     */
    @Deprecated
    public static String removeNSPrefix(String xml, String prefix) {
        return xml.replace("<" + prefix + ":", "<").replace("</" + prefix + ":", "</");
    }
    
    /**
     * Removes all namespace prefixes in the given xml. Prefixes are removed in both in the opening and closing tags.
     *
     * @param xml XML input to be processed.
     *
     * @return XML in which the namespace prefixes are removed.
     */
    public static String removeNSPrefixes(String xml) {
        if (xml == null) {
            return null;
        }
        // Strips any prefix made of characters other than '=', ':', '/', '>' and whitespace from tag names;
        // prefixes on attributes are left unchanged.
        return xml.replaceAll("<[^=:/>\\s]+:", "<").replaceAll("</[^=:/>\\s]+:", "</");
    }
    /**
     * Escapes all occurences of percentage used in the text and replaces them
     * with the special code this library uses for percentage (&amp;#37;).
     * 
     * @param text text to escape
     * @return escaped text
     */
    public static String escapePercentage(String text) {
        if (text == null) {
            return null;
        }
        // Every percent sign is replaced, including any already inside an escape such as &#37;,
        // which then becomes &#37;37;.
        return text.replace("%", "&#37;");
    }


}
