// Stand-in for the fiscal library's CZ acknowledgement part of a reply (Potvrzeni), not in the tree: the
// sale's fiscal id (FIK) and whether the sale went to the test service.
package eu.zentadex.cz.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Potvrzeni", strict = false)
public class Acknowledgement {

	@Attribute(name = "fik")
	protected String fik;

	@Attribute(name = "test", required = false)
	protected Boolean test;

	public String getFik() {
		return fik;
	}

	public void setFik(String fik) {
		this.fik = fik;
	}

	public void setTest(Boolean test) {
		this.test = test;
	}
}
