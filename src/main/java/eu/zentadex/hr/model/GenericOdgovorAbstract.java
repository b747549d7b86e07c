package eu.zentadex.hr.model;

import eu.zentadex.hr.model.internal.PotpisaniOdgovor;
import eu.zentadex.model.IError;

import java.security.cert.X509Certificate;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Transient;

@Order(elements = { "Zaglavlje", "PorukaOdgovora", "Greske" })
public abstract class GenericOdgovorAbstract implements PotpisaniOdgovor {

	@Element(name = "Greske", required = false)
	protected Greske greske;

	@Element(name = "PorukaOdgovora", required = false)
	protected PorukaOdgovora porukaOdgovora;

	@Element(name = "Zaglavlje", required = true)
	protected Zaglavlje zaglavlje;

	@Attribute(name = "Id", required = false)
	protected String id;

	// Kept on the object only and never serialized.
	@Transient
	protected X509Certificate cert;

	@Transient
	protected String soapXml;

	@Override
	public X509Certificate getCertifikat() {
		return cert;
	}

	@Override
	public IError getError() {
		return getGreske();
	}

	@Override
	public Greske getGreske() {
		return greske;
	}

	@Override
	public String getId() {
		return id;
	}

	public PorukaOdgovora getPorukaOdgovora() {
		return porukaOdgovora;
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
	public void setCertifikat(X509Certificate value) {
		this.cert = value;
	}

	public void setGreske(Greske value) {
		this.greske = value;
	}

	@Override
	public void setId(String value) {
		this.id = value;
	}

	public void setPorukaOdgovora(PorukaOdgovora value) {
		this.porukaOdgovora = value;
	}

	@Override
	public void setSoapString(String value) {
		this.soapXml = value;
	}

	public void setZaglavlje(Zaglavlje value) {
		this.zaglavlje = value;
	}

}
