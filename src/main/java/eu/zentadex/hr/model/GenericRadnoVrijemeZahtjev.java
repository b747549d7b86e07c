package eu.zentadex.hr.model;

import eu.zentadex.hr.model.internal.PotpisaniZahtjev;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Transient;

@Order(attributes = { "xmlns", "Id" }, elements = { "Zaglavlje", "PoslovniProstor", "OibOper" })
public abstract class GenericRadnoVrijemeZahtjev implements PotpisaniZahtjev {

    @Attribute(name = "xmlns", required = false)
    private final static String namespace = "http://www.apis-it.hr/fin/2012/types/f73";

    @Attribute(name = "Id", required = false)
    protected String id = getClass().getSimpleName();

    @Element(name = "Zaglavlje", required = false)
    protected Zaglavlje zaglavlje;

    @Element(name = "PoslovniProstor", required = true)
    protected PoslovniProstor poslovniProstor;

    @Element(name = "OibOper", required = false)
    protected String oibOper;

    @Transient
    protected String soapXml;

    // No-argument form leaves zaglavlje and poslovniProstor null, for the deserializer.
    public GenericRadnoVrijemeZahtjev() {
    }

    // Only this constructor creates a header.
    public GenericRadnoVrijemeZahtjev(PoslovniProstor poslProstor) {
        setZaglavlje(new Zaglavlje());
        setPoslovniProstor(poslProstor);
    }

    @Override
    public String getId() {
        return id;
    }

    public String getOibOper() {
        return oibOper;
    }

    public PoslovniProstor getPoslovniProstor() {
        return poslovniProstor;
    }

    @Override
    public String getSoapString() {
        return soapXml;
    }

    @Override
    public Zaglavlje getZaglavlje() {
        return zaglavlje;
    }

    @Override
    public void setId(String value) {
        this.id = value;
    }

    public void setOibOper(String value) {
        this.oibOper = value;
    }

    public void setPoslovniProstor(PoslovniProstor value) {
        this.poslovniProstor = value;
    }

    @Override
    public void setSoapString(String value) {
        this.soapXml = value;
    }

    @Override
    public void setZaglavlje(Zaglavlje value) {
        this.zaglavlje = value;
    }

}
