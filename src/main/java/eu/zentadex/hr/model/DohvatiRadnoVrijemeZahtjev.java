package eu.zentadex.hr.model;

import eu.zentadex.hr.model.internal.PotpisaniZahtjev;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "DohvatiRadnoVrijemeZahtjev")
@Order(attributes = { "xmlns", "Id" }, elements = { "Zaglavlje", "Oib", "OznPosPr", "VrstaRadnogVremena", "OibOper" })
public class DohvatiRadnoVrijemeZahtjev implements PotpisaniZahtjev {

    public static enum Vrsta {
        REDOVNO, IZNIMKE, SVE;
    }

    // Static final constant written out as the xmlns attribute on serialization.
    @Attribute(name = "xmlns", required = false)
    private final static String namespace = "http://www.apis-it.hr/fin/2012/types/f73";

    @Attribute(name = "Id", required = false)
    protected String id = getClass().getSimpleName();

    @Element(name = "Oib", required = true)
    protected String oib;

    @Element(name = "OibOper", required = true)
    protected String oibOper;

    @Element(name = "OznPosPr", required = true)
    protected String oznPosPr;

    @Element(name = "Zaglavlje", required = false)
    protected Zaglavlje zaglavlje;

    @Element(name = "VrstaRadnogVremena", required = true)
    protected Vrsta vrstaRadnogVremena;

    @Transient
    protected String soapXml;

    // Creates the header up front; oib, oibOper, oznPosPr and the kind are required elements and
    // must be set before sending.
    public DohvatiRadnoVrijemeZahtjev() {
        setZaglavlje(new Zaglavlje());
    }

    @Override
    public String getAction() {
        // SOAP action sent with this request.
        return "http://e-porezna.porezna-uprava.hr/fiskalizacija/2012/services/FiskalizacijaService/dohvatiRadnoVrijeme";
    }

    @Override
    public String getId() {
        return id;
    }

    public String getOib() {
        return oib;
    }

    public String getOibOper() {
        return oibOper;
    }

    public String getOznPosPr() {
        return oznPosPr;
    }

    @Override
    public String getSoapString() {
        return soapXml;
    }

    public Vrsta getVrstaRadnogVremena() {
        return vrstaRadnogVremena;
    }

    @Override
    public Zaglavlje getZaglavlje() {
        return zaglavlje;
    }

    @Override
    public void setId(String value) {
        this.id = value;
    }

    public void setOib(String value) {
        this.oib = value;
    }

    public void setOibOper(String value) {
        this.oibOper = value;
    }

    public void setOznPosPr(String value) {
        this.oznPosPr = value;
    }

    @Override
    public void setSoapString(String value) {
        this.soapXml = value;
    }

    public void setVrstaRadnogVremena(Vrsta value) {
        this.vrstaRadnogVremena = value;
    }

    @Override
    public void setZaglavlje(Zaglavlje value) {
        this.zaglavlje = value;
    }

}
