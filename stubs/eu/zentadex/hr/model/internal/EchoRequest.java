// Stand-in for the fiscal library's HR echo request (<EchoRequest xmlns="...f73">text</EchoRequest>), not in the tree.
package eu.zentadex.hr.model.internal;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "EchoRequest")
@Namespace(reference = "http://www.apis-it.hr/fin/2012/types/f73")
public class EchoRequest {

	@Text
	protected String value;

	public EchoRequest(String value) {
		this.value = value;
	}
}
