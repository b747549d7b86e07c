/*
 * Parses the identity XML string with the JDK's DOM parser and copies out the single field that
 * IdentityData keeps.
 */
package hr.fenmera.adeoposlib.provider.fiscalization.sk.identitydata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the eKasa identity XML (IdentityData with an OrganizationUnit element). Elements are
 * matched by local name, whatever their namespace.
 */
public class XmlIdentityParser {

    /** The parsed data, or null when the text is not well-formed XML. */
    public static IdentityData parseFromString(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Needed for getElementsByTagNameNS: a parser that is not namespace aware gives
            // elements no local name, and the wildcard lookup then finds nothing.
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            // Searches all descendants, so OrganizationUnit need not be a direct child of the
            // root. A missing unit gives IdentityData with a null unit rather than a null result.
            Element unit = firstElement(document.getDocumentElement(), "OrganizationUnit");
            if (unit == null) {
                return new IdentityData(null);
            }
            Element type = firstElement(unit, "CashRegisterType");
            return new IdentityData(new IdentityData.OrganizationUnit(type != null ? type.getTextContent().trim() : null));
        } catch (Exception e) {
            // Any exception, including one caused by a null xml, ends here with null.
            return null;
        }
    }

    private static Element firstElement(Element parent, String localName) {
        // Takes the first match in document order among all descendants, under any namespace.
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }
}
