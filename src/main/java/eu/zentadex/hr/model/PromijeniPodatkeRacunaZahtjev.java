/*
 * Models a request that Simple XML writes as the xmlns and Id attributes, then the Zaglavlje and
 * Racun elements, with a RacunPP as the Racun. The RacunPP constructor builds a fresh Zaglavlje
 * and attaches the given RacunPP. setZastKod has ZKGenerator derive a code from this whole request
 * and stores it on that RacunPP. The generated SOAP text is kept in the transient soapXml field,
 * outside the XML body.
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
 * Zahtjev za korekciju podataka o računu
 */
@Root(name = "PromijeniPodatkeRacunaZahtjev")
@Order(
   attributes = {"xmlns", "Id" },
   elements = {"Zaglavlje", "Racun" }
)
public class PromijeniPodatkeRacunaZahtjev implements PotpisaniZahtjev
{
  @Attribute(name = "xmlns", required = false)
  private final static String namespace = "http://www.apis-it.hr/fin/2012/types/f73";

  @Element(name = "Zaglavlje", required = true)
  protected Zaglavlje zaglavlje;
  
  @Element(name = "Racun", required = true)
  protected RacunPP racunPP;

  @Attribute(name = "Id", required = false)
  protected String id;

  @Transient
  protected String soapXml;

  public PromijeniPodatkeRacunaZahtjev()
  {
    // Id starts as the simple class name, "PromijeniPodatkeRacunaZahtjev", written as the Id
    // attribute.
    id = this.getClass().getSimpleName();
  }
  
  public PromijeniPodatkeRacunaZahtjev(RacunPP r) 
  {
      
	// Runs the default constructor first, so the Id attribute is set before the header and RacunPP
	// are attached.
	this();
	this.setZaglavlje(new Zaglavlje());
	this.setRacunPP(r);
  }

  /**
   * Return the URI of the service method, used as the SOAP:Action in the header
   */
  public String getAction() {
      return "http://e-porezna.porezna-uprava.hr/fiskalizacija/2012/services/FiskalizacijaService/promijeniPodatkeRacuna";
  }
  
  public String getId()
  {
    return id;
  }

  public RacunPP getRacunPP()
  {
    return racunPP;
  }

  /**
   * Return the actual soap request
   */
  public String getSoapString() {
      return soapXml;
  }

  public Zaglavlje getZaglavlje()
  {
    return zaglavlje;
  }

  public boolean hasZastKod() {
      // This only checks for a stored code. It throws NullPointerException when no RacunPP is
      // attached, because Racun is a required element here.
      return getRacunPP().getZastKod() != null;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setRacunPP(RacunPP value)
  {
    this.racunPP = value;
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
      // Precondition: racunPP is non-null. The generated code is stored first and then returned
      // from the RacunPP, so the return value always matches what will be serialized.
      getRacunPP().setZastKod(ZKGenerator.zastitniKod(this, privateKey));
      return getRacunPP().getZastKod();
  }  
  
  
}
