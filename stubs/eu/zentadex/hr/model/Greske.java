// Stand-in for the fiscal library's HR error list of a reply (Greske of Greska), not in the tree.
package eu.zentadex.hr.model;

import eu.zentadex.model.IError;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Greske")
public class Greske implements IError {

	@ElementList(inline = true, required = false)
	protected List<Greska> list;

	public List<Greska> getList() {
		if (list == null)
			list = new ArrayList<Greska>();
		return list;
	}
}
