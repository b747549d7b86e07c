/*
 * Holds a response that Simple XML reads as the required Zaglavlje plus an optional Racun and an
 * optional Greske list, in that element order. The soapXml and X509Certificate fields are
 * transient, so callers fill them through setSoapString and setCertifikat instead of the XML body.
 * getError and isSuccessful both read the same Greske object.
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

@Root(name = "ProvjeraOdgovor")
@Order(
   elements = {"Zaglavlje", "Racun", "Greske" }
)
public class ProvjeraOdgovor implements PotpisaniOdgovor
{
  @Element(name = "Greske", required = false)
  protected Greske greske;
  
  @Attribute(name = "Id", required = false)
  protected String id;

  @Element(name = "Racun", required = false)
  protected Racun racun;

  @Element(name = "Zaglavlje", required = true)
  protected Zaglavlje zaglavlje;

  @Transient
  protected String soapXml;

  // The certificate is not mapped to XML; it stays null until setCertifikat is called.
  @Transient
  protected X509Certificate cert;

  public ProvjeraOdgovor()
  {
  }

  public X509Certificate getCertifikat() {
      return cert;
  }

  public IError getError() {
      // Returns the same Greske instance as getGreske, typed as IError, and is null when the
      // response had no Greske element.
      return getGreske();
  }

  public Greske getGreske()
  {
    return greske;
  }
  
  public String getId()
  {
    return id;
  }

  public Racun getRacun()
  {
    return racun;
  }

  public String getSoapString() {
      return soapXml;
  }
  
  public Zaglavlje getZaglavlje()
  {
    return zaglavlje;
  }

    /**
     * A successful check returns exactly one error entry with the code v100.
     */
    public boolean isSuccessful() {
        // Example: a list holding a v100 entry plus one other entry has size 2 and yields false,
        // and so does a single entry with any other code. The first element is cast to Greska, so
        // the list must hold Greska objects.
        return (getGreske() != null && getGreske().getList() != null && getGreske().getList().size() == 1 && ("v100".equals(((Greska) getGreske().getList().get(0)).getSifraGreske())));
    }

    public void setCertifikat(X509Certificate cert) {
        this.cert = cert ;
    }

    public void setGreske(Greske greske)
  {
    this.greske = greske;
  }
  

  public void setId(String id)
  {
    this.id = id;
  }

  public void setRacun(Racun racun)
  {
    this.racun = racun;
  }

  public void setSoapString(String s) { soapXml = s; }

  public void setZaglavlje(Zaglavlje value)
  {
    this.zaglavlje = value;
  }
  
}
