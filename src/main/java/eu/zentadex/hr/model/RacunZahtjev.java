/*
 * Request wrapper written by Simple XML as a RacunZahtjev element, with a Zaglavlje header
 * followed by a plain Racun. Through PotpisaniZahtjev it provides the Id attribute, a fixed SOAP
 * action for the racuni operation and a transient SOAP string that is never serialized. The
 * wrapped invoice must be set before hasZastKod or setZastKod is called; setZastKod computes the
 * code from this request and a private key and stores it on the invoice.
 */
package eu.zentadex.hr.model;

import eu.zentadex.exceptions.CredentialsException;
import eu.zentadex.hr.client.ZKGenerator;
import eu.zentadex.hr.model.internal.PotpisaniZahtjev;

import java.security.PrivateKey;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Order(attributes = { "xmlns", "Id" }, elements = { "Zaglavlje", "Racun" })
@Root(name = "RacunZahtjev")
public class RacunZahtjev implements PotpisaniZahtjev {
	
    @Attribute(name = "xmlns", required = false)
    private static final String URI = "http://www.apis-it.hr/fin/2012/types/f73";

	@Element(name = "Zaglavlje", required = true)
	protected Zaglavlje zaglavlje;

    @Element(name = "Racun", required = true)
    protected Racun racun;

	@Transient
	protected String soapXml;

	@Attribute(name = "Id", required = false)
	protected String id;

	// Id defaults to the runtime simple class name, so a RacunZahtjev gets "RacunZahtjev" and a
	// subclass gets its own name.
	public RacunZahtjev() {
		this.id = this.getClass().getSimpleName();
	}

	// Creates a new header for each request, so each one gets a fresh random IdPoruke and the
	// current DatumVrijeme.
	public RacunZahtjev(Racun r) {
		this();
		setZaglavlje(new Zaglavlje());
		setRacun(r);
	}

	@Override
	public String getAction() {
		return "http://e-porezna.porezna-uprava.hr/fiskalizacija/2012/services/FiskalizacijaService/racuni";
	}

	@Override
	public String getId() {
		return id;
	}

	public Racun getRacun() {
		return racun;
	}

	@Override
	public String getSoapString() {
		return soapXml;
	}

	@Override
	public Zaglavlje getZaglavlje() {
		return zaglavlje;
	}

	// Returns true once a code is stored; with no invoice set it throws NullPointerException.
	public boolean hasZastKod() {
		return getRacun().getZastKod() != null;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public void setRacun(Racun racun) {
		this.racun = racun;
	}

	@Override
	public void setSoapString(String soapXml) {
		this.soapXml = soapXml;
	}

	@Override
	public void setZaglavlje(Zaglavlje zaglavlje) {
		this.zaglavlje = zaglavlje;
	}

	// Calls ZKGenerator with the whole request, sets the result on the invoice and returns what
	// the invoice now holds.
	public String setZastKod(PrivateKey privateKey) throws CredentialsException {
		getRacun().setZastKod(ZKGenerator.zastitniKod(this, privateKey));
		return getRacun().getZastKod();
	}
}
