// Stand-in for the fiscal library's SK XML helpers, not in the tree: SOAP 1.2 envelope, and object <-> XML
// through the library's XmlUtils.
package eu.zentadex.sk.intern;

import eu.zentadex.exceptions.ObjectConversionException;
import eu.zentadex.intern.XmlUtils;

public class XmlUtilsSK {

	public static String formXmlMessage(String body) {
		return XmlUtils.XML_HEADER + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	public static String objectToXml(Object object) throws ObjectConversionException {
		return XmlUtils.objectToXml(object, 0);
	}

	public static <T> T xmlToObject(String xml, Class<T> cls) throws ObjectConversionException {
		return XmlUtils.xmlToObject(xml, cls);
	}
}
