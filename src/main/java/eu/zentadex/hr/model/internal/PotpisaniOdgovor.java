package eu.zentadex.hr.model.internal;

import eu.zentadex.hr.model.Greske;
import eu.zentadex.hr.model.Zaglavlje;
import eu.zentadex.model.ISignedResponse;

import java.security.cert.X509Certificate;

/**
 * A signed response from the service, which also carries the certificate set after the response is
 * read.
 */
public interface PotpisaniOdgovor extends Signable, XmlSerializable, ISignedResponse {

    /**
     * Fetches {@link Greske} object from this response, if this response has
     * any {@link Greske}s. Otherwise, returns null.
     * 
     * @return {@link Greske} content.
     */
    public Greske getGreske();

    /**
     * Fetches {@link Zaglavlje} object from this response.
     * 
     * @return {@link Zaglavlje} content.
     */
    public Zaglavlje getZaglavlje();

    
    /**
     * Holds whatever certificate was last passed to setCertifikat.
     */
    public X509Certificate getCertifikat();
    
    public void setCertifikat(X509Certificate sslCertificate);

    
    /**
     * Returns true if this object represents a successful request (no errors).
     * @see ISignedResponse#isSuccessful()
     */
    public boolean isSuccessful();
}
