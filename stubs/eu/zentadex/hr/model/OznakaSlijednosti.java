// Stand-in for the fiscal library's HR numbering sequence mark, not in the tree: N per device, P per premises.
package eu.zentadex.hr.model;

public enum OznakaSlijednosti {
	N,
	P,
}
