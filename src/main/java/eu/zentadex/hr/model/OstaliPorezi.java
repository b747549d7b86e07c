/*
 * Wraps PorezOstalo elements written inline. The Racun constructor registers this instance on that
 * Racun through setOstaliPor, and getList creates the list on first call.
 */
package eu.zentadex.hr.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class OstaliPorezi {

	@ElementList(inline = true, required = true)
	protected List<PorezOstalo> list;

	public OstaliPorezi() {
		// serialization constructor
	}

	public OstaliPorezi(Racun racun) {
		racun.setOstaliPor(this);
	}

	public List<PorezOstalo> getList() {
		if (list == null)
			list = new ArrayList<PorezOstalo>();
		return list;
	}

}
