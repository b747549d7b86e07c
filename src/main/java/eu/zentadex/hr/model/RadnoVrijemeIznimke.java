/*
 * An exception entry for one required date, holding a list of IznimkaZapis records. Simple XML
 * writes these inline as Jednokratno or Dvokratno elements according to each item's class. The
 * constructors that take a parent register the new instance with that parent during construction.
 */
package eu.zentadex.hr.model;

import eu.zentadex.hr.model.adapters.DateAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "Iznimke")
public class RadnoVrijemeIznimke {

	@Element(name = "Datum", required = true)
	@Convert(DateAdapter.class)
	protected Date datum;

	/**
	 * The union picks the element name from the item's type: an IznimkaDvokratno is written as
	 * Dvokratno, and a Dvokratno element is read back as IznimkaDvokratno.
	 */
	@ElementListUnion({
	@ElementList(entry = "Jednokratno", inline = true, required = false, type = IznimkaJednokratno.class),
	@ElementList(entry = "Dvokratno", inline = true, required = false, type = IznimkaDvokratno.class)
	})
	protected List<IznimkaZapis> list = new ArrayList<>();

	public RadnoVrijemeIznimke() {
		super();
	}

	/**
	 * Attaches itself to the given Poslovnica before datum is set; a null argument throws
	 * NullPointerException.
	 */
	public RadnoVrijemeIznimke(Poslovnica poslovnica) {
		super();
		poslovnica.setRadnoVrijemeIznimke(this);
	}

	/**
	 * Appends itself to the parent's live Iznimke list, so constructing two instances adds two
	 * entries.
	 */
	public RadnoVrijemeIznimke(RadnoVrijeme radnoVrijeme) {
		super();
		radnoVrijeme.getIznimkeList().add(this);
	}

	public Date getDatum() {
		return datum;
	}

	public List<IznimkaZapis> getList() {
		return list;
	}
	
	public void setDatum(Date datum) {
		this.datum = datum;
	}
}
