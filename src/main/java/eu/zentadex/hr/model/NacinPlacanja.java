package eu.zentadex.hr.model;

/**
 * Payment method codes; constant names are the serialized values, so renaming one changes the
 * output.
 */
public enum NacinPlacanja {

	G,
	K,
	T,
	O,
}
