/*
 * Response read from a NapojnicaOdgovor element; it counts as successful only when a reply message
 * exists and its code equals p002.
 */
package eu.zentadex.hr.model;

import org.simpleframework.xml.Root;

@Root(name = "NapojnicaOdgovor")
public class RacunNapojnicaOdgovor extends GenericOdgovorAbstract {

    @Override
    public boolean isSuccessful() {
            return (getPorukaOdgovora() != null && "p002".equals(getPorukaOdgovora().getSifraPoruke()));
    }

}
