package eu.zentadex.hr.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Exception entry in split hours; dioDvokratnog tells which part of the day this entry covers.
 */
@Root(name = "Dvokratno")
public class IznimkaDvokratno implements IznimkaZapis {

    @Element(name = "DioDvokratnog", required = true)
    protected Integer dioDvokratnog;

    @Element(name = "RadnoVrijemeDo", required = true)
    protected String radnoVrijemeDo;

    @Element(name = "RadnoVrijemeOd", required = true)
    protected String radnoVrijemeOd;

    public IznimkaDvokratno() {
    }

    /**
     * Registers itself in the parent list at once, so it needs no separate add.
     */
    public IznimkaDvokratno(RadnoVrijemeIznimke parent) {
        parent.getList().add(this);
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
