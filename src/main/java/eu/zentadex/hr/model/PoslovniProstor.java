/*
 * Describes a business premises by OIB and premises label, with optional working hours and an
 * optional deletion marker. Each optional element is left out of the XML while its field is null.
 * ObrisiRadnoVrijemeZahtjev sets the deletion marker on the premises it receives.
 */
package eu.zentadex.hr.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PoslovniProstor")
public class PoslovniProstor {

    @Element(name = "Oib", required = true)
    protected String oib;

    @Element(name = "OznPosPr", required = true)
    protected String oznPosPr;

    @Element(name = "RadnoVrijeme", required = false)
    protected RadnoVrijeme radnoVrijeme;

    /**
     * Setting this does not clear radnoVrijeme, so both elements are written if both fields are
     * set.
     */
    @Element(name = "BrisanjeRadnogVremena", required = false)
    protected BrisanjeRadnogVremena brisanjeRadnogVremena;

    public BrisanjeRadnogVremena getBrisanjeRadnogVremena() {
        return brisanjeRadnogVremena;
    }

    public String getOib() {
        return oib;
    }

    public String getOznPosPr() {
        return oznPosPr;
    }

    public RadnoVrijeme getRadnoVrijeme() {
        return radnoVrijeme;
    }

    public void setBrisanjeRadnogVremena(BrisanjeRadnogVremena brisanjeRadnogVremena) {
        this.brisanjeRadnogVremena = brisanjeRadnogVremena;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public void setOznPosPr(String oznPosPr) {
        this.oznPosPr = oznPosPr;
    }

    public void setRadnoVrijeme(RadnoVrijeme radnoVrijeme) {
        this.radnoVrijeme = radnoVrijeme;
    }

}
