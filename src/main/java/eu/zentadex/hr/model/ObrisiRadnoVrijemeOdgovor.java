/*
 * Response to deleting working hours; it counts as successful only when a response message exists
 * and its code is exactly p004.
 */
package eu.zentadex.hr.model;

import org.simpleframework.xml.Root;

@Root(name = "ObrisiRadnoVrijemeOdgovor")
public class ObrisiRadnoVrijemeOdgovor extends GenericOdgovorAbstract {

    @Override
    public boolean isSuccessful() {
        PorukaOdgovora message = super.getPorukaOdgovora();
        return (message != null && ("p004".equals(message.getSifraPoruke())));
    }

}
