/*
 * Holds one named fee as an XML element, written with NazivN before IznosN. The amount is stored
 * rounded by Util.roundAmount through setIznos, which the two-argument constructor also calls, and
 * AmountAdapter converts it for XML.
 */
package eu.zentadex.hr.model;

import eu.zentadex.hr.model.adapters.AmountAdapter;
import eu.zentadex.utils.Util;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "Naknada")
@Order(elements = { "NazivN", "IznosN" })
public class Naknada {

	@Element(name = "IznosN", required = true)
	@Convert(AmountAdapter.class)
	protected Double iznos = 0d;

	@Element(name = "NazivN", required = true)
	protected String naziv;

	public Naknada() {
		// serialization constructor
	}

	public Naknada(String nazivN, double iznosN) {
		this.naziv = nazivN;
		setIznos(iznosN);
	}

	public double getIznos() {
		return iznos;
	}

	public String getNaziv() {
		return naziv;
	}

	/**
	 * Calls {@code Util.roundAmount(iznosN)}
	 * 
	 * @param iznosN
	 * 
	 * @see #setNaziv(String)
	 */
	public void setIznos(double iznosN) {
		iznos = Util.roundAmount(iznosN);
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	@Override
	public String toString() {
		return "Naknada[nazivN=" + naziv + ", iznosN=" + iznos + "]";
	}

}
