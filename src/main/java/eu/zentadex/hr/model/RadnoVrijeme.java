/*
 * Holds working hours as two inline lists: Redovno entries and Iznimke entries, both optional in
 * the XML. Both lists start empty, and the getters hand out the live lists that the
 * RadnoVrijemeRedovno and RadnoVrijemeIznimke constructors append to.
 */
package eu.zentadex.hr.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "RadnoVrijeme")
public class RadnoVrijeme {

	@ElementList(entry = "Redovno", inline = true, required = false)
	protected List<RadnoVrijemeRedovno> redovnoList= new ArrayList<>();

	@ElementList(entry = "Iznimke", inline = true, required = false)
	protected List<RadnoVrijemeIznimke> iznimkeList= new ArrayList<>();

	public List<RadnoVrijemeIznimke> getIznimkeList() {
		return iznimkeList;
	}

	public List<RadnoVrijemeRedovno> getRedovnoList() {
		return redovnoList;
	}
}
