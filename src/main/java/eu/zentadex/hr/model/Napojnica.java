/*
 * Holds a tip amount and its payment method as an XML element, with the amount first. Unlike the
 * fee amount, the tip amount is stored exactly as given, without rounding.
 */
package eu.zentadex.hr.model;

import eu.zentadex.hr.model.adapters.AmountAdapter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "Napojnica")
@Order(elements = { "iznosNapojnice", "nacinPlacanjaNapojnice" })
public class Napojnica {

    @Element(name = "iznosNapojnice", required = true)
    @Convert(AmountAdapter.class)
    protected Double iznos;

    @Element(name = "nacinPlacanjaNapojnice", required = true)
    protected NacinPlacanja nacinPlacanja;

    public Napojnica() {
        // serialization constructor
    }

    // Stores both arguments unchanged: there is no rounding and no null check.
    public Napojnica(Double iznosNapojnice, NacinPlacanja nacinPlacanjaNapojnice) {
        this.iznos = iznosNapojnice;
        this.nacinPlacanja = nacinPlacanjaNapojnice;
    }

    public Double getIznos() {
        return iznos;
    }

    public NacinPlacanja getNacinPlacanja() {
        return nacinPlacanja;
    }

    public void setIznos(Double iznos) {
        this.iznos = iznos;
    }

    public void setNacinPlacanja(NacinPlacanja nacinPlacanja) {
        this.nacinPlacanja = nacinPlacanja;
    }

    @Override
    public String toString() {
        return "Napojnica[iznos=" + iznos + ", nacinPlacanja=" + nacinPlacanja + "]";
    }

}
