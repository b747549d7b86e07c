package eu.zentadex.hr.model;

/**
 * Marks the exception entry types that RadnoVrijemeIznimke lists accept.
 */
public interface IznimkaZapis {

	//marker
	
}
