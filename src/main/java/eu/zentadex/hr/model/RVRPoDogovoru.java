/*
 * Writes a single RedovnoPoDogovoru element fixed at "DA", since the class has no setter. The
 * RadnoVrijemeRedovno constructor appends the instance to that owner's RVR list.
 */
package eu.zentadex.hr.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Radno vrijeme po dogovoru
 * 
 */
@Root(name = "PoDogovoru")
public class RVRPoDogovoru implements RVRVrsta {

	@Element(name = "RedovnoPoDogovoru", required = true)
	private String redovnoPoDogovoru = "DA";

	public RVRPoDogovoru() {
		super();
	}

	public RVRPoDogovoru(RadnoVrijemeRedovno redovno) {
		this();
		redovno.getRvrList().add(this);
	}
}
