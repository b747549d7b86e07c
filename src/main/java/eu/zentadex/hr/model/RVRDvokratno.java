/*
 * Holds DanUTjednu, DioDvokratnog, RadnoVrijemeOd and RadnoVrijemeDo values, which Simple XML maps
 * as child elements of a Dvokratno element. The RadnoVrijemeRedovno constructor registers the new
 * object in that owner's RVR list, so it is serialized as part of the owner.
 */
package eu.zentadex.hr.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Dvokratno radno vrijeme
 */
@Root(name = "Dvokratno")
public class RVRDvokratno implements RVRVrsta {

    /**
     * Optional here, while RVRJednokratno marks its DanUTjednu as required.
     */
    @Element(name = "DanUTjednu", required = false)
    protected Integer danUTjednu;

    @Element(name = "DioDvokratnog", required = true)
    protected Integer dioDvokratnog;

    @Element(name = "RadnoVrijemeDo", required = true)
    protected String radnoVrijemeDo;

    @Element(name = "RadnoVrijemeOd", required = true)
    protected String radnoVrijemeOd;

    public RVRDvokratno() {
        super();
    }

    public RVRDvokratno(RadnoVrijemeRedovno redovno) {
        this();
        // Appends itself to the owner's list, which must already exist. Each construction adds a
        // new entry, and nothing removes earlier ones.
        redovno.getRvrList().add(this);
    }

    public Integer getDanUTjednu() {
        return danUTjednu;
    }

    public Integer getDioDvokratnog() {
        return dioDvokratnog;
    }

    public String getRadnoVrijemeDo() {
        return radnoVrijemeDo;
    }

    public String getRadnoVrijemeOd() {
        return radnoVrijemeOd;
    }

    public void setDanUTjednu(Integer value) {
        this.danUTjednu = value;
    }

    public void setDioDvokratnog(Integer value) {
        this.dioDvokratnog = value;
    }

    public void setRadnoVrijemeDo(String value) {
        this.radnoVrijemeDo = value;
    }

    public void setRadnoVrijemeOd(String value) {
        this.radnoVrijemeOd = value;
    }

}
