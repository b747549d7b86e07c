// Stand-in for the fiscal library's SK receipt registration reply, not in the tree (read leniently).
package eu.zentadex.sk.model;

import eu.zentadex.sk.model.internal.SignedResponse;

import org.simpleframework.xml.Root;

@Root(name = "RegisterReceiptResponse", strict = false)
public class RegisterReceiptResponse extends SignedResponse {
}
