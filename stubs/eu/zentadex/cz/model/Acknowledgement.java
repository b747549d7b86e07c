// Stand-in for the fiscal library's CZ acknowledgement part of a reply (Potvrzeni), not in the tree;
// its attributes are read leniently and not kept (nothing reads them).
package eu.zentadex.cz.model;

import org.simpleframework.xml.Root;

@Root(name = "Potvrzeni", strict = false)
public class Acknowledgement {
}
