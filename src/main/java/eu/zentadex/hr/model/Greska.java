package eu.zentadex.hr.model;

import eu.zentadex.hr.utils.ServiceMessages;

import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.core.Persist;

@Root(name = "Greska")
@Order(elements = { "SifraGreske", "PorukaGreske" })
public class Greska {

    @Element(name = "LocalizedMessage", required = false)
    protected String localizedMessage;

    @Element(name = "SifraGreske", required = false)
    protected String sifraGreske;

    @Element(name = "PorukaGreske", required = false)
    protected String porukaGreske;

    public Greska() {
    }

    public Greska(String code, String errMsg) {
        this.sifraGreske = code;
        this.porukaGreske = errMsg;
    }

    // Runs before serialization so the lazily computed localized message is filled and written.
    @Persist
    private void persistLocalizedMessage() {
        getLocalizedMessage();
    }

    @Transient
    public GreskaServisa getGreskaServisa() {
        return GreskaServisa.findByCode(sifraGreske);
    }

    // Computed once and cached; stays null while there is no code.
    public String getLocalizedMessage() {
        if (localizedMessage == null && sifraGreske != null) {
            localizedMessage = ServiceMessages.translate(sifraGreske, Locale.ENGLISH, porukaGreske);
        }
        return localizedMessage;
    }

    public String getPorukaGreske() {
        return porukaGreske;
    }

    public String getSifraGreske() {
        return sifraGreske;
    }

    // Decision on whether the code means success is left to ServiceMessages.
    public boolean isError() {
        return !ServiceMessages.isCodeOk(sifraGreske);
    }

    public void setPorukaGreske(String value) {
        this.porukaGreske = value;
    }

    public void setSifraGreske(String value) {
        this.sifraGreske = value;
    }

    @Override
    public String toString() {
        return String.valueOf(getGreskaServisa()) + "(" + sifraGreske + "): " + (porukaGreske != null ? porukaGreske.trim() : null) + " / " + getLocalizedMessage();
    }

}
