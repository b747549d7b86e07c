// Stand-in for the fiscal library's CZ error part of a reply (Chyba), not in the tree.
package eu.zentadex.cz.model;

import eu.zentadex.model.IError;

import org.simpleframework.xml.Root;

@Root(name = "Chyba", strict = false)
public class Error implements IError {

	public ServiceError getServiceError() {
		return ServiceError.UNKNOWN;
	}
}
