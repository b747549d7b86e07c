package eu.zentadex.hr.model;

import org.simpleframework.xml.Root;

@Root(name = "PrijaviRadnoVrijemeOdgovor")
public class PrijaviRadnoVrijemeOdgovor extends GenericOdgovorAbstract {

    /**
     * Success requires message code p003; a missing message means failure.
     */
    @Override
    public boolean isSuccessful() {
        PorukaOdgovora message = super.getPorukaOdgovora();
        return (message != null && ("p003".equals(message.getSifraPoruke())));
    }

}
