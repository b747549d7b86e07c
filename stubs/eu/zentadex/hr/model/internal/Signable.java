// Stand-in for the fiscal library's signed-element id (what the signature's Reference points at), not in the tree.
package eu.zentadex.hr.model.internal;

public interface Signable {

	String getId();

	void setId(String id);
}
