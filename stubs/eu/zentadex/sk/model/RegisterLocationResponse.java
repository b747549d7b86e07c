// Stand-in for the fiscal library's SK location registration reply, not in the tree (read leniently).
package eu.zentadex.sk.model;

import eu.zentadex.sk.model.internal.SignedResponse;

import org.simpleframework.xml.Root;

@Root(name = "RegisterLocationResponse", strict = false)
public class RegisterLocationResponse extends SignedResponse {
}
