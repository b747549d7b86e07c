// Stand-in for the fiscal library's SK SOAP fault body, not in the tree: read leniently, it reports an
// unknown service error.
package eu.zentadex.sk.model;

import org.simpleframework.xml.Root;

@Root(name = "Fault", strict = false)
public class Fault {

	public ServiceError getServiceError() {
		return ServiceError.UNKNOWN_ERROR;
	}
}
