/*
 * Holds a required DanUTjednu and RadnoVrijemeOd/RadnoVrijemeDo strings, which Simple XML maps
 * under a Jednokratno element. The RadnoVrijemeRedovno constructor adds the new object to that
 * owner's RVR list, so it is serialized with the owner.
 */
package eu.zentadex.hr.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Jednokratno radno vrijeme
 * 
 */
@Root(name = "Jednokratno")
public class RVRJednokratno implements RVRVrsta {

    /**
     * Required, unlike the optional DanUTjednu in RVRDvokratno.
     */
    @Element(name = "DanUTjednu", required = true)
    protected Integer danUTjednu;

    @Element(name = "RadnoVrijemeDo", required = true)
    protected String radnoVrijemeDo;

    @Element(name = "RadnoVrijemeOd", required = true)
    protected String radnoVrijemeOd;

    public RVRJednokratno() {
        super();
    }

    public RVRJednokratno(RadnoVrijemeRedovno redovno) {
        this();
        // Registers itself in the owner's list as soon as it is built, so the owner already holds
        // it before the setters run.
        redovno.getRvrList().add(this);
    }

    public Integer getDanUTjednu() {
        return danUTjednu;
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

    public void setRadnoVrijemeDo(String value) {
        this.radnoVrijemeDo = value;
    }

    public void setRadnoVrijemeOd(String value) {
        this.radnoVrijemeOd = value;
    }

}
