/*
 * Models a request that Simple XML writes as the xmlns and Id attributes, then a required
 * Zaglavlje and an optional Racun. Because Racun may be absent, hasZastKod and setZastKod both
 * check for null before touching it. setZastKod passes this whole request to ZKGenerator and
 * stores the code on the Racun. The transient soapXml field holds the generated SOAP text, which
 * only setSoapString fills.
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

/**
 * Zahtjev za provjeru ispravnosti računa. Element Racun nije obvezan.
 */
@Root(name = "ProvjeraZahtjev")
@Order(
   attributes = {"xmlns", "Id" },
   elements = {"Zaglavlje", "Racun" }
)
public class ProvjeraZahtjev implements PotpisaniZahtjev
{
  @Attribute(name = "xmlns", required = false)
  private final static String namespace = "http://www.apis-it.hr/fin/2012/types/f73";

  @Element(name = "Zaglavlje", required = true)
  protected Zaglavlje zaglavlje;
  
  @Element(name = "Racun", required = false)
  protected Racun racun;

  @Attribute(name = "Id", required = false)
  protected String id;

  @Transient
  protected String soapXml;

  public ProvjeraZahtjev()
  {
    // Id starts as the simple class name, "ProvjeraZahtjev", and is written as the Id attribute.
    id = this.getClass().getSimpleName();
  }
  
  public ProvjeraZahtjev(Racun r) 
  {
      
	this();
	// A fresh Zaglavlje is created each time; r may be null, since Racun is optional here.
	this.setZaglavlje(new Zaglavlje());
	this.setRacun(r);
  }

  public String getAction() {
      return "http://e-porezna.porezna-uprava.hr/fiskalizacija/2012/services/FiskalizacijaService/provjera";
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

  public boolean hasZastKod() {
      // Unlike the other requests this is null-safe. It is false both when no Racun is attached
      // and when its ZastKod is unset.
      return getRacun() != null && getRacun().getZastKod() != null;
  }

  
  public void setId(String id)
  {
    this.id = id;
  }

  public void setRacun(Racun value)
  {
    this.racun = value;
  }

  
  public void setSoapString(String s)
  {
      soapXml = s;
  }

  public void setZaglavlje(Zaglavlje value)
  {
    this.zaglavlje = value;
  }

  public String setZastKod(PrivateKey privateKey) throws CredentialsException
  {
    // Stays null when no Racun is attached. In that case ZKGenerator is never called, and the
    // caller receives null instead of an exception.
    String code = null;

    if (getRacun() != null)
    {
      getRacun().setZastKod(ZKGenerator.zastitniKod(this, privateKey));
      code = getRacun().getZastKod();
    }

    return code;
  }

  
  
}
