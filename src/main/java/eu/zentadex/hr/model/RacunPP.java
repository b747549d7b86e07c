/*
 * Invoice variant under the Racun root that adds optional PromijenjeniNacinPlac and
 * PromijenjeniOibPrimateljaRacuna elements after the base fields. Its from method copies a base
 * Racun through an XML round trip. It then fills both extra fields from the source's own payment
 * method and recipient OIB.
 */
package eu.zentadex.hr.model;

import eu.zentadex.hr.service.SoapXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Order(elements = { "Oib", "USustPdv", "DatVrijeme", "OznSlijed", "BrRac", "Pdv", "Pnp",
 "OstaliPor", "IznosOslobPdv", "IznosMarza", "IznosNePodlOpor", "Naknade",
 "IznosUkupno", "NacinPlac", "OibOper", "ZastKod", "NakDost", "ParagonBrRac",
 "SpecNamj", "OibPrimateljaRacuna", "PromijenjeniNacinPlac", "PromijenjeniOibPrimateljaRacuna"
})
@Root(name = "Racun")
public class RacunPP extends Racun {

	@Element(name = "PromijenjeniNacinPlac", required = false)
	protected NacinPlacanja promijenjeniNacinPlac;

	
	@Element(name = "PromijenjeniOibPrimateljaRacuna", required = false)
	protected String promijenjeniOibPrimateljaRacuna;

	// Null input throws NullPointerException. A failure in the round trip or in the setters is
	// wrapped in a RuntimeException.
	public static RacunPP from(Racun r) {
		if(r == null) {
			throw new NullPointerException("Parameter cannot be null");
		}
		try {
			RacunPP ompp = SoapXml.deserializeXml(SoapXml.serializeXml(r), RacunPP.class);
			// The changed payment method starts out equal to the source's current NacinPlac.
			ompp.setPromijenjeniNacinPlac(r.getNacinPlac());
			// A null recipient OIB becomes an empty string, so this field is non-null after from;
			// for example, null gives "" and "12345" stays "12345".
			ompp.setPromijenjeniOibPrimateljaRacuna(r.getOibPrimateljaRacuna() == null ? "" : r.getOibPrimateljaRacuna());
			return ompp;
		} catch (Exception e) {
			throw new RuntimeException("API Bug: Could not create RacunPP from Racun", e);
		}
	}

	public NacinPlacanja getPromijenjeniNacinPlac() {
		return promijenjeniNacinPlac;
	}

	public String getPromijenjeniOibPrimateljaRacuna() {
		return promijenjeniOibPrimateljaRacuna;
	}

	public void setPromijenjeniNacinPlac(NacinPlacanja promijenjeniNacinPlac) {
		this.promijenjeniNacinPlac = promijenjeniNacinPlac;
	}

	public void setPromijenjeniOibPrimateljaRacuna(String promijenjeniOibPrimateljaRacuna) {
		this.promijenjeniOibPrimateljaRacuna = promijenjeniOibPrimateljaRacuna;
	}
}
