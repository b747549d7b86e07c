/*
 * A regular working-hours period with a required start date, an optional end date and note, and a
 * list of schedule kinds. The kinds are RVRVrsta subclasses that Simple XML maps to four inline
 * element names. The constructors that take a parent link the new object into a Poslovnica or a
 * RadnoVrijeme list as soon as it is built.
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

@Root(name = "Redovno")
public class RadnoVrijemeRedovno {

	/**
	 * Optional: if datumDo is left null, no DatumDo element is written.
	 */
	@Element(name = "DatumDo", required = false)
	@Convert(DateAdapter.class)
	protected Date datumDo;

	@Element(name = "DatumOd", required = true)
	@Convert(DateAdapter.class)
	protected Date datumOd;

	@Element(name = "Napomena", required = false)
	protected String napomena;

	/**
	 * Each item's class selects its element name; for example, an RVRParniNeparni is written as
	 * ParniNeparni. Items of any other RVRVrsta subclass have no mapping here.
	 */
	@ElementListUnion({
	@ElementList(entry = "PoDogovoru", inline = true, required = false, type = RVRPoDogovoru.class),
	@ElementList(entry = "Jednokratno", inline = true, required = false, type = RVRJednokratno.class),
	@ElementList(entry = "Dvokratno", inline = true, required = false, type = RVRDvokratno.class),
	@ElementList(entry = "ParniNeparni", inline = true, required = false, type = RVRParniNeparni.class)
	})
	protected List<RVRVrsta> rvrList= new ArrayList<>();

	public RadnoVrijemeRedovno() {
		super();
	}

	/**
	 * Passes itself to Poslovnica.setRadnoVrijemeRedovno during construction, while all its fields
	 * are still unset.
	 */
	public RadnoVrijemeRedovno(Poslovnica poslovnica) {
		super();
		poslovnica.setRadnoVrijemeRedovno(this);
	}

	/**
	 * Adds itself to the parent's Redovno list while datumOd is still null, so datumOd must be set
	 * before serializing because the element is required.
	 */
	public RadnoVrijemeRedovno(RadnoVrijeme radnoVrijeme) {
		super();
		radnoVrijeme.getRedovnoList().add(this);
	}

	public Date getDatumDo() {
		return datumDo;
	}

	public Date getDatumOd() {
		return datumOd;
	}

	public String getNapomena() {
		return napomena;
	}

	public List<RVRVrsta> getRvrList() {
		return rvrList;
	}

	public void setDatumDo(Date datumDo) {
		this.datumDo = datumDo;
	}

	public void setDatumOd(Date datumOd) {
		this.datumOd = datumOd;
	}

	public void setNapomena(String napomena) {
		this.napomena = napomena;
	}
}
