// Stand-in for the fiscal library's CZ warning of a reply (Varovani), not in the tree; read leniently,
// nothing reads its content.
package eu.zentadex.cz.model;

import org.simpleframework.xml.Root;

@Root(name = "Varovani", strict = false)
public class Warning {
}
