/*
 * Signed response to a bulk working-hours registration, mapped from XML with a header, a wrapped
 * list of per-premises results and optional errors. The certificate and the raw SOAP text are
 * Transient, so XML never fills them; they are set through setCertifikat and setSoapString.
 * getError returns the same Greske object as getGreske.
 */
package eu.zentadex.hr.model;

import eu.zentadex.hr.model.internal.PotpisaniOdgovor;
import eu.zentadex.model.IError;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "PrijaviRadnoVrijemeZaPoslovniceOdgovor")
@Order(elements = { "Zaglavlje", "PoslovniProstoriOdgovor", "Greske" })
public class PrijaviRadnoVrijemeZaPoslovniceOdgovor implements PotpisaniOdgovor {

	@Element(name = "Zaglavlje", required = true)
	protected Zaglavlje zaglavlje;

	// Initialized empty, so a newly built object returns a non-null list from getPorukaOdgovora.
	@ElementList(name = "PoslovniProstoriOdgovor", inline = false, required = false)
	protected ArrayList<PoslovnicaOdgovor> porukaOdgovora = new ArrayList<PoslovnicaOdgovor>();

	@Element(name = "Greske", required = false)
	protected Greske greske;

	@Attribute(name = "Id", required = false)
	protected String id;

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

	public ArrayList<PoslovnicaOdgovor> getPorukaOdgovora() {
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

    /**
     * Successful only if every business premises response carries message code p003
     */
    @Override
    public boolean isSuccessful() {
        // A missing or empty result list counts as failure, so a response that carries only Greske
        // is never successful.
        if (getPorukaOdgovora() != null && !getPorukaOdgovora().isEmpty()) {
            for (PoslovnicaOdgovor poslovnicaOdgovor : getPorukaOdgovora()) {
                PorukaOdgovora poruka = poslovnicaOdgovor.getPorukaOdgovora();
                // An entry without a message gives a null code, which fails the p003 test. For
                // example, codes [p003, null] return false at the second entry.
                String sifraPoruke = poruka != null ? poruka.getSifraPoruke() : null;
                if ("p003".equals(sifraPoruke)) {
                    continue;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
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

	@Override
	public void setSoapString(String soapString) {
		this.soapXml = soapString;
	}

	public void setZaglavlje(Zaglavlje zaglavlje) {
		this.zaglavlje = zaglavlje;
	}

}
