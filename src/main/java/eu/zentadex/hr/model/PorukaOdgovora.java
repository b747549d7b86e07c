/*
 * Holds a response message code and text, plus an optional English translation that
 * ServiceMessages looks up from the code. The translation is computed once and then cached in
 * localizedMessage.
 */
package eu.zentadex.hr.model;

import eu.zentadex.hr.utils.ServiceMessages;

import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persist;

@Root(name = "PorukaOdgovora")
@Order(elements = { "SifraPoruke", "Poruka" })
public class PorukaOdgovora {

	@Element(name = "Poruka", required = true)
	protected String poruka;

	@Element(name = "SifraPoruke", required = true)
	protected String sifraPoruke;

	@Element(name = "LocalizedMessage", required = false)
	protected String localizedMessage;

	// Simple calls this before serializing, so the cached translation is filled in first and then
	// written as LocalizedMessage.
	@Persist
	private void refreshLocalizedMessage() {
		getLocalizedMessage();
	}

	public String getLocalizedMessage() {
		// Stays null while sifraPoruke is null. Once set, it is not recomputed if the code or text
		// change later.
		if (localizedMessage == null && sifraPoruke != null)
			localizedMessage = ServiceMessages.translate(sifraPoruke, Locale.ENGLISH, poruka);
		return localizedMessage;
	}

	public String getPoruka() {
		return poruka;
	}

	public String getSifraPoruke() {
		return sifraPoruke;
	}

	public void setPoruka(String poruka) {
		this.poruka = poruka;
	}

	public void setSifraPoruke(String sifraPoruke) {
		this.sifraPoruke = sifraPoruke;
	}

}
