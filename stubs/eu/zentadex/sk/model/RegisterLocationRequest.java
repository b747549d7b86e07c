// Stand-in for the fiscal library's SK location registration request, not in the tree (header only).
package eu.zentadex.sk.model;

import eu.zentadex.sk.model.internal.Request;

import org.simpleframework.xml.Root;

@Root(name = "RegisterLocationRequest")
public class RegisterLocationRequest extends Request {

	@Override
	public String getSoapAction() {
		return "RegisterLocation";
	}
}
