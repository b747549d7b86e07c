/*
 * One premises entry in a bulk working-hours request: a premises label with optional regular hours
 * and optional exceptions, mapped to the Redovno and Iznimka elements.
 */
package eu.zentadex.hr.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Poslovnica")
public class Poslovnica {

	@Element(name = "OznPosPr", required = true)
	protected String oznPosPr;

	@Element(name = "Redovno", required = false)
	protected RadnoVrijemeRedovno radnoVrijemeRedovno;

	@Element(name = "Iznimka", required = false)
	protected RadnoVrijemeIznimke radnoVrijemeIznimke;

	public Poslovnica() {
		// serialization constructor
	}

	/**
	 * Adds itself to the list returned by getPoslovniProstori, so constructing it puts it in the
	 * request. Each construction adds one more entry. Set the label and hours on the new object
	 * afterwards.
	 */
	public Poslovnica(PrijaviRadnoVrijemeZaPoslovniceZahtjev prijaviRadnoVrijeme) {
		prijaviRadnoVrijeme.getPoslovniProstori().add(this);
	}

	public String getOznPosPr() {
		return oznPosPr;
	}

	public RadnoVrijemeIznimke getRadnoVrijemeIznimke() {
		return radnoVrijemeIznimke;
	}

	public RadnoVrijemeRedovno getRadnoVrijemeRedovno() {
		return radnoVrijemeRedovno;
	}

	public void setOznPosPr(String oznPosPr) {
		this.oznPosPr = oznPosPr;
	}

	public void setRadnoVrijemeIznimke(RadnoVrijemeIznimke radnoVrijemeIznimke) {
		this.radnoVrijemeIznimke = radnoVrijemeIznimke;
	}

	public void setRadnoVrijemeRedovno(RadnoVrijemeRedovno radnoVrijemeRedovno) {
		this.radnoVrijemeRedovno = radnoVrijemeRedovno;
	}

}
