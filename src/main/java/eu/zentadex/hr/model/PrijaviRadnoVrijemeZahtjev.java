/*
 * Request to register working hours for one business premises. It passes the premises to the
 * superclass and is sent with the SOAP action returned by getAction.
 */
package eu.zentadex.hr.model;

import org.simpleframework.xml.Root;

@Root(name = "PrijaviRadnoVrijemeZahtjev")
public class PrijaviRadnoVrijemeZahtjev extends GenericRadnoVrijemeZahtjev {

	public PrijaviRadnoVrijemeZahtjev() {
		// public constructor
	}

	public PrijaviRadnoVrijemeZahtjev(PoslovniProstor poslovniProstor) {
		super(poslovniProstor);
	}

	@Override
	public String getAction() {
        return "http://e-porezna.porezna-uprava.hr/fiskalizacija/2012/services/FiskalizacijaService/prijaviRadnoVrijeme";
	}

}
