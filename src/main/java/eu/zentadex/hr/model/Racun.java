/*
 * Holds the data of one Racun that Simple XML serializes in the element order given by @Order, not
 * in field declaration order. DatVrijeme and the amounts pass through converter classes. Amount
 * setters round via Util.roundAmount, whereas fields filled during deserialization bypass the
 * setters. calculateIznosUkupno sums the tax, exemption and fee parts. getQRCodeContent combines
 * ZastKod, IznosUkupno and DatVrijeme, so the code and total should be set before it is called.
 * The RacunZahtjev constructor attaches the new object to that request.
 */
package eu.zentadex.hr.model;

import eu.zentadex.hr.model.adapters.AmountAdapter;
import eu.zentadex.hr.model.adapters.DateTimeAdapter;
import eu.zentadex.hr.service.ReceiptUrlBuilder;
import eu.zentadex.hr.utils.DateUtil;
import eu.zentadex.utils.Util;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Podaci o računu i porezima koji se šalju Poreznoj upravi.
 */
@Root(name = "Racun")
@Order(elements = {"Oib", "USustPdv", "DatVrijeme", "OznSlijed", "BrRac", "Pdv", "Pnp", "OstaliPor", "IznosOslobPdv", "IznosMarza", "IznosNePodlOpor", "Naknade", "IznosUkupno", "NacinPlac", "OibOper", "ZastKod", "NakDost", "ParagonBrRac", "SpecNamj", "OibPrimateljaRacuna" })
public class Racun {

    @Element(name = "BrRac", required = true)
    protected BrojRacuna brRac;

    @Element(name = "DatVrijeme", required = true)
    @Convert(DateTimeAdapter.class)
    protected Date datVrijeme;

    @Element(name = "IznosMarza", required = false)
    @Convert(AmountAdapter.class)
    protected Double iznosMarza;

    @Element(name = "IznosNePodlOpor", required = false)
    @Convert(AmountAdapter.class)
    protected Double iznosNePodlOpor;

    @Element(name = "IznosOslobPdv", required = false)
    @Convert(AmountAdapter.class)
    protected Double iznosOslobPdv;

    @Element(name = "IznosUkupno", required = true)
    @Convert(AmountAdapter.class)
    protected Double iznosUkupno;

    @Element(name = "NacinPlac", required = true)
    protected NacinPlacanja nacinPlac;
    
    @Element(name = "NakDost", required = true)
    protected boolean nakDost;

    @Element(name = "Naknade", required = false)
    protected Naknade naknade;

    @Element(name = "Oib", required = true)
    protected String oib;

    @Element(name = "OibOper", required = true)
    protected String oibOper;

    @Element(name = "OibPrimateljaRacuna", required = false)
    protected String oibPrimateljaRacuna;

    @Element(name = "OstaliPor", required = false)
    protected OstaliPorezi ostaliPor;

    @Element(name = "OznSlijed", required = true)
    protected OznakaSlijednosti oznSlijed;

    @Element(name = "ParagonBrRac", required = false)
    protected String paragonBrRac;

    @Element(name = "Pdv", required = false)
    protected Pdv pdv;

    @Element(name = "Pnp", required = false)
    protected PorezNaPotrosnju pnp;

    @Element(name = "SpecNamj", required = false)
    protected String specNamj;

    @Element(name = "USustPdv", required = true)
    protected boolean uSustPdv;

    // Optional and null until the owning request's setZastKod fills it.
    @Element(name = "ZastKod", required = false)
    protected String zastKod;

    public Racun() {

    }

    public Racun(RacunZahtjev request) {
        this();
        // Links the new object into the request at construction, so later setter calls change the
        // instance the request already holds.
        request.setRacun(this);
    }

    /**
     * Calculate the total amount as the sum of the PDV bases and amounts, the PNP amounts,
     * the amounts exempt from PDV and not subject to taxation, and the fees.
     */
    public double calculateIznosUkupno() {
        // Example: one Pdv Porez with Osnovica 100 and Iznos 25 gives 125. A Pnp Iznos of 3 raises
        // it to 128, IznosOslobPdv 10 to 138 and one Naknada of 2 to 140.
        double totalAmount = 0.0;

        // PDV
        Pdv pdv = getPdv();
        if(pdv != null) {
            // Each Pdv entry adds its Osnovica plus its Iznos. A present Pdv must have a non-null
            // list, or the loop throws.
            for (Porez p : getPdv().getList()) {
                totalAmount += (p.getOsnovica() + p.getIznos());
            }
        }

        // PNP
        if(getPnp() != null) {
            for (Porez p : getPnp().getList()) {
                totalAmount += p.getIznos();
            }
        }
        
        // Iznos oslobodjen PDV
        if(getIznosOslobPdv() != null) {
            // The null check guards the unboxing of the Double. Without it, an unset amount would
            // throw NullPointerException.
            totalAmount += getIznosOslobPdv();
        }

        // Iznos nepodlijezae oporezivanju
        if(getIznosNePodlOpor() != null) {
            totalAmount += getIznosNePodlOpor();
        }

        // Naknade
        if(getNaknade() != null) {
            for (Naknada n : getNaknade().getList()) {
                totalAmount += n.getIznos();
            }
        }

        // The sum is not rounded, and IznosMarza and OstaliPor are not part of it. Passing it to
        // setIznosUkupno applies Util.roundAmount.
        return totalAmount;
    }

    public BrojRacuna getBrRac() {
        return brRac;
    }

    public Date getDatVrijeme() {
        return datVrijeme;
    }

    public Double getIznosMarza() {
        return iznosMarza;
    }

    public Double getIznosNePodlOpor() {
        return iznosNePodlOpor;
    }

    public Double getIznosOslobPdv() {
        return iznosOslobPdv;
    }

    public Double getIznosUkupno() {
        return iznosUkupno;
    }

    public NacinPlacanja getNacinPlac() {
        return nacinPlac;
    }

    public Naknade getNaknade() {
        return naknade;
    }

    public String getOib() {
        return oib;
    }

    public String getOibOper() {
        return oibOper;
    }

    public String getOibPrimateljaRacuna() {
        return oibPrimateljaRacuna;
    }

    public OstaliPorezi getOstaliPor() {
        return ostaliPor;
    }

    public OznakaSlijednosti getOznSlijed() {
        return oznSlijed;
    }

    public String getParagonBrRac() {
        return paragonBrRac;
    }

    public Pdv getPdv() {
        return pdv;
    }

    public PorezNaPotrosnju getPnp() {
        return pnp;
    }

    public String getQRCodeContent() {
        // Same as the one-argument form with a null baseUrl. ReceiptUrlBuilder decides what a null
        // base produces.
        return getQRCodeContent(null);
    }

    /**
     * Return the content to be put in a QR code, built from the protective code,
     * the total amount and the date and time of the receipt.
     * 
     * @param baseUrl the base URL, may be null
     * @return the QR code content
     */
    public String getQRCodeContent(String baseUrl) {
        // Reads ZastKod, IznosUkupno and DatVrijeme at call time, so it must be called after
        // setZastKod, or the result is built from null values.
        return ReceiptUrlBuilder.buildReceiptUrl(baseUrl, getZastKod(), getIznosUkupno(), getDatVrijeme());
    }

    public String getSpecNamj() {
        return specNamj;
    }

    public String getZastKod() {
        return zastKod;
    }

    public boolean isNakDost() {
        return nakDost;
    }

    public boolean isUSustPdv() {
        return uSustPdv;
    }

    public void setBrRac(BrojRacuna value) {
        this.brRac = value;
    }

    public void setDatVrijeme(String v) throws IllegalArgumentException {
        // Parsing is delegated to DateUtil. The method declares IllegalArgumentException for text
        // that cannot be parsed, and the field is left unchanged when that is thrown.
        datVrijeme = DateUtil.parseDateTime(v);
    }

    public void setDatVrijeme(Date value) {
        this.datVrijeme = value;
    }

    public void setIznosMarza(Double value) {
        // Every amount setter stores the value returned by Util.roundAmount, not the raw argument.
        this.iznosMarza = Util.roundAmount(value);
    }

    public void setIznosNePodlOpor(Double value) {
        this.iznosNePodlOpor = Util.roundAmount(value);
    }

    public void setIznosOslobPdv(Double value) {
        this.iznosOslobPdv = Util.roundAmount(value);
    }

    public void setIznosUkupno(Double value) {
        this.iznosUkupno = Util.roundAmount(value);
    }

    public void setNacinPlac(NacinPlacanja nacinPlac) {
        this.nacinPlac = nacinPlac;
    }

    public void setNakDost(boolean nakDost) {
        this.nakDost = nakDost;
    }

    public void setNaknade(Naknade naknade) {
        this.naknade = naknade;
    }

    public void setOib(String value) {
        this.oib = value;
    }

    public void setOibOper(String value) {
        this.oibOper = value;
    }

    public void setOibPrimateljaRacuna(String value) {
        this.oibPrimateljaRacuna = value;
    }

    public void setOstaliPor(OstaliPorezi value) {
        this.ostaliPor = value;
    }

    public void setOznSlijed(OznakaSlijednosti value) {
        this.oznSlijed = value;
    }

    public void setParagonBrRac(String paragonBrRac) {
        this.paragonBrRac = paragonBrRac;
    }

    public void setPdv(Pdv pdv) {
        this.pdv = pdv;
    }

    public void setPnp(PorezNaPotrosnju pnp) {
        this.pnp = pnp;
    }

    public void setSpecNamj(String value) {
        this.specNamj = value;
    }

    public void setUSustPdv(boolean value) {
        this.uSustPdv = value;
    }

    public void setZastKod(String value) {
        this.zastKod = value;
    }

}
