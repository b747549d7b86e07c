package eu.zentadex.hr.model.internal;

import eu.zentadex.hr.model.Zaglavlje;

/**
 * A signed request whose getAction result names the request element and the operation to call.
 */
public interface PotpisaniZahtjev extends Signable, XmlSerializable {

    /**
     * Gets the {@link Zaglavlje} associated with this request.
     * 
     * @return {@link Zaglavlje} object.
     */
    public Zaglavlje getZaglavlje();

    /**
     * Sets the {@link Zaglavlje} associated with this request.
     * 
     * @param zaglavlje {@link Zaglavlje} to set
     */
    public void setZaglavlje(Zaglavlje zaglavlje);

    /**
     * Gets the action (operation name) of the web service operation, 
     * name of the request element.
     * 
     * @return The Operation name.
     */
    public String getAction();
}
