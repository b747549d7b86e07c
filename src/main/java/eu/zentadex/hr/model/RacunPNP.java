/*
 * Invoice variant serialized under the same Racun root, with one extra optional
 * PromijenjeniNacinPlac element placed last in the element order.
 */
package eu.zentadex.hr.model;

import eu.zentadex.hr.service.SoapXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Order(elements = {"Oib", "USustPdv", "DatVrijeme", "OznSlijed", "BrRac", "Pdv", "Pnp",
	    "OstaliPor", "IznosOslobPdv", "IznosMarza", "IznosNePodlOpor", "Naknade",
	    "IznosUkupno", "NacinPlac", "OibOper", "ZastKod", "NakDost", "ParagonBrRac",
	    "SpecNamj", "OibPrimateljaRacuna", "PromijenjeniNacinPlac"
})
@Root(name = "Racun")
public class RacunPNP extends Racun {

	@Element(name = "PromijenjeniNacinPlac", required = false)
	protected NacinPlacanja promijenjeniNacinPlac;

	// Builds a copy of r by serializing it and reading the XML back as RacunPNP. Unlike
	// RacunPP.from, it does not set promijenjeniNacinPlac itself. Null input throws
	// NullPointerException, and any XML failure becomes a RuntimeException.
	public static RacunPNP from(Racun r) {
		if(r == null) {
			throw new NullPointerException("Parameter cannot be null");
		}
		try {
			return SoapXml.deserializeXml(SoapXml.serializeXml(r), RacunPNP.class);
		} catch (Exception e) {
			throw new RuntimeException("API Bug: Could not create RacunPNP from Racun", e);
		}
	}

	public NacinPlacanja getPromijenjeniNacinPlac() {
		return promijenjeniNacinPlac;
	}

	public void setPromijenjeniNacinPlac(NacinPlacanja promijenjeniNacinPlac) {
		this.promijenjeniNacinPlac = promijenjeniNacinPlac;
	}
}
