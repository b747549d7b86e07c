// Stand-in for the fiscal library's HR VAT list of a receipt (Pdv of Porez), not in the tree.
package eu.zentadex.hr.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Pdv")
public class Pdv {

	@ElementList(inline = true, required = true)
	protected List<Porez> list;

	public List<Porez> getList() {
		if (list == null)
			list = new ArrayList<Porez>();
		return list;
	}
}
