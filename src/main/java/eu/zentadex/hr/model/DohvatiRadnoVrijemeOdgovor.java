package eu.zentadex.hr.model;

import eu.zentadex.hr.model.internal.PotpisaniOdgovor;
import eu.zentadex.model.IError;

import java.security.cert.X509Certificate;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * Working-hours query reply; it carries either an error list or the business premises data.
 */
@Root(name = "DohvatiRadnoVrijemeOdgovor")
@Order(elements = { "Zaglavlje", "PoslovniProstor", "Greske" })
public class DohvatiRadnoVrijemeOdgovor implements PotpisaniOdgovor {

	@Element(name = "Greske", required = false)
	protected Greske greske;

	@Element(name = "PoslovniProstor", required = false)
	protected PoslovniProstor poslovniProstor;

	@Element(name = "Zaglavlje", required = true)
	protected Zaglavlje zaglavlje;

	@Attribute(name = "Id", required = false)
	protected String id;

	// Signing certificate and raw SOAP text are kept on the object but are not serialized.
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

	public PoslovniProstor getPoslovniProstor() {
		return poslovniProstor;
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
	public boolean isSuccessful() {
		// Success requires both no error list and a returned premises element.
		return getGreske() == null && getPoslovniProstor() != null;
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

	public void setPoslovniProstor(PoslovniProstor value) {
		this.poslovniProstor = value;
	}

	@Override
	public void setSoapString(String value) {
		this.soapXml = value;
	}

	public void setZaglavlje(Zaglavlje value) {
		this.zaglavlje = value;
	}

}
