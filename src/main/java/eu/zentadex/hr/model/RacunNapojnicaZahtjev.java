/*
 * Request wrapper that Simple XML writes as a NapojnicaZahtjev element holding a Zaglavlje header
 * and a RacunNapojnica under the element name Racun. Through PotpisaniZahtjev it exposes the Id
 * attribute, a fixed SOAP action and a transient SOAP string that is never serialized. setZastKod
 * computes a code from this request and a private key and stores it on the wrapped invoice, so the
 * invoice must be set first.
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
@Root(name = "NapojnicaZahtjev")
public class RacunNapojnicaZahtjev implements PotpisaniZahtjev {
	
    // Declared as the xmlns attribute, carrying a fixed namespace value.
    @Attribute(name = "xmlns", required = false)
    private static final String URI = "http://www.apis-it.hr/fin/2012/types/f73";

	@Element(name = "Zaglavlje", required = true)
	protected Zaglavlje zaglavlje;

    @Element(name = "Racun", required = true)
    protected RacunNapojnica racunNapojnica;

	@Transient
	protected String soapXml;

	@Attribute(name = "Id", required = false)
	protected String id;

	// Id defaults to the runtime simple class name, so an instance of this class gets
	// "RacunNapojnicaZahtjev" and a subclass would get its own name.
	public RacunNapojnicaZahtjev() {
		this.id = this.getClass().getSimpleName();
	}

	// Each request built this way gets a new Zaglavlje, and with it a fresh random message id and
	// the current time.
	public RacunNapojnicaZahtjev(RacunNapojnica r) {
		this();
		setZaglavlje(new Zaglavlje());
		setRacunNapojnica(r);
	}

	@Override
	public String getAction() {
		return "http://e-porezna.porezna-uprava.hr/fiskalizacija/2012/services/FiskalizacijaService/napojnica";
	}

	@Override
	public String getId() {
		return id;
	}

	public RacunNapojnica getRacunNapojnica() {
		return racunNapojnica;
	}

	@Override
	public String getSoapString() {
		return soapXml;
	}

	@Override
	public Zaglavlje getZaglavlje() {
		return zaglavlje;
	}

	// If no invoice has been set, this throws NullPointerException.
	public boolean hasZastKod() {
		return getRacunNapojnica().getZastKod() != null;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public void setRacunNapojnica(RacunNapojnica racunNapojnica) {
		this.racunNapojnica = racunNapojnica;
	}

	@Override
	public void setSoapString(String soapXml) {
		this.soapXml = soapXml;
	}

	@Override
	public void setZaglavlje(Zaglavlje zaglavlje) {
		this.zaglavlje = zaglavlje;
	}

	// Passes the whole request to ZKGenerator, sets the result on the invoice and returns the
	// value read back from it.
	public String setZastKod(PrivateKey privateKey) throws CredentialsException {
		getRacunNapojnica().setZastKod(ZKGenerator.zastitniKod(this, privateKey));
		return getRacunNapojnica().getZastKod();
	}
}
