/*
 * Holds DanUTjednu, RadnoVrijemeOd, RadnoVrijemeDo and a parity flag, which Simple XML maps under
 * a ParniNeparni element. The parity is stored as one of two string constants and written as
 * ParNepar. It is exposed only through the boolean isEven/setEven pair. The RadnoVrijemeRedovno
 * constructor appends the new object to that owner's RVR list.
 */
package eu.zentadex.hr.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ParniNeparni")
public class RVRParniNeparni implements RVRVrsta {

	private static final String EVEN="P";
	private static final String ODD="N";

	@Element(name = "DanUTjednu", required = true)
	protected Integer danUTjednu;
	
	@Element(name = "RadnoVrijemeDo", required = true)
	protected String radnoVrijemeDo;

	@Element(name = "RadnoVrijemeOd", required = true)
	protected String radnoVrijemeOd;

	@Element(name = "ParNepar", required = true)
	private String parity=EVEN;
	
	public RVRParniNeparni(RadnoVrijemeRedovno redovno) {
        this();
        // Adds itself to the owner's list, which must be non-null. Building two objects for one
        // owner yields two entries.
        redovno.getRvrList().add(this);
    }
	public RVRParniNeparni() {
		super();
	}

	public Integer getDanUTjednu() {
		return danUTjednu;
	}

	public String getRadnoVrijemeDo() {
		return radnoVrijemeDo;
	}

	public String getRadnoVrijemeOd() {
		return radnoVrijemeOd;
	}

	public boolean isEven() {
		// Compares against EVEN only, so a value read from XML that is neither constant counts as
		// not even.
		return EVEN.equals(parity);
	}
	
	public void setDanUTjednu(Integer value) {
		this.danUTjednu = value;
	}

	public void setEven(boolean even) {
		// The only way code changes the parity. true maps to EVEN and false to ODD, so the field
		// never holds another value through this class.
		this.parity = even ? EVEN : ODD;
	}
	
	public void setRadnoVrijemeDo(String value) {
		this.radnoVrijemeDo = value;
	}

	public void setRadnoVrijemeOd(String value) {
		this.radnoVrijemeOd = value;
	}

}
