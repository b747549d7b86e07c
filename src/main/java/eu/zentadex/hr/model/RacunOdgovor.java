/*
 * Response model for an invoice request, read from a RacunOdgovor element with a required
 * Zaglavlje, an optional Jir and optional Greske. Success depends solely on whether a Jir was
 * returned, and getError exposes the Greske through the IError interface. The certificate and the
 * raw SOAP string are transient: they are never part of the XML and are filled only through their
 * setters.
 */
package eu.zentadex.hr.model;

import eu.zentadex.hr.model.internal.PotpisaniOdgovor;
import eu.zentadex.model.IError;

import java.security.cert.X509Certificate;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Order(elements = { "Zaglavlje", "Jir", "Greske"})
@Root(name = "RacunOdgovor")
public class RacunOdgovor implements PotpisaniOdgovor {

	// Not mapped to XML; holds whatever certificate the caller passes to setCertifikat.
	@Transient
	protected X509Certificate cert;

	@Element(name = "Greske", required = false)
	protected Greske greske;

	@Attribute(name = "Id", required = false)
	protected String id;

	@Element(name = "Jir", required = false)
	protected String jir;

	@Transient
	protected String soapXml;

	@Element(name = "Zaglavlje", required = true)
	protected Zaglavlje zaglavlje;


	@Override
	public X509Certificate getCertifikat() {
		return this.cert;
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
		return this.id;
	}

	public String getJir() {
		return jir;
	}

	// Delegates to the given invoice, passing this response's Jir, which is null when no Jir came
	// back.
	public String getQRCodeContent(Racun racun) {
		return racun.getQRCodeContent(jir);
	}

	@Override
	public String getSoapString() {
		return this.soapXml;
	}

	@Override
	public Zaglavlje getZaglavlje() {
		return this.zaglavlje;
	}

	// A response that carries Greske but no Jir is therefore unsuccessful.
	@Override
	public boolean isSuccessful() {
		return (getJir() != null);
	}

	@Override
	public void setCertifikat(X509Certificate cert) {
		this.cert = cert;
	}

	public void setGreske(Greske greske) {
		this.greske = greske;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public void setJir(String jir) {
		this.jir = jir;
	}

	@Override
	public void setSoapString(String soapXml) {
		this.soapXml = soapXml;
	}

	public void setZaglavlje(Zaglavlje zaglavlje) {
		this.zaglavlje = zaglavlje;
	}

}
