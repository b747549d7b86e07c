// Stand-in for the fiscal library's HR echo reply (<EchoResponse>text</EchoResponse>), not in the tree.
package eu.zentadex.hr.model.internal;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "EchoResponse")
public class EchoResponse {

	@Text(required = false)
	protected String value;

	public String getValue() {
		return value;
	}
}
