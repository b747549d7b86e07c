// Stand-in for the fiscal library's SK signed SOAP reply, not in the tree: it keeps the text as received;
// a parsed reply carries no error part (faults are read as Fault).
package eu.zentadex.sk.model.internal;

import eu.zentadex.model.IError;
import eu.zentadex.model.ISignedResponse;

import org.simpleframework.xml.Transient;

public abstract class SignedResponse implements ISignedResponse {

	@Transient
	protected String soapString;

	public void setSoapString(String soapString) {
		this.soapString = soapString;
	}

	@Override
	public IError getError() {
		return null;
	}
}
