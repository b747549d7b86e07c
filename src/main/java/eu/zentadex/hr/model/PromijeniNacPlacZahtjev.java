/*
 * Models a request that Simple XML writes as the xmlns and Id attributes followed by the Zaglavlje
 * and Racun elements, in that order. The RacunPNP constructor attaches a fresh Zaglavlje and the
 * given RacunPNP. setZastKod then passes this whole request to ZKGenerator and stores the
 * resulting code on the RacunPNP. The produced SOAP text sits in the transient soapXml field,
 * which the XML mapping skips and only setSoapString fills.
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
 * Zahtjev za promjenu načina plaćanja
 */
@Root(name = "PromijeniNacPlacZahtjev")
@Order(
   attributes = {"xmlns", "Id" },
   elements = {"Zaglavlje", "Racun" }
)
public class PromijeniNacPlacZahtjev implements PotpisaniZahtjev {

  @Attribute(name = "xmlns", required = false)
  private final static String namespace = "http://www.apis-it.hr/fin/2012/types/f73";

  @Element(name = "Zaglavlje", required = true)
  protected Zaglavlje zaglavlje;
  
  @Element(name = "Racun", required = true)
  protected RacunPNP racunPNP;

  @Attribute(name = "Id", required = false)
  protected String id;

  @Transient
  protected String soapXml;

  public PromijeniNacPlacZahtjev() {
    // Id defaults to the simple class name, "PromijeniNacPlacZahtjev", and is written as the Id
    // attribute unless setId replaces it.
    id = this.getClass().getSimpleName();
  }
  
  public PromijeniNacPlacZahtjev(RacunPNP racunPNP) {	  
      // The default constructor runs first, so Id is set before the header and RacunPNP are
      // attached.
      this();
      this.setZaglavlje(new Zaglavlje());
      this.setRacunPNP(racunPNP);
  }


@Override
 public String getAction() {
      // Fixed service-method URI; each request class returns its own, so this one selects the
      // promijeniNacPlac operation.
      return "http://e-porezna.porezna-uprava.hr/fiskalizacija/2012/services/FiskalizacijaService/promijeniNacPlac";
  }
  
  public String getId() {
      return id;
  }

  public RacunPNP getRacunPNP() {
    return racunPNP;
  }

    public String getSoapString() {
        return soapXml;
    }

    public Zaglavlje getZaglavlje() {
        return zaglavlje;
    }

    public boolean hasZastKod() {
        // This is true once setZastKod has stored a code. It throws NullPointerException if no
        // RacunPNP has been set.
        return getRacunPNP().getZastKod() != null;
    }

    public void setId(String id) {
        this.id = id;
    }


  public void setRacunPNP(RacunPNP value) {
    this.racunPNP = value;
  }

    public void setSoapString(String s) {
        soapXml = s;
    }

    public void setZaglavlje(Zaglavlje value) {
        this.zaglavlje = value;
    }

    public String setZastKod(PrivateKey privateKey) throws CredentialsException {
        // Requires racunPNP to be set beforehand. The code is computed from this request and
        // written into its RacunPNP, which is then read back so the caller gets exactly the stored
        // value.
        getRacunPNP().setZastKod(ZKGenerator.zastitniKod(this, privateKey));
        return getRacunPNP().getZastKod();
    }

}
