// Stand-in for the fiscal library's SK SOAP request, not in the tree: a header with the message id and
// the software id (SwId), the SOAP action, and the signed text as sent.
package eu.zentadex.sk.model.internal;

import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

public abstract class Request {

	@Root(name = "Header")
	public static class Header {

		@Attribute(name = "Uuid")
		protected String uuid = UUID.randomUUID().toString();

		@Attribute(name = "SwId", required = false)
		protected String swId;

		public String getUuid() {
			return uuid;
		}

		public String getSwId() {
			return swId;
		}

		public void setSwId(String swId) {
			this.swId = swId;
		}
	}

	@Element(name = "Header")
	protected Header header = new Header();

	@Transient
	protected String soapString;

	public Header getHeader() {
		return header;
	}

	public abstract String getSoapAction();

	public void setSoapString(String soapString) {
		this.soapString = soapString;
	}
}
