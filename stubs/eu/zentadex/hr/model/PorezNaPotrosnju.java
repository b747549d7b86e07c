// Stand-in for the fiscal library's HR consumption tax list of a receipt (Pnp of Porez), not in the tree.
package eu.zentadex.hr.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Pnp")
public class PorezNaPotrosnju {

	@ElementList(inline = true, required = true)
	protected List<Porez> list;

	public List<Porez> getList() {
		if (list == null)
			list = new ArrayList<Porez>();
		return list;
	}
}
