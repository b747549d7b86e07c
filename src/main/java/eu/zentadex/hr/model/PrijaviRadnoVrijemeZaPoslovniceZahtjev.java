/*
 * Signed request that registers working hours for several premises at once, carrying the taxpayer
 * OIB, the operator OIB and a wrapped PoslovniProstori list. Each Poslovnica built with this
 * request adds itself to that list through getPoslovniProstori. The SOAP text is Transient and
 * passes through setSoapString and getSoapString.
 */
package eu.zentadex.hr.model;

import eu.zentadex.hr.model.internal.PotpisaniZahtjev;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "PrijaviRadnoVrijemeZaPoslovniceZahtjev")
@Order(attributes = { "xmlns", "Id" }, elements = { "Zaglavlje", "Oib", "PoslovniProstori", "OibOper" })
public class PrijaviRadnoVrijemeZaPoslovniceZahtjev implements PotpisaniZahtjev {

	// Constant written as the xmlns attribute of the root element, which puts the request in the
	// f73 types namespace.
	@Attribute(name = "xmlns", required = false)
	private final static String namespace = "http://www.apis-it.hr/fin/2012/types/f73";

	@Element(name = "Zaglavlje", required = false)
	protected Zaglavlje zaglavlje;

	@Element(name = "Oib", required = true)
	protected String oib;

	@ElementList(name = "PoslovniProstori", inline = false, required = true)
	protected ArrayList<Poslovnica> poslovniProstori = new ArrayList<Poslovnica>();

	@Element(name = "OibOper", required = true)
	protected String oibOper;

	@Attribute(name = "Id", required = false)
	protected String id = getClass().getSimpleName();

	@Transient
	protected String soapXml;

	// Creates a fresh Zaglavlje, so a new request always has a header even though the element is
	// optional.
	public PrijaviRadnoVrijemeZaPoslovniceZahtjev() {
		// public constructor
		setZaglavlje(new Zaglavlje());
	}

	@Override
	public String getAction() {
        return "http://e-porezna.porezna-uprava.hr/fiskalizacija/2012/services/FiskalizacijaService/prijaviRadnoVrijemeZaPoslovnice";
	}

	@Override
	public String getId() {
		return id;
	}

	public String getOib() {
		return oib;
	}

	public String getOibOper() {
		return oibOper;
	}

	// Returns the live list, not a copy, so changes made through it change what is serialized.
	public List<Poslovnica> getPoslovniProstori() {
		return poslovniProstori;
	}

	@Override
	public String getSoapString() {
		return soapXml;
	}

	@Override
	public Zaglavlje getZaglavlje() {
		return zaglavlje;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public void setOib(String oib) {
		this.oib = oib;
	}

	public void setOibOper(String oibOper) {
		this.oibOper = oibOper;
	}

	@Override
	public void setSoapString(String soapString) {
		this.soapXml = soapString;
	}

	@Override
	public void setZaglavlje(Zaglavlje zaglavlje) {
		this.zaglavlje = zaglavlje;
	}

}
