package eu.zentadex.hr.model;

import org.simpleframework.xml.Root;

/**
 * Odgovor na zahtjev za promjenu podataka računa. Uspješan je ako poruka odgovora nosi šifru p005.
 */
@Root(name = "PromijeniPodatkeRacunaOdgovor")
public class PromijeniPodatkeRacunaOdgovor extends GenericOdgovorAbstract {
	
	  /**
	   * Both a missing message and any code other than p005 count as failure.
	   */
	  public boolean isSuccessful() {
	      return (getPorukaOdgovora() != null && "p005".equals(getPorukaOdgovora().getSifraPoruke()));
	  }

}
