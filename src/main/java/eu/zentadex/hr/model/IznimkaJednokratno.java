package eu.zentadex.hr.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Exception entry with a single from/to time span.
 */
@Root(name = "Jednokratno")
public class IznimkaJednokratno implements IznimkaZapis {

	@Element(name = "RadnoVrijemeDo", required = true)
	protected String radnoVrijemeDo;

	@Element(name = "RadnoVrijemeOd", required = true)
	protected String radnoVrijemeOd;

	public IznimkaJednokratno() {
	}
	
	/**
	 * Adds itself to the parent list as soon as it is built.
	 */
	public IznimkaJednokratno(RadnoVrijemeIznimke parent) {
		parent.getList().add(this);
	}

	public String getRadnoVrijemeDo() {
		return radnoVrijemeDo;
	}

	public String getRadnoVrijemeOd() {
		return radnoVrijemeOd;
	}

	public void setRadnoVrijemeDo(String value) {
		this.radnoVrijemeDo = value;
	}

	public void setRadnoVrijemeOd(String value) {
		this.radnoVrijemeOd = value;
	}

}
