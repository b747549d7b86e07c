/*
 * Request to delete the working hours of one business premises, sent with the SOAP action returned
 * by getAction.
 */
package eu.zentadex.hr.model;

import org.simpleframework.xml.Root;

@Root(name = "ObrisiRadnoVrijemeZahtjev")
public class ObrisiRadnoVrijemeZahtjev extends GenericRadnoVrijemeZahtjev {

    public ObrisiRadnoVrijemeZahtjev() {
        // public constructor
    }

    public ObrisiRadnoVrijemeZahtjev(PoslovniProstor poslovniProstor) {
        super(poslovniProstor);
        // Attaches an empty deletion marker to the given premises, so building this request
        // changes that premises object.
        poslovniProstor.setBrisanjeRadnogVremena(new BrisanjeRadnogVremena());
    }

    @Override
    public String getAction() {
        return "http://e-porezna.porezna-uprava.hr/fiskalizacija/2012/services/FiskalizacijaService/obrisiRadnoVrijeme";
    }

}
