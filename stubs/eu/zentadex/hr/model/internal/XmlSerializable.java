// Stand-in for the fiscal library's message that keeps its SOAP text as sent or received, not in the tree.
package eu.zentadex.hr.model.internal;

public interface XmlSerializable {

	String getSoapString();

	void setSoapString(String soapString);
}
