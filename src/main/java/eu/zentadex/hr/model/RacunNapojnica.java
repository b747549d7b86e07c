/*
 * Models an invoice with one extra optional Napojnica element, which Simple XML writes last under
 * the root RacunNapojnica. The static from method builds one from a plain Racun by round-tripping
 * it through XML.
 */
package eu.zentadex.hr.model;

import eu.zentadex.hr.service.SoapXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Order(elements = { "Oib", "USustPdv", "DatVrijeme", "OznSlijed", "BrRac", "Pdv", "Pnp",
	          "OstaliPor", "IznosOslobPdv", "IznosMarza", "IznosNePodlOpor", "Naknade",
	          "IznosUkupno", "NacinPlac", "OibOper", "ZastKod", "NakDost", "ParagonBrRac",
	          "SpecNamj", "Napojnica"
})
@Root(name = "RacunNapojnica")
public class RacunNapojnica extends Racun {

	@Element(name = "Napojnica", required = false)
	protected Napojnica napojnica;

	// Copies every field that Racun serializes by writing r to XML and reading it back as this
	// subclass. A null r throws NullPointerException at once, and any serialization failure is
	// rethrown as an unchecked RuntimeException.
	public static RacunNapojnica from(Racun r) {
		if(r == null) {
			throw new NullPointerException("Parameter cannot be null");
		}
		try {
			return SoapXml.deserializeXml(SoapXml.serializeXml(r), RacunNapojnica.class);
		} catch (Exception e) {
			throw new RuntimeException("API Bug: Could not create RacunNapojnica from Racun", e);
		}
	}

	public Napojnica getNapojnica() {
		return napojnica;
	}

	public void setNapojnica(Napojnica napojnica) {
		this.napojnica = napojnica;
	}

}
