/*
 * Per-premises result inside a bulk working-hours response: the premises label with an optional
 * response message and optional errors. PrijaviRadnoVrijemeZaPoslovniceOdgovor reads the message
 * code of each entry to decide success.
 */
package eu.zentadex.hr.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PoslovnicaOdgovor")
public class PoslovnicaOdgovor {

	@Element(name = "OznPosPr", required = true)
	protected String oznPosPr;

	@Element(name = "PorukaOdgovora", required = false)
	protected PorukaOdgovora porukaOdgovora;

    @Element(name = "Greske", required = false)
    protected Greske greske;

	public Greske getGreske() {
		return greske;
	}

	public String getOznPosPr() {
		return oznPosPr;
	}

	public PorukaOdgovora getPorukaOdgovora() {
		return porukaOdgovora;
	}

    /**
     * Set greske if any
     * @param greske
     */
    public void setGreske(Greske greske) {
        // Stays null when the response carried no Greske element.
        this.greske = greske;
    }

	public void setOznPosPr(String oznPosPr) {
		this.oznPosPr = oznPosPr;
	}

	public void setPorukaOdgovora(PorukaOdgovora porukaOdgovora) {
		this.porukaOdgovora = porukaOdgovora;
	}

}
