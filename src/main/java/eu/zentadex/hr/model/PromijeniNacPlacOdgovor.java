/*
 * Response to changing a payment method; it counts as successful only when a response message
 * exists and its code is exactly p001.
 */
package eu.zentadex.hr.model;

import org.simpleframework.xml.Root;

@Root(name = "PromijeniNacPlacOdgovor")
public class PromijeniNacPlacOdgovor extends GenericOdgovorAbstract {

    @Override
    public boolean isSuccessful() {
        PorukaOdgovora message = super.getPorukaOdgovora();
        return (message != null && ("p001".equals(message.getSifraPoruke())));
    }

}
